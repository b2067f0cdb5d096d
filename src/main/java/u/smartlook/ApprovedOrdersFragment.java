/*
 * Shows a paged list of orders of type 2 for a chosen month and year, fetched from the server as
 * JSON, and can export that month as a file link opened in another app. onCreateView fills the
 * month and year spinners with today's date, wires the filter and export buttons, loads the first
 * page and adds a scroll listener that asks for later pages. The listener and getOrders share two
 * fields: limit, the row offset stepped by 20, and loading, which says whether another page may be
 * fetched. getOrders starts a new arrayList on offset "0" and appends to it otherwise. The
 * progress strip it shows and hides is a static view on ManageOrderActivity.
 */
package u.smartlook;

import android.annotation.SuppressLint;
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

public class ApprovedOrdersFragment extends Fragment {

    /**
     * The spinners hold two-digit month text and four-digit year text, and their selected items
     * are read again at every filter, export and page request.
     */
    Spinner months,years;
    Button btnExport,btnfilter;

    /**
     * baseUrl and err_msg are read from APIConfiguration once, when the fragment object is built.
     */
    APIConfiguration apiObject=new APIConfiguration();
    String baseUrl=apiObject.getBaseurl();
    /**
     * Holds the URL of the last request; getOrders and generateExcelSheet both overwrite it.
     */
    String url;

    /**
     * Last parsed success flag. In getOrders it is also false when the result array is empty.
     */
    Boolean request_status;
    Boolean validate=true;
    String msg;
    String err_msg=apiObject.getErrMsg();

    RecyclerView recycler_frag_approve;
    RecyclerNewFragAdapter adapter;
    /**
     * Rows loaded so far across pages. The adapter is built on this same list, so later pages only
     * need notifyDataSetChanged, while page zero swaps in a new list and a new adapter.
     */
    ArrayList<OrderDetails> arrayList;
    TextView txt_false_approve;
    String image_url;

    String currency_symbol = Currency.getInstance("INR").getSymbol();
    /**
     * limit is the offset of the last page asked for: 0, then 20, 40 and so on. loading is true
     * only after a full page arrived, and it gates the next scroll fetch.
     */
    int limit = 0;
    boolean loading=false;


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_approved_orders, container, false);

        months = view.findViewById(R.id.months);
        years = view.findViewById(R.id.years);
        btnExport= view.findViewById(R.id.btnExport);
        btnfilter = view.findViewById(R.id.btnfilter);
        recycler_frag_approve = view.findViewById(R.id.recycler_frag_approve);
        txt_false_approve = view.findViewById(R.id.txt_false_approve);

        // A grid with one column acts as a vertical list; the scroll listener reads its child and
        // item counts.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),1);

        recycler_frag_approve.setLayoutManager(layoutManager);

        String[] month_array = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
        // Calendar.MONTH counts from zero, so March gives 2 here and month becomes 3.
        int monthIndex = Calendar.getInstance().get(Calendar.MONTH);
        int month = monthIndex + 1;
        ArrayAdapter month_adapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item,month_array);

        month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(month_adapter);

        // Single-digit months are padded to match the spinner entries, so 3 selects "03", while 10
        // to 12 are used as they are.
        if(String.valueOf(month).length() == 2){
            months.setSelection(month_adapter.getPosition(month+""));
        }else {
            months.setSelection(month_adapter.getPosition("0"+month));
        }

        List<String> list = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The year list runs from 2005 to the current year, as plain digits in any locale, so the
        // entry matches the plain year+"" used for the selection below.
        for (double i = 2005;i<=year;i++) {
            list.add(String.valueOf((int) i));
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item,list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(dataAdapter);
        // The current year is always the last entry of the list built above.
        years.setSelection(dataAdapter.getPosition(year+""));
        try {
            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateExcelSheet(months.getSelectedItem().toString(), years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the offset makes getOrders start a fresh list, so filtered results
                    // replace the old rows.
                    limit = 0;
                    getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), "0");
                }
            });
            // The first load sends the month as a plain number such as 3, while the filter button
            // and paging send the spinner text such as 03.
            limit = 0;
            getOrders(month + "", year + "", "0");

        }catch (Exception e)
        {
        }

        recycler_frag_approve.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a load.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Loads when the last row is on screen. For example, with 20 rows, the
                            // first visible at 14 and 6 visible, 6 + 14 >= 20 holds. loading is
                            // cleared before the request, so further scroll events don't send a
                            // second request while this one is pending.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                loading = false;

                                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                                limit = limit + 20;
                                getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(limit));
                            }
                        }
                    }
                }
            }
        );

        return view;
    }

    /**
     * Sends the month, year and offset in the query string of a POST with no body. limit is the
     * offset as text, and "0" marks the first page.
     */
    public void getOrders(String month, String year, final String limit)
    {
        url = baseUrl + "get_orders.php?order_type=2"+"&month="+month+"&year="+year+"&limit="+limit;
        // A new Volley queue is created on every call, and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        if(limit.equals("0"))
            arrayList = new ArrayList<>();

        Log.e("ubm url",url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A late response is dropped once the fragment is detached, since its context and
                // views would no longer be usable.
                if (!isAdded()) return;
                try {
                    // An empty result array takes the same path as a false "success".
                    request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                    if(request_status)
                    {
                        OrderDetails orderNew;
                        JSONArray jsonArray = response.getJSONArray("result");
                        if(jsonArray.length()>0){

                            try {
                                // Each row is copied field by field with getString, which throws
                                // if a key is missing. The inner catch then skips the rest of this
                                // update, and rows added before the failure stay in arrayList.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonArrayResult = jsonArray.getJSONObject(i);
                                    orderNew = new OrderDetails();

                                    orderNew.setCustomer_id(jsonArrayResult.getString("customer_id"));
                                    orderNew.setEncode_customer_id(jsonArrayResult.getString("encode_customer_id"));
                                    orderNew.setEncode_id(jsonArrayResult.getString("encode_id"));
                                    orderNew.setMobile_number(jsonArrayResult.getString("mobile_number"));
                                    orderNew.setOrder_date(jsonArrayResult.getString("order_date"));
                                    orderNew.setOrder_id(jsonArrayResult.getString("order_id"));
                                    orderNew.setOrder_note(jsonArrayResult.getString("order_note"));
                                    orderNew.setOrder_status(jsonArrayResult.getString("order_status"));
                                    orderNew.setOrder_total(jsonArrayResult.getString("order_total"));
                                    orderNew.setOrderId(jsonArrayResult.getString("OrderId"));
                                    orderNew.setProduct_image(jsonArrayResult.getString("product_image"));
                                    orderNew.setWaybill_link(jsonArrayResult.getString("waybill_link"));
                                    arrayList.add(orderNew);
                                }
                                // Clears any earlier server message now that rows exist.
                                txt_false_approve.setText("");

                                // A full page of 20 means more rows may exist. With 35 orders,
                                // offset 0 returns 20 and loading becomes true; offset 20 returns
                                // 15 and loading becomes false, which ends paging.
                                if(jsonArray.length()<20) {
                                    loading=false;
                                }
                                else {
                                    loading = true;
                                }
                                if (!limit.equals("0")) {
                                    // For later pages the new rows appear at once; the spinner
                                    // only hides after a fixed 3-second delay.
                                    adapter.notifyDataSetChanged();
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                } else {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    adapter = new RecyclerNewFragAdapter(getContext(), arrayList, "approved");
                                    recycler_frag_approve.setAdapter(adapter);
                                }
                            }catch (Exception e)
                            {

                            }

                        }
                    }else
                    {
                        // A false "success" or no rows shows the server message in place of the
                        // list only when nothing is loaded yet; otherwise the rows already shown
                        // stay visible and paging stops.
                        msg=response.getString("message");
                        loading=false;
                        if (arrayList.size() == 0) {
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                            txt_false_approve.setText(msg);
                            recycler_frag_approve.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "approved"));
                        } else {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                }catch (JSONException e)
                {
                    // Malformed JSON shows the generic error text and stops paging.
                    msg=err_msg;
                    loading=false;
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignored after detach, like the success path.
                if (!isAdded()) return;

                msg=err_msg;
                loading=false;
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    ApprovedOrdersFragment.this.limit -= 20;
                    // For example, a failed request at offset 40 sets limit back to 20 and loading
                    // to true, so the next qualifying scroll adds 20 and asks for 40 again.
                    loading = true;
                }
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the server to export orders with status 2 for the selected month and year. On success,
     * the returned file_link is handed to ACTION_VIEW, so whichever app handles that URI opens it.
     * Otherwise the server message or err_msg is shown as a toast.
     */
    public void generateExcelSheet(String month, String year)
    {
        url=baseUrl+"export_order.php?month="+month+"&year="+year+"&order_status=2";

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Like getOrders, each export uses its own queue, which stops after its one request
        // finishes.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if(request_status)
                    {
                        String file_link=response.getString("file_link");
                        Intent viewIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(file_link));
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(viewIntent);
                    }else {
                        // A false success shows the server's message and starts nothing.
                        msg=response.getString("message");
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e)
                {
                    msg=err_msg;
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                msg=err_msg;
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}
