/*
 * Shows a customer's point balance and redeem history, and lets the business submit a redeem
 * request for one of the point tiers kept in the "login" shared preferences. onCreateView binds
 * the views, builds the spinner tiers from the "point_benefit" preference, fills the customer
 * details from the fragment arguments and loads the first history page through get_transaction. A
 * confirmed redeem goes through Add_request, which on success updates the shown balance, calls
 * send_notification and reloads history from offset 0. The limit field, the loading flag and
 * arrayList are shared by the scroll listener, the refresh listener and the response callbacks.
 * The progress bars are static views on RewardsActivity, so each path here shows and hides them
 * itself.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemPointsFragment extends Fragment {
    Button btn_find_customer_for_reedim;
    TextView business_reddem_point, business_reddem_name, business_reddem_mobile,
            business_reddem_city, business_redeem_remark;
    ImageView business_reddem_profile;

    SwipeRefreshLayout refresh_redeem_screen;
    NestedScrollView nestedScrollView;
    RecyclerView recycler_redeem_history;
    Spinner redeem_spin;
    /**
     * Raw entries left after splitting the preference string; each one is parsed below into a
     * point tier and its benefit text.
     */
    String[] redeem_points;

    SharedPreferences sp;
    /**
     * user_id and token come only from the fragment arguments, so user_id stays empty when no
     * arguments were given, and that blocks the redeem button. msg holds the last server or error
     * message and is overwritten by every callback.
     */
    String user_id = "", token = "", msg;
    /**
     * Last "success" flag read by any of the three requests; it is shared between them and is not
     * kept per request.
     */
    Boolean request_status;

    /**
     * History rows for the list. A request for offset "0" replaces it with a new list, and later
     * pages append to it.
     */
    ArrayList<CustomerDetails> arrayList;
    RecyclerRequestAdapter adapter;
    /**
     * Offset of the last requested history page. The scroll listener raises it by 20, and it is
     * reset to 0 on refresh or after a successful redeem.
     */
    int limit = 0;
    /**
     * Gate for the scroll listener. It becomes true only after a page has been shown and more may
     * follow. It is cleared as soon as a next page is requested, and it stays false after a
     * failure reply or an error, so further scrolling fetches nothing until a reload from offset 0
     * succeeds.
     */
    boolean loading = false;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl(), url;

    /**
     * Point tiers parsed from the preference; the spinner handler matches them by their point
     * string.
     */
    ArrayList<BenefitsDetails> benefits_arrayList;
    BenefitsDetails benefitsDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_redeem_points, container, false);
        btn_find_customer_for_reedim = view.findViewById(R.id.btn_find_customer_for_reedim);

        business_reddem_point = view.findViewById(R.id.business_reddem_point);
        business_reddem_name = view.findViewById(R.id.business_reddem_name);
        business_reddem_mobile = view.findViewById(R.id.business_reddem_mobile);
        business_reddem_city = view.findViewById(R.id.business_reddem_city);
        business_reddem_profile = view.findViewById(R.id.business_reddem_profile);
        business_redeem_remark = view.findViewById(R.id.business_redeem_remark);

        recycler_redeem_history = view.findViewById(R.id.recycler_redeem_history);
        refresh_redeem_screen = view.findViewById(R.id.refresh_redeem_screen);
        nestedScrollView = view.findViewById(R.id.nestedscollview);
        redeem_spin = view.findViewById(R.id.redeem_spin);
        sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        // Stored as "point_benefit,point_benefit,..." (empty when none is stored); a comma not
        // followed by the next "point_" belongs to a benefit text.
        String b = sp.getString("point_benefit", "");
        // The lookahead leaves the digits at the start of the next entry. Example: "100_Free tea,
        // cake,250_Discount" splits into "100_Free tea, cake" and "250_Discount".
        redeem_points = b.split(",(?=[0-9]+_)");
        ArrayList<String> an = new ArrayList<>();
        benefits_arrayList = new ArrayList<>();

        // Placeholder at position 0. The click and selection handlers compare against this exact
        // text to mean that no tier is chosen.
        an.add("Select Points");
        for (int j = 0; j < redeem_points.length; j++) {
            // The limit of 2 keeps any later underscores in the benefit text, so "250_Gift_card"
            // gives point "250" and benefit "Gift_card". An entry with no underscore is skipped.
            // That includes the single empty entry produced by an empty preference, which leaves
            // the spinner with only its placeholder.
            String[] tem = redeem_points[j].split("_", 2);
            if (tem.length < 2) continue;
            benefitsDetails = new BenefitsDetails();
            benefitsDetails.setPoint(tem[0]);
            benefitsDetails.setBenefits(tem[1]);
            benefits_arrayList.add(benefitsDetails);
            an.add(tem[0]);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1, an);
        redeem_spin.setAdapter(spinnerArrayAdapter);

        // A one-column grid lays the history out as a plain list. The scroll listener reads its
        // child count, item count and first visible position.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_redeem_history.setLayoutManager(layoutManager);

        btn_find_customer_for_reedim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!redeem_spin.getSelectedItem().equals("Select Points")) {
                    // Both values are parsed as doubles, so the balance text must be numeric, as
                    // set from the "point" argument or from point_left after a redeem. Example: a
                    // balance of 500 with tier 100 passes the check, while a balance of 80 with
                    // tier 100 shows the insufficient-points toast.
                    final double total_point = Double.parseDouble(business_reddem_point.getText().toString());
                    final double point = Double.parseDouble(redeem_spin.getSelectedItem().toString());
                    if (total_point < point) {
                        Toast.makeText(getContext(), "You Not Have Sufficient Points", Toast.LENGTH_SHORT).show();
                    } else {
                        // user_id is empty only when the fragment was created without arguments.
                        if (user_id.equals("")) {
                            Toast.makeText(getContext(), "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Redeem Request.");
                            builder.setMessage("Redeem Request For " + redeem_spin.getSelectedItem().toString());
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                                    // The subtraction is done on doubles, so the new balance is
                                    // posted and later shown with a decimal part: 500 - 100 gives
                                    // "400.0".
                                    String point_left = String.valueOf(total_point - point);
                                    String note = "You Have Redeem " + redeem_spin.getSelectedItem().toString() + " Points For " + business_redeem_remark.getText().toString() + " Points From The Smartlook";
                                    // Status "3" marks a redeem. It is the same code
                                    // get_transaction requests and maps to "Redeem" in the
                                    // history. The note is not posted with this request;
                                    // Add_request keeps it, with the token, for the notification
                                    // sent after success.
                                    Add_request(user_id, redeem_spin.getSelectedItem().toString(), "3", point_left, token, note, business_redeem_remark.getText().toString().trim());
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "Please Add Point To redeem", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Without arguments no history is loaded and user_id stays empty.
        if (getArguments() != null) {
            // Any gender other than exactly "Male" gets the woman image.
            if (getArguments().getString("gender").equals("Male")) {
                business_reddem_profile.setImageResource(R.drawable.man_profile);
            } else {
                business_reddem_profile.setImageResource(R.drawable.woman_profile);
            }
            business_reddem_city.setText(getArguments().getString("city"));
            business_reddem_point.setText(getArguments().getString("point"));
            business_reddem_name.setText(getArguments().getString("name"));
            business_reddem_mobile.setText(getArguments().getString("mobile"));
            user_id = getArguments().getString("user_id");
            token = getArguments().getString("token");
            // Loads the first page of redeem history (status "3") at offset 0, which also starts a
            // new arrayList.
            get_transaction("3", user_id, "0");
        }

        refresh_redeem_screen.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh_redeem_screen.setRefreshing(true);
                // Resetting the offset keeps the next scroll page aligned with the freshly loaded
                // first page. The refresh spinner is stopped in get_transaction's callbacks.
                limit = 0;
                get_transaction("3", user_id, "0");
            }
        });

        recycler_redeem_history.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // This is true when the last shown row reaches the end of the loaded list.
                        // Clearing loading first stops repeated scroll events from requesting the
                        // same page twice. Example: after offset 0 the next request uses offset
                        // 20, then 40.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            RewardsActivity.linear_endless_progress_rewards.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            get_transaction("3", user_id, String.valueOf(limit));
                        }
                    }

                }
            }
        });

        redeem_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking the placeholder leaves the remark text unchanged. The loop does not stop
                // at a match, so if two tiers share a point value, the later tier's benefit is
                // shown.
                if (!redeem_spin.getSelectedItem().toString().equals("Select Points")) {
                    for (int j = 0; j < benefits_arrayList.size(); j++) {
                        if (redeem_spin.getSelectedItem().toString().equals(benefits_arrayList.get(j).getPoint())) {
                            benefitsDetails = benefits_arrayList.get(j);
                            business_redeem_remark.setText(benefitsDetails.getBenefits());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    /**
     * Posts a redeem request. On a success reply it shows point_left as the new balance, sends the
     * notification and opens an Ok dialog that reloads history from offset 0 and clears the
     * remark. A failure reply or an unparsable reply hides the progress bar and toasts a message,
     * and a network error toasts a fixed text. Token and note are used only for the notification
     * call.
     */
    public void Add_request(final String user_id, final String requested_amount, final String status, final String point_left,
                            final String token, final String note, final String remark) {

        url = baseUrl + "add_point_request.php";
// Request a string response from the provided URL.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Each call makes its own queue. Stopping it when the request finishes ends that queue's
        // worker threads, so one set does not remain per call.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        Log.e("ubm url", url + "?user_id=" + user_id + "&requested_amount=" + requested_amount + "&status=" + status + "&point_left=" + point_left + "&remark=" + remark);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive after the fragment is detached, when getContext returns null;
                // returning early keeps the dialog and toast code from running then.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    if (request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        // The new balance comes from the locally computed point_left, not from the
                        // reply.
                        business_reddem_point.setText(point_left);
                        send_notification(note, token);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Points Redeem Successfully");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                                limit = 0;
                                get_transaction("3", user_id, "0");
                                business_redeem_remark.setText("");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        msg = jsonObject.getString("message");
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    msg = e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }) {
            // These are sent as form fields in the POST body: user_id, amount, status, remaining
            // balance and remark. Token and note are not posted here.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the request url
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("requested_amount", requested_amount);
                params.put("status", status);
                params.put("point_left", point_left);
                params.put("remark", remark);
                return params;
            }
        };

        // Each attempt gets a 20-second socket timeout, with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the redeem note and the customer's device token with the feature "Redeem". The reply
     * only updates msg and request_status and nothing is shown to the user, so the outcome of the
     * notification does not change the redeem already completed.
     */
    public void send_notification(final String note, final String token) {

        url = baseUrl + "send_notification.php";
// Request a string response from the provided URL.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        Log.e("ubm url", url + "?note=" + note + "&feature=Redeem");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    if (!request_status) {
                        msg = jsonObject.getString("message");
                    }
                } catch (Exception e) {
                    msg = e.getMessage();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                msg = error.getMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the notification url
                Map<String, String> params = new HashMap<>();
                params.put("note", note);
                params.put("token", token);
                params.put("feature", "Redeem");
                return params;
            }
        };

        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads one page of requests with the given status for the user, starting at the given offset,
     * which is passed in the query string of a POST with no body. The String limit parameter
     * shadows the int field, so this method never changes the field; callers advance it. Offset
     * "0" starts a new arrayList and later sets a new adapter, and any other offset appends to the
     * current list.
     */
    public void get_transaction(final String status, final String user_id, final String limit) {
        if (limit.equals("0"))
            arrayList = new ArrayList<>();
        url = baseUrl + "get_request.php?status=" + status + "&user_id=" + user_id + "&limit=" + limit;
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        Log.e("ubm url", url);
// Request a JSON response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    request_status = jsonObject.getBoolean("success");
                    if (request_status) {
                        refresh_redeem_screen.setRefreshing(false);
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectResult = jsonArray.getJSONObject(i);
                            CustomerDetails customerDetails = new CustomerDetails();
                            customerDetails.setUser_id(jsonObjectResult.getString("user_id"));
                            customerDetails.setGiven_point(jsonObjectResult.getString("given_point"));
                            customerDetails.setRequest_id(jsonObjectResult.getString("request_id"));
                            customerDetails.setFirst_name(jsonObjectResult.getString("first_name"));
                            customerDetails.setLast_name(jsonObjectResult.getString("last_name"));
                            customerDetails.setRequested_amount(jsonObjectResult.getString("requested_amount"));
                            customerDetails.setPoint(jsonObjectResult.getString("point"));
                            customerDetails.setBill_image(jsonObjectResult.getString("bill_image"));
                            customerDetails.setCity_id(jsonObjectResult.getString("city"));
                            customerDetails.setBill_date(jsonObjectResult.getString("bill_date"));
                            customerDetails.setBill_no(jsonObjectResult.getString("bill_no"));
                            // Numeric status codes become labels. Any code outside 0 to 3 leaves
                            // the status unset.
                            if (jsonObjectResult.getString("status").equals("1")) {
                                customerDetails.setStatus("Approve");
                            } else if (jsonObjectResult.getString("status").equals("0")) {
                                customerDetails.setStatus("Pending");
                            } else if (jsonObjectResult.getString("status").equals("2")) {
                                customerDetails.setStatus("Rejected");
                            } else if (jsonObjectResult.getString("status").equals("3")) {
                                customerDetails.setStatus("Redeem");
                            }
                            customerDetails.setRequested_date(jsonObjectResult.getString("requested_date"));
                            customerDetails.setUpdated_date(jsonObjectResult.getString("update_date"));
                            customerDetails.setMobile_no(jsonObjectResult.getString("phone_no"));
                            customerDetails.setGender(jsonObjectResult.getString("gender"));
                            customerDetails.setDevice_token(jsonObjectResult.getString("device_token"));
                            customerDetails.setBill_no(jsonObjectResult.getString("bill_no"));
                            customerDetails.setBill_date(jsonObjectResult.getString("bill_date"));
                            customerDetails.setRejection_reason(jsonObjectResult.getString("rejection_reason"));
                            arrayList.add(customerDetails);
                        }
                        // A later page appends its rows, then waits 3 seconds before refreshing
                        // the list, hiding the footer progress bar and re-enabling paging. loading
                        // stays false during that wait, so scrolling cannot start another page.
                        if (!limit.equals("0")) {
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                    loading = true;
                                }
                            };

                            handler.postDelayed(runnable, 3 * 1000);
                        } else {
                            RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                            // On the first page, a new adapter over the new list replaces the
                            // previous one.
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_redeem_history.setAdapter(adapter);
                            loading = true;
                        }
                    } else {
                        // A failure reply is treated as the end of the data. loading stays false,
                        // so no more pages are requested until a refresh or a redeem reloads from
                        // offset 0.
                        refresh_redeem_screen.setRefreshing(false);
                        msg = jsonObject.getString("message");
                        RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                        loading = false;
                        // With no rows at all, an empty adapter is set so the list clears.
                        // Otherwise the shown rows stay, and only the footer is hidden after the
                        // same 3-second delay.
                        if (arrayList.size() == 0) {
                            RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_redeem_history.setAdapter(adapter);
                        } else {
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                                }
                            };

                            handler.postDelayed(runnable, 3 * 1000);
                        }
                    }
                } catch (Exception e) {
                    // A missing field in any row ends up here. Rows parsed before it are already
                    // in arrayList and are shown by the new adapter.
                    msg = e.getMessage();
                    refresh_redeem_screen.setRefreshing(false);
                    loading = false;
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                    recycler_redeem_history.setAdapter(adapter);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides both progress bars and stops paging. The list keeps the
                // rows it already showed.
                if (!isAdded()) return;
                msg = error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                refresh_redeem_screen.setRefreshing(false);
                loading = false;
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }
}
