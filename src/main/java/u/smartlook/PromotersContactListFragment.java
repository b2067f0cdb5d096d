package u.smartlook;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists promoter contact lists, fetched from the server in pages of 20 records and
 * extended by endless scrolling.
 */
public class PromotersContactListFragment extends Fragment {

    String url;   // for web service calling
    String msg;   //for message response from server
    String image_url;  // for setting url in image view
    Boolean request_status;  // for determining status of API call
    PromotersContactListAdapter adapter;   // declaring custom adapter
    ArrayList<PromotersContactList> arrayList;  // declaring ArrayList
    ListView promoters_list;   // declaring reference variables
    LinearLayout promoterslist; // declaring reference variables;
    APIConfiguration apiObject = new APIConfiguration();   // declaring variable
    String baseUrl = apiObject.getBaseurl();   // getting base url from APIConfiguration class
    Boolean validate = true;  // for handling validation
    String err_msg = apiObject.getErrMsg();  // getting error message from APIConfiguration class

    /**
     * Offset of the next page, as sent to the server; it grows by 20 per page, so the third page
     * asks for limit=40.
     */
    int limit = 0;  // for setting initial limit
    /**
     * True only after a full page of 20 rows has arrived, meaning more may exist; it is cleared
     * before each further fetch so one scroll starts one request.
     */
    boolean loading = false;  // for Endless scroll

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_promoters_contact_list, container, false);
        promoters_list = view.findViewById(R.id.promoters_list);   // initializing reference variable
        promoterslist = view.findViewById(R.id.promoterslist);  // initializing reference variable
        // The first load always uses offset 0, which makes get_list start a fresh list and build a
        // new adapter.
        limit = 0;  // setting limit for retrieving records from server
        // Setting the scroll listener below calls it at once, on the still empty list: a recreated
        // view must not page on from the earlier view's rows.
        loading = false;
        get_list("0");   // calling get_list method for retrieving records from server
        promoters_list.setOnScrollListener(new AbsListView.OnScrollListener() // performing some operations if user scrolls the list
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount)  // for endless scrolling
            {
                // While a request is in flight or the last page was short, loading is false and
                // scrolling fetches nothing.
                if(loading)
                {
                    // Fires once the last row is on screen; ListView calls onScroll often, so
                    // clearing loading first keeps it from sending the same page again.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    {
                        loading=false;
                        // The shared progress bar is owned by ManageCustomersActivity and is
                        // hidden again by the response handlers.
                        ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.VISIBLE);
                        limit+=20;
                        get_list(String.valueOf(limit));  // calling get_list method for getting more records when user scrolling the list
                    }
                }
            }
        });

        return view;
    }

    /**
     * Fetches one page; limit is the offset as text, and "0" means start over rather than append.
     */
    private void get_list(String limit)  // method definition for getting records from service
    {
        // Only the first page replaces the list; later pages add to the same ArrayList that the
        // adapter already holds.
        if(limit.equals("0")) // checking limit condition for setting list to empty if limit = 0
        {
            arrayList = new ArrayList<>();
        }
        url = baseUrl + "get_contact_list.php?limit="+limit;

        // A new Volley queue is made for each call, and stopped once its request is done.
        RequestQueue promoters_contact_list = Volley.newRequestQueue(getContext());  // creating object of Volley
        promoters_contact_list.addRequestFinishedListener(finished -> promoters_contact_list.stop());
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {  // Making post request using Volley library
            @Override
            public void onResponse(JSONObject response) // if URL called successfully
            {
                if (!isAdded()) return;
                try
                {
                    request_status = response.getBoolean("success");    // getting results and message returned by service in terms of JSON Array, JSON Object
                    if(request_status)  // if record found
                    {
                        JSONArray result = response.getJSONArray("result");
                        if(result.length()>0)
                        {
                            for(int a = 0; a<result.length(); a++)
                            {
                                JSONObject obj = result.getJSONObject(a);
                                PromotersContactList promoters_contact_list = new PromotersContactList();

                                promoters_contact_list.setListId(obj.getString("list_id"));    // setting records in custom class variables
                                promoters_contact_list.setListSymbol(obj.getString("list_symbol"));    // setting records in custom class variables
                                promoters_contact_list.setListName(obj.getString("list_name"));        // setting records in custom class variables
                                promoters_contact_list.setTotalContact(obj.getString("total_contact"));    // setting records in custom class variables

                                arrayList.add(promoters_contact_list); // setting custom class variable objects in array list
                            }
                            // A page shorter than 20 is taken as the last one, so further
                            // scrolling stops fetching.
                            if(result.length()<20)  //checking condition for records found in array list
                            {
                                loading = false;
                            }
                            else
                            {
                                loading = true;
                            }
                            // For later pages, the adapter already holds arrayList, so a refresh
                            // at once is enough to show the new rows.
                            if(!limit.equals("0")) //checking condition for any limit other than 0
                            {
                                adapter.notifyDataSetChanged();   //notify to adapter to refresh list view
                                // The progress bar stays 3000 ms more.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run() // performing action after execution of some seconds
                                    {
                                        ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                    }
                                }, 3000);   // delay in milliseconds
                            }
                            else  // condition for limit = 0
                            {
                                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                // Only the first page builds the adapter; later pages rely on this
                                // adapter existing, so a later page with no first page would fail
                                // in notifyDataSetChanged.
                                adapter = new PromotersContactListAdapter(getContext(), R.layout.promoters_contact_list_custom_layout, arrayList);  // custom adapter initialization
                                promoters_list.setAdapter(adapter);   // setting custom adapter in list
                            }
                        }
                        else // if no record found
                        {
                            ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);  // setting visibility of progress bar equals to gone
                            loading = false;
                            if (arrayList.size() > 0) return; // rows already listed stay
                            msg = response.getString("message"); // getting message

                            promoterslist.removeAllViews(); // removing all view from promoterslist

                            TextView  txt = new TextView(getContext());  // declaring new text view
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            txt.setLayoutParams(params);     // setting parameter
                            txt.setTextSize(30); // setting text size
                            txt.setText(msg); // setting message obtained from JSON Object
                            txt.setTextColor(Color.BLACK); // setting text color
                            txt.setGravity(Gravity.CENTER_VERTICAL); // setting gravity
                            txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); //setting text alignment
                            promoterslist.addView(txt); // adding view in layout
                        }
                    }
                    else  // if no record found in JSONObject
                    {
                        msg = response.getString("message"); // getting message
                        loading = false;
                        // When rows are already shown, a failure on a later page keeps them and
                        // only hides the progress bar.
                        if (arrayList.size() == 0) // checking conditions for zero array list size
                        {
                            promoterslist.removeAllViews(); // removing all view from promoterslist

                            TextView  txt = new TextView(getContext());   // declaring new text view
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            txt.setLayoutParams(params);
                            txt.setTextSize(30);
                            txt.setText(msg);
                            txt.setTextColor(Color.BLACK);
                            txt.setGravity(Gravity.CENTER_VERTICAL);
                            txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            promoterslist.addView(txt);
                        }
                        else
                        {
                            new Handler().postDelayed(new Runnable() // performing action after execution of some seconds
                            {
                                @Override
                                public void run() // performing action after execution of some seconds
                                {
                                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                }
                            }, 3000);
                        }
                    }
                }
                catch (JSONException e)  // error response
                {
                    msg = err_msg;  // setting error message obtained from APIConfiguration class
                    loading = false;
                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()  // Volley Error Listener
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (!isAdded()) return;
                // On a network or server error, paging stops until the view is created again.
                msg = err_msg;  // setting error message obtained from APIConfiguration class
                loading = false;
                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

            }
        });
        promoters_contact_list.add(jor);   // posting request
    }
}
