/*
 * Lists completed orders for a chosen month and year in a single-column RecyclerView, loading them
 * in pages of 20 from get_orders.php, and exports the same month through export_order.php.
 * onCreateView sets the month and year spinners to the current date and fetches the first page.
 * The filter button fetches again from offset 0, and the scroll listener fetches the next page
 * once the last row comes into view. The scroll listener and the response callbacks share the
 * paging state: limit holds the offset and loading gates the next fetch. Progress is shown on a
 * static view held by ManageOrderActivity.
 */
package u.smartlook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedOrdersFragment extends Fragment {

    /**
     * The server base URL and the fallback error text are both read from APIConfiguration once,
     * when the fragment object is constructed.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String image_url;
    String err_msg = apiObject.getErrMsg();
    String currency_symbol = Currency.getInstance("INR").getSymbol();

    Button btnfilter,btnExport;
    RecyclerView recycler_frag_new;
    /**
     * Holds the last parsed success flag; both getOrders and generateExcelSheet write it.
     */
    Boolean request_status;
    /**
     * Each request method rebuilds url before sending, and msg holds the last text shown to the
     * user.
     */
    String url,msg;
    /**
     * Created for the first page of each load and kept for the pages appended after it.
     */
    RecyclerNewFragAdapter adapter;
    /**
     * Rows of every page loaded so far; a request with offset "0" starts a new list.
     */
    ArrayList<OrderDetails> arrayList;
    Spinner months;
    Spinner years;
    TextView txt_false;
    /**
     * Offset of the next page to request; the scroll listener adds 20 to it and the error listener
     * takes 20 back.
     */
    int limit=0;
    /**
     * True only after a full page of 20 rows has arrived; the scroll listener clears it before
     * fetching, so further scroll events send no second request.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_completed_orders, container, false);
        months = view.findViewById(R.id.months);
        years = view.findViewById(R.id.years);
        btnExport = view.findViewById(R.id.btnExport);
        btnfilter = view.findViewById(R.id.btnfilter);
        recycler_frag_new = view.findViewById(R.id.recycler_frag_complete);
        txt_false = view.findViewById(R.id.txt_false_complete);

        // One span makes the grid a plain vertical list; the scroll listener reads its positions
        // from this manager.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_frag_new.setLayoutManager(layoutManager);

        // Two-digit month texts; the selection below has to match them exactly.
        final String[] months_arr = new String[]{"01","02","03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

        // Calendar.MONTH counts from zero, so March gives 2 and mn becomes 3.
        int mn = Calendar.getInstance().get(Calendar.MONTH) + 1;
        ArrayAdapter<String> months_arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, months_arr);
        months_arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(months_arrayAdapter);

        // Months below 10 need a leading zero to match. For mn 3 the lookup is "03" at position 2,
        // and for mn 11 it is "11" at position 10.
        if (String.valueOf(mn).length() == 2) {
            months.setSelection(months_arrayAdapter.getPosition("" + mn));
        } else {
            months.setSelection(months_arrayAdapter.getPosition("0" + mn));
        }

        List<String> list = new ArrayList<String>();
        int yr = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from 2005 to the current year inclusive, as bare years like "2024" in any
        // locale. setSelection below then depends on this exact text.
        for (double x = 2005; x <= yr; x++) {
            list.add(String.valueOf((int) x));
        }

        ArrayAdapter<String> years_arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        years_arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(years_arrayAdapter);
        // Selects the last entry, because the loop above ends at the current year.
        years.setSelection(years_arrayAdapter.getPosition("" + yr));

        try {
            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exports the month and year the spinners show now, which need not be those of
                    // the list on screen.
                    generateExcelSheet(months.getSelectedItem().toString(), years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the offset before a new filter makes the later scroll pages start
                    // again from the new month's first page.
                    limit = 0;
                    getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(),"0");
                }
            });

            // The first load sends the month without padding, e.g. "3" for March, while later
            // loads send the spinner text "03".
            limit = 0;
            getOrders("" + mn, "" + yr, "0");
        }
        catch (Exception e){}

        recycler_frag_new.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The last row is in view once the first visible position plus the visible
                        // count reaches the total. With 20 rows, first visible 15 and 5 visible,
                        // 15 + 5 = 20 triggers a fetch at offset 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Clearing loading before the request keeps repeated onScrolled calls
                            // from asking for the same page again; the response sets it again.
                            loading = false;
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            getOrders(""+months.getSelectedItem().toString(),""+years.getSelectedItem().toString(),String.valueOf(limit));
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Fetches one page of completed orders at the given offset. The limit parameter is the offset
     * as text and shadows the int field, which the error listener reaches through
     * CompletedOrdersFragment.this. Offset "0" starts a new list, and any other offset appends to
     * it.
     */
    public void getOrders(final String month, final String year, final String limit){
        url=baseUrl+"get_orders.php?order_type=4&month="+month+"&year="+year+"&limit="+limit;
        // Each call builds its own queue, and the listener stops that queue once its one request
        // has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // Only a first page replaces the list; its response then gives the RecyclerView a new
        // adapter.
        if(limit.equals("0")) {
            arrayList = new ArrayList<>();
        }

        Log.e("ubm url",url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment has left its activity is dropped,
                // because its context and views can no longer be used.
                if (!isAdded()) return;
                try {
                    // An empty result array takes the same path as a false "success".
                    request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                    if (request_status) {
                        JSONArray mJsonArray = response.getJSONArray("result");
                        if(mJsonArray.length() > 0) {
                            try {
                                // Every key is read with getString, which throws when a key is
                                // absent. The catch below then ends the page, and rows added
                                // before it stay in arrayList.
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJSONObject = mJsonArray.getJSONObject(i);
                                    OrderDetails orderDetails = new OrderDetails();
                                    orderDetails.setCustomer_id(mJSONObject.getString("customer_id"));
                                    orderDetails.setEncode_customer_id(mJSONObject.getString("encode_customer_id"));
                                    orderDetails.setEncode_id(mJSONObject.getString("encode_id"));
                                    orderDetails.setMobile_number(mJSONObject.getString("mobile_number"));
                                    orderDetails.setOrder_date(mJSONObject.getString("order_date"));
                                    orderDetails.setOrder_id(mJSONObject.getString("order_id"));
                                    orderDetails.setOrder_note(mJSONObject.getString("order_note"));
                                    orderDetails.setOrder_status(mJSONObject.getString("order_status"));
                                    orderDetails.setOrder_total(mJSONObject.getString("order_total"));
                                    orderDetails.setOrderId(mJSONObject.getString("OrderId"));
                                    orderDetails.setProduct_image(mJSONObject.getString("product_image"));
                                    orderDetails.setWaybill_link(mJSONObject.getString("waybill_link"));
                                    arrayList.add(orderDetails);
                                }
                                txt_false.setText("");
                                // A page shorter than 20 rows is taken as the last one, so
                                // scrolling stops fetching; a full page allows one more fetch.
                                if(mJsonArray.length() < 20){
                                    loading = false;
                                }
                                else{
                                    loading = true;
                                }
                                // Appended pages refresh the adapter at once, and the progress bar
                                // is hidden after a fixed 3000 ms delay.
                                if(!limit.equals("0"))
                                {
                                    adapter.notifyDataSetChanged();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                                else{
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    // A first page gets a new adapter built over the new list.
                                    adapter = new RecyclerNewFragAdapter(getContext(), arrayList,"completed");
                                    recycler_frag_new.setAdapter(adapter);
                                }
                            }
                            catch (Exception e){}
                        }
                    } else {
                        // This is read both for a false success and for an empty result; a
                        // response without a message key goes to the JSONException handler
                        // instead.
                        msg = response.getString("message");
                        loading = false;
                        // An empty list shows the server message in place of the list. When rows
                        // already exist, paging stops and only the progress bar is hidden after
                        // 3000 ms.
                        if(arrayList.size() == 0) {
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                            txt_false.setText(msg);
                            recycler_frag_new.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "completed"));
                        }
                        else{
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the list as it is and only shows the fallback
                    // error.
                    msg = err_msg;
                    loading = false;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                // A network failure stops paging and hides the progress view at once, with no 3000
                // ms delay.
                loading = false;
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    CompletedOrdersFragment.this.limit -= 20;
                    loading = true;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Asks export_order.php for a file of the month's orders with order_status 4, then opens the
     * returned file_link in whatever app handles ACTION_VIEW for it. It uses the same one-shot
     * queue as getOrders.
     */
    public void generateExcelSheet(final String month, final String year){
        url=baseUrl+"export_order.php?month="+month+"&year="+year+"&order_status=4";
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        String file_link = response.getString("file_link");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(file_link));
                        // FLAG_ACTIVITY_NEW_TASK lets the viewer start in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        // When success is false, the server message is shown and nothing is
                        // opened.
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }
}
