/*
 * Lists the orders the server returns for order_type 10 in a chosen month and year, twenty at a
 * time, and can ask the server to export that month as a file to open. onCreateView sets the month
 * and year spinners to today's month and year, wires the filter and export buttons, and loads the
 * first page. A scroll listener then asks for more pages. getOrders and the scroll listener share
 * the limit offset, the loading flag and arrayList: a full page of 20 rows sets loading, so the
 * next scroll to the end fetches limit + 20, while a shorter page, a server refusal or an error
 * clears it. The progress row shown while paging is a static view of ManageOrderActivity, which
 * this class shows and hides.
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

public class DispatchedOrdersFragment extends Fragment {

    Spinner months,years;
    Button btnExport,btnfilter;
    /**
     * Recycler adapter over arrayList. It is created only when a first page (limit "0") arrives,
     * and later pages call notifyDataSetChanged on it.
     */
    RecyclerNewFragAdapter adapter;

    /**
     * Rows shown in the list. A getOrders call with "0" replaces this with a new empty list, and
     * later pages are appended to it.
     */
    ArrayList<OrderDetails> arrayList;
    /**
     * Shows the server's message when no rows are loaded, and is cleared once a page with rows
     * arrives.
     */
    TextView txt_false_dispatch;
    RecyclerView recycler_frag_dispatch;

    String msg,image_url;
    Boolean request_status;
    String url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl() ;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    /**
     * Offset of the last page requested, stepped by 20 (0, 20, 40, ...). The filter button resets
     * it to 0, and a failed later page steps it back.
     */
    int limit = 0;
    /**
     * True only after a full page of 20 rows, which lets the scroll listener ask for the next
     * page. It is cleared before that request is sent, so repeated scroll events send it once.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dispatched_orders, container, false);

        months = view.findViewById(R.id.months);
        years = view.findViewById(R.id.years);
        btnExport = view.findViewById(R.id.btnExport);
        btnfilter = view.findViewById(R.id.btnfilter);
        recycler_frag_dispatch = view.findViewById(R.id.recycler_frag_dispatch);
        txt_false_dispatch = view.findViewById(R.id.txt_false_dispatch);

        // A single column makes the grid work as a vertical list, and the scroll listener reads
        // its counts.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_frag_dispatch.setLayoutManager(layoutManager);

        String[] arrayMonth = new String[]{
                "01", "02", "03", "04", "05", "06",
                "07", "08", "09", "10", "11", "12"
        };

        // Calendar months are zero-based, so adding 1 gives 1 to 12, for example 3 in March.
        int getMonth = Calendar.getInstance().get(Calendar.MONTH)+1;

        ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,arrayMonth);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(adapter);
        // The spinner holds two-digit text, so a one-digit month is padded before the lookup: 3
        // becomes "03" and is found at position 2, while 11 is looked up as is.
        if(String.valueOf(getMonth).length() == 2){
            int spinnerPosition = adapter.getPosition(getMonth+"");
            months.setSelection(spinnerPosition);
        }else{
            int spinnerPosition = adapter.getPosition("0"+getMonth);
            months.setSelection(spinnerPosition);
        }

        // Years from 2005 to the current year inclusive, oldest first; in 2024 that is 20 entries
        // with 2024 last.
        List<String> years_list = new ArrayList<String>();
        int getYear = Calendar.getInstance().get(Calendar.YEAR);
        for(double i = 2005;i<=getYear;i++){
            // Plain digits in any locale, such as "2024", which the lookup on the selected year
            // needs.
            years_list.add(String.valueOf((int) i));
        }
        ArrayAdapter adapter1 = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,years_list);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(adapter1);
        int yearPosition = adapter1.getPosition(getYear+"");
        years.setSelection(yearPosition);

        // Any exception while wiring the buttons or making the first request is swallowed, so the
        // view is still returned.
        try{
            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateExcelSheet(months.getSelectedItem().toString(),years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the offset makes a new filter start from the first page, and
                    // passing "0" makes getOrders start a fresh arrayList.
                    limit = 0;
                    getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),""+0);
                }
            });
            limit = 0;
            getOrders(getMonth+"",getYear+"",""+0);
        }catch(Exception e){

        }
        // Load the next page of 20 orders when scrolled to the end of the list
        recycler_frag_dispatch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end of the list.
                if(dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // True when the last row is on screen. For example, with 20 rows, the
                        // first visible row at position 14 and 6 rows showing, 14 + 6 = 20 reaches
                        // the total.
                        if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                            loading = false;
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(limit));
                        }
                    }
                }

            }
        });
        return view;
    }


    /**
     * Requests one page of orders for month and year, starting at offset limit_string; "0" starts
     * a new list and any other value appends to it. The reply is handled later in the listeners
     * below, which update arrayList, adapter, loading and the progress row.
     */
    public void getOrders(String month,String year,String limit_string){
        // All parameters go in the query string, and the POST carries no body.
        url = baseUrl+"get_orders.php?order_type=10&month="+month+"&year="+year+"&limit="+limit_string;
        // A new Volley queue is created on every call, and stopped once its request is done.
        final RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        // Only a first-page call drops the old rows; later pages keep adding to the list the
        // adapter already holds.
        if(limit_string.equals("0")){
            arrayList = new ArrayList<OrderDetails>();
        }
        Log.e("ubm url",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that arrives after the fragment is detached is dropped, since
                        // getContext would then return null and the views no longer belong to a
                        // live screen.
                        if (!isAdded()) return;
                        try {
                            // An empty result array takes the same path as a false "success".
                            request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                            if (request_status) {
                                JSONArray result_array = response.getJSONArray("result");
                                if (result_array.length() > 0) {
                                    // Any exception from reading a row or updating the views ends
                                    // this block and is ignored, keeping the rows added before it.
                                    try {
                                        for (int i = 0; i < result_array.length(); i++) {
                                            JSONObject object = result_array.getJSONObject(i);
                                            OrderDetails orders_det = new OrderDetails();
                                            orders_det.setCustomer_id(object.getString("customer_id"));
                                            orders_det.setEncode_customer_id(object.getString("encode_customer_id"));
                                            orders_det.setEncode_id(object.getString("encode_id"));
                                            orders_det.setMobile_number(object.getString("mobile_number"));
                                            orders_det.setOrder_date(object.getString("order_date"));
                                            orders_det.setOrder_id(object.getString("order_id"));
                                            orders_det.setOrder_note(object.getString("order_note"));
                                            orders_det.setOrder_status(object.getString("order_status"));
                                            orders_det.setOrder_total(object.getString("order_total"));
                                            orders_det.setOrderId(object.getString("OrderId"));
                                            orders_det.setProduct_image(object.getString("product_image"));
                                            orders_det.setWaybill_link(object.getString("waybill_link"));
                                            arrayList.add(orders_det);
                                        }
                                        txt_false_dispatch.setText("");
                                        // A short page means the server has no more rows. For
                                        // example, 20 rows set loading so scrolling asks for more,
                                        // while 7 rows stop paging.
                                        if(result_array.length() < 20){
                                            loading = false;
                                        }else{
                                            loading = true;
                                        }
                                        if(!(limit_string.equals("0"))){
                                            // Appended pages reuse the existing adapter and are
                                            // redrawn at once, while the progress row stays
                                            // visible for a fixed 3000 ms.
                                            adapter.notifyDataSetChanged();
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);

                                                }
                                            }, 3000);
                                        }else{
                                            // A first page hides the progress row at once and
                                            // builds a new adapter over the fresh arrayList,
                                            // replacing any adapter left from an earlier filter.
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                            adapter = new RecyclerNewFragAdapter(getContext(),arrayList,"dispatched");
                                            recycler_frag_dispatch.setAdapter(adapter);
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                msg = response.getString("message");
                                loading = false;
                                // The server's message (also for no rows) replaces the list only
                                // when nothing is loaded, so a failed or empty later page keeps the
                                // rows already shown and stops paging.
                                if(arrayList.size() == 0){
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    txt_false_dispatch.setText(msg);
                                    // arrayList was replaced by a new list, so only a new adapter
                                    // over it takes an earlier filter's rows off the screen.
                                    recycler_frag_dispatch.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "dispatched"));
                                }
                                else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows the generic message from APIConfiguration and
                            // stops paging.
                            msg = err_msg;
                            loading = false;
                            Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same guard for a detached fragment as in the success listener.
                        if (!isAdded()) return;
                        msg = err_msg;
                        loading = false;
                        ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                        // For example, a failed request at offset 40 sets limit back to 20 and
                        // sets loading again, so the next scroll to the end adds 20 and asks for
                        // 40 again. A failed first page changes neither value.
                        if (!limit_string.equals("0")) {
                            // A later page that failed steps the offset back, so the next scroll asks for it again.
                            DispatchedOrdersFragment.this.limit -= 20;
                            loading = true;
                        }
                        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
        );
        queue.add(jsonObjectRequest);
    }



    /**
     * Asks the server to export the month's orders with order_status 10. If the reply reports
     * success, its file_link is opened with whatever app handles ACTION_VIEW for that URI; a
     * refusal or failure only shows a toast.
     */
    public void generateExcelSheet(String month,String year){
        url = baseUrl+"export_order.php?month="+month+"&year="+year+"&order_status=10";
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Dropped once the fragment is detached, since Fragment.startActivity and
                        // getContext both need an attached fragment.
                        if (!isAdded()) return;
                        try{
                            request_status = response.getBoolean("success");
                            if(request_status)
                            {
                                String file_link = response.getString("file_link");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(file_link));
                                // FLAG_ACTIVITY_NEW_TASK asks for the viewer to start in a task of
                                // its own.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else{
                                msg = response.getString("message");
                                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e){
                            // A reply that lacks success, file_link or message falls back to the
                            // generic message.
                            msg = err_msg;
                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        }
                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded()) return;
                        msg = err_msg;
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }
                }
        );
        queue.add(jsonObjectRequest);
    }

}
