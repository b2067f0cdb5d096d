/*
 * Lists the orders the server returns for order_type 6 in a chosen month and year, 20 at a time,
 * and can export that month as a file link. onCreateView fills the month and year spinners and
 * selects the current month and year. It then loads the first page for them and wires the filter
 * and export buttons. getOrders posts one request per page and appends parsed OrderDetails to
 * arrayList; the first page attaches the adapter. The RecyclerView scroll listener asks for the
 * next offset at the end. The fields limit and loading carry paging state between the listener and
 * the reply handlers, and the footer progress view is a static field of ManageOrderActivity.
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

public class ReturnRequestOrderFragment extends Fragment {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg(),msg,url,image_url;

    String currency_symbol = Currency.getInstance("INR").getSymbol();

    Spinner months,years;
    Button btnExport,btnfilter;
    RecyclerView recycler_frag_return;
    RecyclerNewFragAdapter adapter;
    TextView txt_false_return;
    /**
     * Rows of the current filter. A first-page request replaces this list, and the adapter shares
     * it by reference.
     */
    ArrayList<OrderDetails> arrayList;
    /**
     * Offset of the last page asked for. It steps by 20, and a failed later page steps it back.
     */
    int limit = 0;
    /**
     * Gate for the scroll listener. It is true only after a full page of 20 rows, or after a later
     * page failed and can be retried.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View rootview =  inflater.inflate(R.layout.fragment_return_request_order, container, false);

        months = rootview.findViewById(R.id.months);
        years = rootview.findViewById(R.id.years);
        btnExport = rootview.findViewById(R.id.btnExport);
        btnfilter = rootview.findViewById(R.id.btnfilter);

        recycler_frag_return = rootview.findViewById(R.id.recycler_frag_return);

        txt_false_return = rootview.findViewById(R.id.txt_false_return);

        // A single column makes the grid act as a vertical list, and the scroll listener reads
        // positions from it.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),1);
        recycler_frag_return.setLayoutManager(layoutManager);

        String[] months_titles = {"01","02","03","04","05","06","07","08","09","10","11","12"};

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
        int month_int = cal.get(Calendar.MONTH) + 1;

        ArrayAdapter<String> months_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, months_titles);
        months_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(months_adapter);

        // Spinner items are two digits, so single-digit months are padded. For example, 3 becomes
        // "03" at position 2, while 11 stays "11".
        if (String.valueOf(month_int).length() == 2) {
            months.setSelection(months_adapter.getPosition("" + month_int));
        } else {
            months.setSelection(months_adapter.getPosition("0" + month_int));
        }



        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years_array = new ArrayList<String>();
        // Years run from 2005 to the current year inclusive. The double counter is cast to int for
        // each item.
        double d = 2005.0;
        for (d = 2005.0; d <= currentYear; d++) {
            // Plain digits in any locale, so the item reads "2005", which the selection by year
            // below depends on.
            years_array.add(String.valueOf((int) d));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years_array);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(dataAdapter);

        // The current year is the last item, so it is selected on open.
        years.setSelection(dataAdapter.getPosition("" + currentYear));

        try {

            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Export uses the spinner texts, so the month sent here is always two digits.
                    generateExcelSheet(months.getSelectedItem().toString(),years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A filter starts over from offset 0, and getOrders then replaces the previous
                    // rows.
                    limit = 0;
                    getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(), "0");
                }
            });

            limit = 0;
            // The first load sends the month unpadded, 3 for March. The filter and paging calls
            // send the spinner text, 03.
            getOrders("" + month_int,"" + currentYear, "0");

        } catch (Exception e) {

        }

        recycler_frag_return.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can start a load.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end is reached when the first visible position plus the visible
                        // count covers the item count. For example, 14 + 6 >= 20 asks for offset
                        // 20.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared first, so the scroll callbacks that follow don't repeat the
                            // request while it is pending.
                            loading = false;
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            limit += 20;
                            // Later pages use the spinners' current selection, not the values the
                            // first page was loaded with.
                            getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(limit));
                        }
                    }
                }
            }

        });

        return rootview;
    }

    public void getOrders(String month_txt, String year_txt, final String limit){

        // Month, year and offset go into the query string as given. The POST carries no body.
        url = baseUrl+"get_orders.php?order_type=6&month="+month_txt+"&year="+year_txt+"&limit="+limit;

        RequestQueue queue = Volley.newRequestQueue(getContext());
        // The queue built for this call is stopped once its request finishes.
        queue.addRequestFinishedListener(finished -> queue.stop());

        // The fresh list is made before the reply arrives. The adapter on screen keeps the old
        // list until a first-page reply attaches a new adapter.
        if (limit.equals("0")) {
            arrayList = new ArrayList<>();
        }

        Log.e("ubm url",url);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Replies after the fragment is detached are dropped, because getContext and the
                // views would no longer be usable.
                if (!isAdded()) return;
                try {
                    // An empty result array takes the same path as a false "success".
                    request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;

                    if(request_status){

                        JSONArray jsonArray = response.getJSONArray("result");

                        if (jsonArray.length() > 0) {

                            try{

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    OrderDetails orderDetails = new OrderDetails();

                                    orderDetails.setCustomer_id(jsonObject.getString("customer_id"));
                                    orderDetails.setEncode_customer_id(jsonObject.getString("encode_customer_id"));
                                    orderDetails.setEncode_id(jsonObject.getString("encode_id"));
                                    orderDetails.setMobile_number(jsonObject.getString("mobile_number"));
                                    orderDetails.setOrder_date(jsonObject.getString("order_date"));
                                    orderDetails.setOrder_id(jsonObject.getString("order_id"));
                                    orderDetails.setOrder_note(jsonObject.getString("order_note"));
                                    orderDetails.setOrder_status(jsonObject.getString("order_status"));
                                    orderDetails.setOrder_total(jsonObject.getString("order_total"));
                                    orderDetails.setOrderId(jsonObject.getString("OrderId"));
                                    orderDetails.setProduct_image(jsonObject.getString("product_image"));
                                    orderDetails.setWaybill_link(jsonObject.getString("waybill_link"));

                                    arrayList.add(orderDetails);

                                }

                                // Clears any empty-state message left from an earlier filter that
                                // had no rows.
                                txt_false_return.setText("");

                                // Fewer than 20 rows marks the last page. Exactly 20 rows leave
                                // paging on, so an empty page may follow, and that goes to the
                                // else branch.
                                if (jsonArray.length() < 20) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }

                                // Later pages notify the existing adapter at once and hide the
                                // footer progress view after a 3000 ms delay. The first page
                                // creates and attaches the adapter.
                                if (!limit.equals("0")) {

                                    adapter.notifyDataSetChanged();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);

                                        }
                                    }, 3000);


                                } else {

                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);

                                    // The adapter holds arrayList itself, which later pages append
                                    // to before calling notifyDataSetChanged.
                                    adapter = new RecyclerNewFragAdapter(getContext(),arrayList,"returnrequest");
                                    recycler_frag_return.setAdapter(adapter);

                                }

                            }catch (Exception e){

                            }

                        }
                    }else{
                        msg = response.getString("message");
                        loading = false;
                        // With no rows loaded, the server message is shown as the empty state.
                        // Otherwise the loaded rows stay, paging stops and only the footer
                        // progress view is hidden.
                        if(arrayList.size() == 0){
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                            txt_false_return.setText(msg);
                            // An adapter on the now empty list replaces the one still showing the
                            // previous filter's rows.
                            recycler_frag_return.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "returnrequest"));
                        }else{

                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);

                                }
                            }, 3000);

                        }
                    }

                } catch (JSONException exception) {
                    // Reached only when success, result or message can't be read, because errors
                    // inside the row loop are caught there.
                    msg = err_msg;
                    loading = false;
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                loading = false;
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                // Here limit is this request's offset string. The shadowed field is reached
                // through ReturnRequestOrderFragment.this.
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    ReturnRequestOrderFragment.this.limit -= 20;
                    // Reopens the gate the scroll listener closed, so scrolling to the end again
                    // retries. A failed first page leaves paging off.
                    loading = true;
                }
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        queue.add(objectRequest);


    }

    /**
     * Asks the server to export the month's orders with order_status 6. On success it opens the
     * returned file_link through an ACTION_VIEW intent.
     */
    public void generateExcelSheet(String month , String year) {

        url = baseUrl+"export_order.php?month="+month+"&year="+year+"&order_status=6";

        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {

                            request_status = response.getBoolean("success");

                            if (request_status) {

                                String excel_link = response.getString("file_link");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(excel_link));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                // A false success shows the server's message, and a missing key
                                // shows err_msg.
                                msg = response.getString("message");
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            msg = err_msg;
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        msg = err_msg;
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        queue.add(jsonObjectRequest);
    }
}
