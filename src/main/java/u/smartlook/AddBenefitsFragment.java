/*
 * Lets the user edit a list of point thresholds with benefit texts and save it to the server. On
 * view creation the rows come from the "point_benefit" string cached in the "login" preferences,
 * or, when that is blank, from get_benefits, which also fills the cache. The add button appends a
 * blank row, while the save button validates, sorts and joins the rows and asks for confirmation
 * before add_benefits posts the string. On success add_benefits caches the string and swaps in
 * RewardsMainFragment. RewardsActivity's progress bar and toolbar title are driven from here.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBenefitsFragment extends Fragment {

    String msg;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();

    String url;
    Boolean request_status;
    Button btn_add_benefits,btn_add;
    /**
     * The view, adapter and list are static so refresh_adapter can reach them without an instance;
     * they hold whatever the latest onCreateView or get_benefits assigned.
     */
    static RecyclerView recycler_point_benefits;
    static RecyclerBenefitsAdapter adapter;
    static ArrayList<BenefitsDetails> arrayList;

    public AddBenefitsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_add_benefits, container, false);

        btn_add=view.findViewById(R.id.btn_add);
        btn_add_benefits=view.findViewById(R.id.btn_add_benefits);
        recycler_point_benefits=view.findViewById(R.id.recycler_point_benefits);



        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recycler_point_benefits.setLayoutManager(gridLayoutManager);

        // A blank stored string counts as no cache and sends the fragment to the server instead.
        SharedPreferences sp2 = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        // Benefits are stored as "point_benefit" pairs separated by commas
        if(!sp2.getString("point_benefit","").equals("")){

            arrayList=new ArrayList<>();
            // Format is "point_benefit" pairs joined by commas, e.g. "100_Free drink,250_10% off"
            // gives two rows: 100 / "Free drink" and 250 / "10% off". A comma not followed by the
            // next "point_" belongs to a benefit text.
            String[] seperated = sp2.getString("point_benefit","").split(",(?=[0-9]+_)");
            if(!sp2.getString("point_benefit","").equals("")) {
                for (int i = 0; i < seperated.length; i++) {
                    // Only the first "_" ends the point, so the benefit text may hold more.
                    String[] newSep = seperated[i].split("_", 2);
                    // A piece with no "_" has no benefit text and is dropped rather than shown as
                    // a half row.
                    if (newSep.length < 2) continue;

                    BenefitsDetails detail = new BenefitsDetails();
                    detail.setPoint(newSep[0]);
                    detail.setBenefits(newSep[1]);
                    arrayList.add(detail);
                }

                // The adapter is given arrayList itself, the same list the add and save handlers
                // below read and change.
                adapter=new RecyclerBenefitsAdapter(getContext(),arrayList);
                recycler_point_benefits.setAdapter(adapter);
            }
        }else {
            // get_benefits swaps in an empty arrayList before its request goes out, so the add and
            // save handlers have a list to use while the reply is pending.
            RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
            get_benefits();
        }

        btn_add_benefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list leaves proper_values false, so saving with no rows shows the "not
                // proper" dialog. A point must be a whole number of at most 9 digits, which
                // parseInt reads.
                boolean proper_values=false;
                for(int i=0;i<arrayList.size();i++){
                    // The first row failing either test stops the loop, so one bad row fails the
                    // whole save; points "100" and "abc" give false. A benefit of only spaces
                    // passes here, unlike the blank check in the add handler.
                    if(!arrayList.get(i).getPoint().matches("[0-9]{1,9}") || arrayList.get(i).getBenefits().equals("")){
                        proper_values=false;
                        break;
                    }else{
                        proper_values=true;
                    }
                }

                if(proper_values==true){
                    // Rows are sorted by point value before joining, so the saved string is always
                    // in ascending point order.
                    Collections.sort(arrayList, new Comparator<BenefitsDetails>() {

                        @Override
                        public int compare(BenefitsDetails car1, BenefitsDetails car2) {
                            // parseInt cannot overflow here: validation allowed at most nine
                            // digits, and 999999999 is below Integer.MAX_VALUE.
                            if (Integer.parseInt(car1.getPoint()) < Integer.parseInt(car2.getPoint())) {
                                return -1;
                            } else if (Integer.parseInt(car1.getPoint()) > Integer.parseInt(car2.getPoint())) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // Rows are joined back into the cached format, so rows 250 / "10% off" and 100
                    // / "Free drink" become "100_Free drink,250_10% off" after sorting.
                    String point_benefit="";
                    for(int i=0;i<arrayList.size();i++){
                        if(point_benefit.equals("")){
                            point_benefit=arrayList.get(i).getPoint()+"_"+arrayList.get(i).getBenefits();
                        }else {
                            point_benefit=point_benefit+","+arrayList.get(i).getPoint()+"_"+arrayList.get(i).getBenefits();
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Sure You Want To Add Point Benefits");

                    // Copied into a final local so the dialog listener can capture it.
                    final String finalPoint_benefit = point_benefit;
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                            // Nothing is sent until the user confirms; choosing No leaves the
                            // rows, the cache and the server unchanged.
                            add_benefits(finalPoint_benefit);
                        }
                    });
                    builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                }else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Value Is Not Proper...");
                    builder.setMessage("Please Check Value Of Points And Benefits And Try Again.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_add_benefits.setVisibility(View.VISIBLE);

                // With no rows yet, a blank row is added with no check, and the save button
                // becomes visible.
                if(arrayList.size()==0){
                    BenefitsDetails detail = new BenefitsDetails();
                    detail.setId("1");
                    detail.setPoint("");
                    detail.setBenefits("");
                    arrayList.add(detail);

                    adapter=new RecyclerBenefitsAdapter(getContext(),arrayList);
                    recycler_point_benefits.setAdapter(adapter);
                }else {

                    // Another row is refused while any row has a blank point or benefit; trim
                    // makes whitespace-only count as blank.
                    boolean empty_fields = false;
                    for (int i = 0; i < arrayList.size(); i++) {

                        if (arrayList.get(i).getPoint().trim().equals("") || arrayList.get(i).getBenefits().trim().equals("")) {
                            empty_fields = true;
                        }
                    }

                    if(empty_fields==false){
                        BenefitsDetails detail = new BenefitsDetails();
                        // Every row added here gets id "1", while rows parsed from the stored
                        // string get no id.
                        detail.setId("1");
                        detail.setPoint("");
                        detail.setBenefits("");
                        arrayList.add(detail);

                        // The adapter is rebuilt rather than notified, so the whole list redraws
                        // with the new blank row at the end.
                        adapter=new RecyclerBenefitsAdapter(getContext(),arrayList);
                        recycler_point_benefits.setAdapter(adapter);
                    }else {
                        Toast.makeText(getContext(), "Please Enter All Data", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return view;
    }

    /**
     * Rebuilds the list view from the static arrayList after another class has changed it; it
     * needs onCreateView to have run first, or recycler_point_benefits is still null.
     */
    public static void refresh_adapter(Context context){
        adapter = new RecyclerBenefitsAdapter(context, arrayList);
        recycler_point_benefits.setAdapter(adapter);
    }

    public void add_benefits(String point_benefit){
        // The joined string goes in the query string through Uri.encode, so spaces, commas and "%"
        // in benefit text keep their meaning; the POST has no body.
        url = baseUrl + "add_contact_us.php?benefits="+Uri.encode(point_benefit);

        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // The queue lives for this one request and is stopped once it finishes.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            request_status= response.getBoolean("success");
                            if(request_status) {
                                Toast.makeText(getContext(), "Benefits Added Successfully", Toast.LENGTH_SHORT).show();
                                // The new string is cached only after the server reports success,
                                // so a failed save leaves the previous cache in place.
                                getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("point_benefit", point_benefit).apply();

                                // Replacing the rewards container and adding the step to the back
                                // stack lets Back return to this screen.
                                Fragment fragment = new RewardsMainFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                                ft.addToBackStack(null);
                                ft.commit();

                            } else {
                                // On a reported failure, the server's message is shown and the
                                // user stays here with their rows intact.
                                msg=response.getString("message");
                                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Any exception, such as a missing "message" key, only hides the
                            // progress bar; no toast is shown.
                            msg=e.getMessage();
                            RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = error.getMessage();
                // The Volley message is overwritten, so the user always sees this fixed text.
                msg ="Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        // Each attempt may wait up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy( 20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(jsonObjectRequest);
    }

    public void get_benefits(){
        url = baseUrl + "get_contact_us_data.php";

        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // arrayList is replaced before the request is sent, so rows from an earlier view are
        // dropped even when the fetch fails.
        arrayList=new ArrayList<>();

        Log.e("ubm url", url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            request_status = response.getBoolean("success");
                            if (request_status) {

                                JSONObject data = response.getJSONObject("result");
                                // The progress bar is hidden as soon as a successful reply
                                // arrives, whatever the result holds.
                                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);

                                // An empty server string hides the save button until the add
                                // button shows it again, and nothing is cached, so the next view
                                // fetches again.
                                if(data.getString("point_benefit").equals("")){
                                    btn_add_benefits.setVisibility(View.GONE);
                                } else {
                                    btn_add_benefits.setVisibility(View.VISIBLE);
                                    SharedPreferences sp1 = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor Ed = sp1.edit();
                                    // Caching the server string lets the next onCreateView build
                                    // rows without a request.
                                    Ed.putString("point_benefit", data.getString("point_benefit"));
                                    Ed.apply();
                                    Ed.commit();

                                    // Parsed by the same split rules as the cached string in
                                    // onCreateView.
                                    String[] seperated = data.getString("point_benefit").split(",(?=[0-9]+_)");

                                    for (int i = 0; i < seperated.length; i++) {
                                        String[] newSep = seperated[i].split("_", 2);
                                        if (newSep.length < 2) continue;

                                        BenefitsDetails detail = new BenefitsDetails();
                                        detail.setPoint(newSep[0]);
                                        detail.setBenefits(newSep[1]);
                                        arrayList.add(detail);
                                    }

                                    adapter=new RecyclerBenefitsAdapter(getContext(),arrayList);
                                    recycler_point_benefits.setAdapter(adapter);
                                }
                            }
                            else {
                                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                                // A false success hides the progress bar, and the server message
                                // is kept in msg without being shown.
                                msg = response.getString("message");
                            }

                        } catch (JSONException e) {
                            // A malformed reply also ends silently, with only the progress bar
                            // hidden.
                            msg=e.getMessage();
                            RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg=error.getMessage();
                msg ="Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The toolbar title is set only on Lollipop and later.
            RewardsActivity.toolbar_rewards.setTitle("Add Point Benefits");
        }

    }
}
