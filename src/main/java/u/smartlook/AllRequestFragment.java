/*
 * Shows a paged list of point requests loaded from get_request.php, with swipe-to-refresh, a
 * button that restores the unfiltered list, a dialog that filters by month, year and status, and a
 * local search box. get_request loads the unfiltered list (status 5) and get_transaction loads the
 * dialog-filtered list. Both append parsed rows to the shared arrayList, bind a new adapter on the
 * first page (limit "0") and only notify it on later pages. The scroll listener asks for the next
 * page in steps of 20 when the last row is visible and loading is true. It picks the loader by the
 * filter field that each response sets. Every reload path resets limit to 0 and replaces arrayList
 * before asking for page "0".
 */
package u.smartlook;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRequestFragment extends Fragment {
    EditText customer_all_request_search;
    Button show_all_request,all_request_filter;
    RecyclerView recycler_month_wise;
    RecyclerRequestAdapter adapter;
    ArrayList<CustomerDetails> arrayList;
    TextView data_not_found_month_wise;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    SwipeRefreshLayout refresh_month_wise;
    ArrayAdapter<String> year_adapter;
    /**
     * Only read in onRefresh, whose two branches do the same reset, so its value does not change
     * what a refresh does.
     */
    String sort_status="";
    String url,msg;
    /**
     * Spinner positions saved as strings when the filter dialog is applied, so the dialog reopens
     * on the last choice; an empty string means nothing is saved yet.
     */
    String status_id="",month_id="",year_id="";
    /**
     * Row offset sent to the server; it starts at 0 and grows by 20 for each page the scroll
     * listener requests.
     */
    int  limit = 0;
    /**
     * True only while another page may be fetched; the scroll listener clears it before a fetch,
     * and the responses set it again.
     */
    boolean loading = false;
    /**
     * Either "all" or "filter"; it chooses which loader serves the next page when the list is
     * scrolled.
     */
    String filter="";
    Boolean request_status;
    /**
     * Last values chosen in the dialog, kept so filtered paging repeats the same query; "5" is the
     * status code sent when all statuses are wanted, the same code get_request always sends.
     */
    String month="",year="",status="5";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_request, container, false);
        show_all_request = v.findViewById(R.id.show_all_request);
        all_request_filter=v.findViewById(R.id.all_request_filter);
        customer_all_request_search = v.findViewById(R.id.customer_all_request_search);
        data_not_found_month_wise = v.findViewById(R.id.data_not_found_month_wise);
        refresh_month_wise = v.findViewById(R.id.refresh_month_wise);
        recycler_month_wise = v.findViewById(R.id.recycler_month_wise);
        // One span gives a single column; the manager is final so the scroll listener can read
        // visible positions from it.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_month_wise.setLayoutManager(layoutManager);
        // The progress bar is a static view on RewardsActivity; each response or error hides it
        // again.
        RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
        limit= 0;
        arrayList= new ArrayList<>();
        filter="all";
        // The first load is the unfiltered list from offset 0.
        get_request("0");
        refresh_month_wise.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sort_status.equals("month")){
                    RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                    refresh_month_wise.setRefreshing(true);
                    // The search box is cleared before arrayList is replaced, so the text
                    // watcher's filter("") rebinds the old rows until the new first page arrives.
                    if (!customer_all_request_search.getText().toString().equals("")){
                        customer_all_request_search.setText("");
                    }
                    limit= 0;
                    arrayList= new ArrayList<>();
                    get_request("0");
                }
                else {
                    refresh_month_wise.setRefreshing(true);
                    RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                    if (!customer_all_request_search.getText().toString().equals("")){
                        customer_all_request_search.setText("");
                    }
                    limit= 0;
                    arrayList= new ArrayList<>();
                    get_request("0");
                }
            }
        });
        show_all_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to the unfiltered list; filter is set here so paging uses
                // get_request even before a response resets it.
                filter="all";
                RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                if (!customer_all_request_search.getText().toString().equals("")){
                    customer_all_request_search.setText("");
                }
                limit = 0;
                arrayList = new ArrayList<>();
                get_request("0");
            }
        });
    customer_all_request_search.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit and rebuilds the adapter from the rows already loaded; no network
            // call is made.
            filter(s.toString());
        }
    });
        all_request_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog();
            }
        });
        recycler_month_wise.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy>0){
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 20 rows loaded, 6 visible, first visible at position 14 gives 6
                        // + 14 = 20 >= 20, so loading is cleared and limit goes from 0 to 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second fetch of the same page while this one is pending.
                            loading = false;
                            limit = limit+20;
                            // get_transaction marks its list "filter" and get_request "all", so
                            // later pages come from the request that loaded the first one.
                            if (filter.equals("filter")){
                                get_transaction(month,year,status,String.valueOf(limit));
                            }
                            else if (filter.equals("all")){
                                get_request(String.valueOf(limit));
                            }
                        }
                    }
                }
            }
        });
        return  v;
    }
    /**
     * Builds the filter dialog with status, month and year spinners, restores the saved positions,
     * and on the button click turns the choices into query values and loads the first filtered
     * page.
     */
    public void setDialog(){
        final Calendar calendar=Calendar.getInstance();
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("Select Date and Time");
        dialog.setContentView(R.layout.request_filter_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final Spinner status_spinner = dialog.findViewById(R.id.status_spinner);
        final Spinner month_wise_spinner = dialog.findViewById(R.id.month_wise_spinner);
        final Spinner year_wise_spinner = dialog.findViewById(R.id.year_wise_spinner);
        Button btn_request_dialog_filter = dialog.findViewById(R.id.btn_request_dialog_filter);
        // The order matters: the saved status_id is a position in this array, and the click
        // handler maps these exact labels to server codes.
        String[] status_list={"All","Pending","Approve","Reject"};
        ArrayAdapter status_adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, status_list);
        status_spinner.setAdapter(status_adapter);
        // The current month is put in front of the twelve names, so position 0 means the current
        // month and positions 1 to 12 mean January to December; for example in March the list
        // reads March, January, February, March, and so on.
        String[] month_order_status1 = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        String curr_month = month_order_status1[calendar.get(Calendar.MONTH)];
        ArrayList<String> list1=new ArrayList<>();
        list1.add(curr_month);
        Collections.addAll(list1, month_order_status1);
        String month_order_status[] = list1.toArray(new String[0]);
        ArrayAdapter month_adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, month_order_status);
        month_wise_spinner.setAdapter(month_adapter);
        // The year choices come from year_adapter, which get_request builds from the server's
        // year_array.
        year_wise_spinner.setAdapter(year_adapter);
        // The saved ids are spinner positions, so they are restored with setSelection.
        if (!status_id.equals("")){
            status_spinner.setSelection(Integer.parseInt(status_id));
        }
        if (!month_id.equals("")){
            month_wise_spinner.setSelection(Integer.parseInt(month_id));
        }
        if (!year_id.equals("")){
            year_wise_spinner.setSelection(Integer.parseInt(year_id));
        }
        btn_request_dialog_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // ArrayAdapter returns the position as the item id, so picking February at
                // position 2 gives "2"; position 0, the leading current-month entry, is replaced
                // below by the real month number.
                month=String.valueOf(month_wise_spinner.getSelectedItemId());
                if (month.equals("0")){
                    int cur_month=calendar.get(Calendar.MONTH)+1;
                    month=String.valueOf(cur_month);
                }
                // Single-digit months get a leading zero, so "2" becomes "02" while "11" stays as
                // it is.
                if (month.length()==1){
                    month="0"+month;
                }
                // Maps the chosen label to the status code the server takes: All 5, Pending 4,
                // Approve 1, Reject 2.
                status=String.valueOf(status_spinner.getSelectedItem());
                if (status.equals("All")){
                    status="5";
                }
                else if(status.equals("Pending")){
                    status="4";
                }
                else if(status.equals("Approve")){
                    status="1";
                }
                else if(status.equals("Reject")){
                    status="2";
                }
                // Positions are saved so the next dialog opens on the same choices.
                status_id=String.valueOf(status_spinner.getSelectedItemId());
                month_id=String.valueOf(month_wise_spinner.getSelectedItemId());
                // A year spinner with no items (no request loaded yet) saves no position and sends
                // no year.
                year_id=year_wise_spinner.getSelectedItem()==null?"":String.valueOf(year_wise_spinner.getSelectedItemId());
                // The year text is the selected item itself, such as a year string from
                // year_array.
                year=year_id.equals("")?"":String.valueOf(year_wise_spinner.getSelectedItem());
                RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                // A new filter starts from offset 0 with an empty list, so old rows are not mixed
                // with the filtered ones.
                limit= 0;
                arrayList= new ArrayList<>();
                get_transaction(month,year,status,"0");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests one page of the filtered list; all parameters travel in the query string and the
     * POST has no body.
     */
    public void get_transaction(final String month, final String year, final String status, final String limit) {
        url = baseUrl + "get_request.php?month=" + month+"&year="+year+"&status="+status+"&limit="+limit;
        // Each call makes its own queue; the finished listener stops that queue's threads once its
        // single request has completed.
        RequestQueue rq = Volley.newRequestQueue(getContext());
        rq.addRequestFinishedListener(finished -> rq.stop());
        Log.e("ubm url",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // getBoolean throws when "success" is missing, which sends the response to the
                    // catch block.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        refresh_month_wise.setRefreshing(false);
                        JSONArray result = response.getJSONArray("result");
                        // Each row is parsed in turn; a missing key makes getString throw, ending
                        // the loop, and any rows already added stay in arrayList.
                        for(int i=0;i<result.length();i++){
                            JSONObject cur_obj=result.getJSONObject(i);
                            CustomerDetails customerDetails=new CustomerDetails();
                            customerDetails.setUser_id(cur_obj.getString("user_id"));
                            customerDetails.setGiven_point(cur_obj.getString("given_point"));
                            customerDetails.setRequest_id(cur_obj.getString("request_id"));
                            customerDetails.setFirst_name(cur_obj.getString("first_name"));
                            customerDetails.setLast_name(cur_obj.getString("last_name"));
                            customerDetails.setRequested_amount(cur_obj.getString("requested_amount"));
                            customerDetails.setPoint(cur_obj.getString("point"));
                            customerDetails.setBill_image(cur_obj.getString("bill_image"));
                            customerDetails.setCity_id(cur_obj.getString("city"));
                            customerDetails.setBill_date(cur_obj.getString("bill_date"));
                            customerDetails.setBill_no(cur_obj.getString("bill_no"));
                            // Server status codes 0 to 3 become display labels; any other code
                            // leaves the status unset.
                            if (cur_obj.getString("status").equals("1")){
                                customerDetails.setStatus("Approve");
                            }
                            else if (cur_obj.getString("status").equals("0")){
                                customerDetails.setStatus("Pending");
                            }
                            else if (cur_obj.getString("status").equals("2")){
                            customerDetails.setStatus("Rejected");
                            }
                            else if (cur_obj.getString("status").equals("3")){
                                customerDetails.setStatus("Redeem");
                            }
                            // Set for each row, so only a page with at least one row marks the
                            // list as filtered for paging.
                            filter="filter";
                            customerDetails.setRequested_date(cur_obj.getString("requested_date"));
                            customerDetails.setUpdated_date(cur_obj.getString("update_date"));
                            customerDetails.setMobile_no(cur_obj.getString("phone_no"));
                            customerDetails.setGender(cur_obj.getString("gender"));
                            customerDetails.setDevice_token(cur_obj.getString("device_token"));
                            customerDetails.setBill_no(cur_obj.getString("bill_no"));
                            customerDetails.setBill_date(cur_obj.getString("bill_date"));
                            customerDetails.setRejection_reason(cur_obj.getString("rejection_reason"));
                            arrayList.add(customerDetails);
                        }
                        data_not_found_month_wise.setVisibility(View.GONE);

                        // Later pages append to the same arrayList that the existing adapter
                        // holds, so a notify is enough; it and the re-enabling of paging wait 3
                        // seconds.
                        if (!limit.equals("0")){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    loading = true;
                                }
                            }, 3000);
                        }
                        else {
                            // The first page binds a new adapter to the freshly created arrayList;
                            // loading is set to true after any successful page, whatever its size.
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_month_wise.setAdapter(adapter);
                            loading = true;
                        }
                    }
                    else {
                        // A false success ends paging; the not-found label and an empty adapter
                        // are shown only when nothing has been loaded, so rows from earlier pages
                        // stay on screen.
                        msg = response.getString("message");
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        refresh_month_wise.setRefreshing(false);
                        loading = false;
                        if (arrayList.size()==0){
                            data_not_found_month_wise.setVisibility(View.VISIBLE);
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_month_wise.setAdapter(adapter);
                        }
                        else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 3000);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure ends paging, shows the not-found label and rebinds the
                    // adapter to whatever rows were collected before the failure.
                    msg = e.getMessage();
                    loading = false;
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    refresh_month_wise.setRefreshing(false);
                    data_not_found_month_wise.setVisibility(View.VISIBLE);
                    adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                    recycler_month_wise.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response may arrive after the fragment has left its activity, when
                // getContext would give no context for the toast.
                if (!isAdded()) return;
                msg = error.getMessage();
                // The Volley message is overwritten, so the user always sees this fixed text.
                msg = "Something Went Wrong. Please Try After Sometime.";
                loading = false;
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                refresh_month_wise.setRefreshing(false);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

        });
        rq.add(jsonObjectRequest);
    }

    /**
     * Requests one page of the unfiltered list; status 5 is always sent, and the response also
     * carries year_array for the filter dialog.
     */
    public void get_request(final String limit) {
        url = baseUrl + "get_request.php?limit=" + limit+"&status=5";
        RequestQueue rq = Volley.newRequestQueue(getContext());
        rq.addRequestFinishedListener(finished -> rq.stop());
        Log.e("ubm url",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        refresh_month_wise.setRefreshing(false);
                        JSONArray result = response.getJSONArray("result");
                        for(int i=0;i<result.length();i++){
                            JSONObject cur_obj=result.getJSONObject(i);
                            CustomerDetails customerDetails=new CustomerDetails();
                            customerDetails.setUser_id(cur_obj.getString("user_id"));
                            customerDetails.setGiven_point(cur_obj.getString("given_point"));
                            customerDetails.setRequest_id(cur_obj.getString("request_id"));
                            customerDetails.setFirst_name(cur_obj.getString("first_name"));
                            customerDetails.setLast_name(cur_obj.getString("last_name"));
                            customerDetails.setRequested_amount(cur_obj.getString("requested_amount"));
                            customerDetails.setPoint(cur_obj.getString("point"));
                            customerDetails.setBill_image(cur_obj.getString("bill_image"));
                            customerDetails.setCity_id(cur_obj.getString("city"));
                            customerDetails.setBill_date(cur_obj.getString("bill_date"));
                            customerDetails.setBill_no(cur_obj.getString("bill_no"));
                            if (cur_obj.getString("status").equals("1")){
                                customerDetails.setStatus("Approve");
                            }
                            else if (cur_obj.getString("status").equals("0")){
                                customerDetails.setStatus("Pending");
                            }
                            else if (cur_obj.getString("status").equals("2")){
                                customerDetails.setStatus("Rejected");
                            }
                            else if (cur_obj.getString("status").equals("3")){
                                customerDetails.setStatus("Redeem");
                            }
                            filter="all";
                            customerDetails.setRequested_date(cur_obj.getString("requested_date"));
                            customerDetails.setUpdated_date(cur_obj.getString("update_date"));
                            customerDetails.setMobile_no(cur_obj.getString("phone_no"));
                            customerDetails.setGender(cur_obj.getString("gender"));
                            customerDetails.setDevice_token(cur_obj.getString("device_token"));
                            customerDetails.setBill_no(cur_obj.getString("bill_no"));
                            customerDetails.setBill_date(cur_obj.getString("bill_date"));
                            customerDetails.setRejection_reason(cur_obj.getString("rejection_reason"));
                            arrayList.add(customerDetails);
                            // Read again for each row, so year_adapter is only built when the page
                            // has at least one row.
                            JSONArray array = response.getJSONArray("year_array");
                            List<String> year_arraylist = new ArrayList<>();
                            for(int i2=0;i2<array.length();i2++){
                                year_arraylist.add(array.getString(i2));
                            }
                            year_adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, year_arraylist);
                        }
                        data_not_found_month_wise.setVisibility(View.GONE);
                        // A page of fewer than 20 rows is taken as the last one: 13 rows stop
                        // paging, while 20 rows let the next scroll ask for offset limit + 20.
                        if (result.length() < 20) {
                            loading = false;
                        }
                        else {
                            loading = true;
                        }

                        // Later pages only notify the existing adapter, after a 3 second delay;
                        // the first page binds a new one at once.
                        if (!limit.equals("0")){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            }, 3000);
                        }
                        else {
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_month_wise.setAdapter(adapter);
                        }
                    }
                    else {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        refresh_month_wise.setRefreshing(false);
                        msg = response.getString("message");
                        loading = false;
                        if (arrayList.size()==0){
                            data_not_found_month_wise.setVisibility(View.VISIBLE);
                            adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                            recycler_month_wise.setAdapter(adapter);
                        }
                        else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 3000);
                        }
                    }
                } catch (Exception e) {
                    msg = e.getMessage();
                    loading = false;
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    refresh_month_wise.setRefreshing(false);
                    data_not_found_month_wise.setVisibility(View.VISIBLE);
                    adapter = new RecyclerRequestAdapter(getContext(), arrayList);
                    recycler_month_wise.setAdapter(adapter);
                    // Unlike get_transaction, this path also shows the exception message in a
                    // toast.
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                loading = false;
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                refresh_month_wise.setRefreshing(false);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

        });
        // Each attempt may take up to 20 seconds before timing out, with Volley's default retry
        // count and backoff; get_transaction keeps Volley's default policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(jsonObjectRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps the rows whose first name or mobile number contains the text, ignoring case; an empty
     * text matches every row, because every string contains the empty string.
     */
    public void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<CustomerDetails> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (CustomerDetails s : arrayList) {
            //if the existing elements contains the search input
            if (s.getFirst_name().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s);
            }
            else if(s.getMobile_no().toLowerCase().contains(text.toLowerCase())){
                // The else-if adds a row only once, even when both its name and its number match.
                filterdNames.add(s);
            }
        }

        //showing the filtered list in a new adapter
        adapter = new RecyclerRequestAdapter(getContext(), filterdNames);
        // Only the displayed adapter changes; arrayList keeps every loaded row, so clearing the
        // search brings them all back.
        recycler_month_wise.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on the static toolbar of RewardsActivity each time the fragment
        // resumes, and only on API 21 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RewardsActivity.toolbar_rewards.setTitle("Point Request");
        }
    }

}
