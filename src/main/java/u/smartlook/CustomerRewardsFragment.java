/*
 * Shows a paged list of customers with their point balances and hands the tapped customer to the
 * redeem step. onCreateView sets up the list and fetches the first page. The scroll listener asks
 * for the next page when the last row comes into view while loading is true. get_customers appends
 * to two lists kept in step: arrayList holds the data and names holds the text the adapter shows.
 * The progress bars and the toolbar belong to RewardsActivity and are reached through its static
 * views.
 */
package u.smartlook;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
 * Redeem, first step: lists the customers who have points, 20 at a time, and opens
 * RedeemPointsFragment for the one chosen.
 */
public class CustomerRewardsFragment extends Fragment {
    ListView customer_rewards_list;
    TextView customer_rewards_not_found;
    /**
     * Kept in the same order as names, so one list position indexes both.
     */
    ArrayList<CustomerDetails> arrayList;
    /**
     * Row labels. The adapter wraps this very list, so new entries show after
     * notifyDataSetChanged.
     */
    ArrayList<String> names;
    ArrayAdapter<String> adapter;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String url, msg;
    Boolean request_status;
    /**
     * Offset of the last page requested (0, 20, 40, ...), sent as the limit query value.
     */
    int limit = 0;
    /** True while another page may exist and none is in flight. */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_rewards, container, false);
        customer_rewards_list = view.findViewById(R.id.customer_rewards_list);
        customer_rewards_not_found = view.findViewById(R.id.customer_rewards_not_found);
        arrayList = new ArrayList<>();
        names = new ArrayList<>();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        customer_rewards_list.setAdapter(adapter);
        // Reset because the view can be rebuilt while this fragment object and its fields stay
        // alive, for example on returning from the redeem screen.
        limit = 0;
        // The full-screen bar covers the first page; later pages use the endless bar instead.
        RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
        get_customers("0");

        customer_rewards_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end of the list. Before the first
                // page arrives loading is false, so the empty list (0 + 0 >= 0) does not trigger a
                // fetch. Example: with 20 rows and rows 10 to 19 visible, 10 + 10 >= 20, so offset
                // 20 is fetched. loading is cleared first because onScroll runs many times during
                // one scroll.
                if (loading && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                    loading = false;
                    RewardsActivity.linear_endless_progress_rewards.setVisibility(View.VISIBLE);
                    limit += 20;
                    get_customers(String.valueOf(limit));
                }
            }
        });

        customer_rewards_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight into arrayList because each row is appended to
                // arrayList and names together.
                CustomerDetails customer = arrayList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("gender", customer.getGender());
                bundle.putString("city", customer.getCity_id());
                bundle.putString("point", customer.getPoint());
                // The bundle keys are the ones the redeem screen receives; name joins first and
                // last name with one space.
                bundle.putString("name", customer.getFirst_name() + " " + customer.getLast_name());
                bundle.putString("mobile", customer.getMobile_no());
                bundle.putString("user_id", customer.getUser_id());
                bundle.putString("token", customer.getDevice_token());
                RedeemPointsFragment fragment = new RedeemPointsFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the content of fram_rewards and adds the change to the back stack, so
                // Back returns to this list.
                transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return view;
    }

    public void get_customers(final String limit) {
        // The offset travels in the query string; the POST itself carries no body.
        url = baseUrl + "get_customer_points.php?limit=" + limit;
        RequestQueue rq = Volley.newRequestQueue(getContext());
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both bars are hidden, whichever kind of load this was.
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray result = response.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject cur_obj = result.getJSONObject(i);
                            CustomerDetails customerDetails = new CustomerDetails();
                            customerDetails.setUser_id(cur_obj.getString("user_id"));
                            customerDetails.setFirst_name(cur_obj.getString("first_name"));
                            customerDetails.setLast_name(cur_obj.getString("last_name"));
                            customerDetails.setMobile_no(cur_obj.getString("phone_no"));
                            customerDetails.setCity_id(cur_obj.getString("city"));
                            customerDetails.setGender(cur_obj.getString("gender"));
                            customerDetails.setDevice_token(cur_obj.getString("device_token"));
                            customerDetails.setPoint(cur_obj.getString("point"));
                            arrayList.add(customerDetails);
                            // Label example: First Last (phone)  Points: 150, with two spaces
                            // before Points.
                            names.add(customerDetails.getFirst_name() + " " + customerDetails.getLast_name() + " ("
                                    + customerDetails.getMobile_no() + ")  Points: " + customerDetails.getPoint());
                        }
                        adapter.notifyDataSetChanged();
                        // Only a full page of 20 rows allows another fetch. For example, 20 rows
                        // set loading to true, while 7 rows end paging.
                        loading = result.length() == 20;
                    } else {
                        msg = response.getString("message");
                        // A response with success false ends paging. Its message is shown only
                        // when nothing is listed yet, so a failure on a later page leaves the list
                        // as it is.
                        loading = false;
                        if (arrayList.size() == 0) {
                            customer_rewards_not_found.setText(msg);
                            customer_rewards_not_found.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                RewardsActivity.linear_endless_progress_rewards.setVisibility(View.GONE);
                // loading is not touched here, so after a fetch started by scrolling it stays
                // false and no further page is requested.
                msg = "Something Went Wrong. Please Try After Sometime.";
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        rq.add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only on Lollipop and later; on older devices the toolbar keeps whatever
        // title it had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RewardsActivity.toolbar_rewards.setTitle("Redeem Points");
        }
    }
}
