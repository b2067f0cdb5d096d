/*
 * Shows a month's orders for the status set 8,9,10,5 in a one-column list, fetched page by page
 * from get_orders.php, and can export the same selection through export_order.php. onCreateView
 * fills the month and year spinners, wires the filter and export buttons, loads offset 0 for the
 * current month and adds a scroll listener that asks for the next page of 20. getOrders shares
 * arrayList, adapter, limit and loading with that listener: offset "0" starts a new list and
 * adapter, and any other offset appends to the list already shown. Progress is shown and hidden
 * through ManageOrderActivity's static linear_endless_progress_manage_order view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class UncompletedOrdersFragment extends Fragment
{
    Spinner months,years;
    /**
     * Rows behind the list. An offset-0 request replaces it, and later pages add to the same
     * object, which the adapter already holds, so a refresh shows them.
     */
    ArrayList<OrderDetails> arrayList;
    RecyclerView recycler_frag_new;
    TextView txt_false;
    /**
     * Created only when an offset-0 page returns rows; later pages call notifyDataSetChanged on
     * it, so appending relies on a first page having set it.
     */
    RecyclerNewFragAdapter adapter;
    Button btnExport,btnfilter;
    /**
     * Shared by both request methods and overwritten on each call or response.
     */
    String url,msg,image_url;
    Boolean request_status;
    APIConfiguration apiObject=new APIConfiguration();
    String baseUrl=apiObject.getBaseurl();
    Boolean validate=true;
    String err_msg=apiObject.getErrMsg();
    String currency_symbol= Currency.getInstance("INR").getSymbol();
    /**
     * Offset of the last requested page. It grows by 20 per extra page and is reset to 0 by the
     * first load and by the filter button.
     */
    int limit=0;
    /**
     * Set true only when a page came back with 20 or more rows, or when a later page failed. The
     * scroll listener clears it before it sends a request, so one scroll burst sends at most one
     * request.
     */
    boolean loading=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_uncompleted_orders,container,false);
        months=view.findViewById(R.id.months);
        years=view.findViewById(R.id.years);
        btnExport=view.findViewById(R.id.btnExport);
        btnfilter=view.findViewById(R.id.btnfilter);

        recycler_frag_new=view.findViewById(R.id.recycler_frag_uncomplete);
        txt_false=view.findViewById(R.id.txt_false_uncomplete);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_frag_new.setLayoutManager(layoutManager);


        //populate months(01 for JAN  and 12 for DEC)
        String[] month = { "01","02","03","04","05","06","07","08","09","10","11","12"};
        // Calendar months count from 0, so +1 gives 1 to 12; in March mm is 3.
        int mm = Calendar.getInstance().get(Calendar.MONTH)+1;

        final ArrayAdapter adapter_month = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, month);
        adapter_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(adapter_month);
        // Pads single-digit months to match the spinner entries: 3 selects "03", while 11 selects
        // "11" as it is.
        if(String.valueOf(mm).length()==2)
        {
            months.setSelection(adapter_month.getPosition(""+mm));
        }
        else
        {
            months.setSelection(adapter_month.getPosition("0"+mm));
        }

        //populate years from start year(2005) to current year
        List<String> list = new ArrayList<String>();
        // The year list runs from 2005 to the current year inclusive; in 2024 that gives 20
        // entries.
        int sy = 2005;
        int cy = Calendar.getInstance().get(Calendar.YEAR);

        for (double y = sy; y <= cy; y++)
        {
            // Plain digits in any locale, such as "2005".
            list.add(String.valueOf((int) y)); // add all years to list
        }

        ArrayAdapter adapter_years= new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list);

        adapter_years.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(adapter_years);
        // Matches because the year list holds plain digits, so "2024" is found as written.
        years.setSelection(adapter_years.getPosition(""+cy));




        // The buttons send the spinner text, so their month is always two digits; the first load
        // below sends mm unpadded, such as "3" for March.
        try{
            btnExport.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Exports whatever month and year the spinners show at the moment of the
                    // click, not the last filtered ones.
                    generateExcelSheet(months.getSelectedItem().toString(),years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reset before the request so that paging for the new filter starts at 0 and
                    // later scrolls count from there.
                    limit=0;
                    getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),"0");
                }
            });

            // get uncompleted orders of the current month
            limit=0;
            getOrders(""+mm,""+cy,"0");
        }
        catch (Exception e){}



        //if scrolled to bottom then append orders
        recycler_frag_new.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end, so upward and zero moves are skipped.
                if(dy>0)
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if(loading)
                    {
                        // The end is reached when the first visible index plus the visible count
                        // covers every item; for example, 18 + 2 >= 20.
                        if((visibleItemCount+pastVisibleItems)>= totalItemCount)
                        {
                            // Cleared first so that further scroll events ignore the end until a
                            // response sets the flag again.
                            loading=false;
                            // Shown here for the appended page; the response handlers below hide
                            // it.
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            //fetch more orders
                            limit+=20;
                            getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),String.valueOf(limit));
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Requests one page of orders for the given month, year and string offset and merges it into
     * the list. Each call builds its own RequestQueue, which stops itself after its one request
     * finishes. Both listeners return early once the fragment is no longer added, so late
     * responses leave its fields and views untouched.
     */
    public void getOrders(String month,String year,String limit)
    {
        // The offset is sent as given; the second page of March 2024 asks for
        // month=03&year=2024&limit=20.
        url= baseUrl+"get_orders.php?multi_status=8,9,10,5&month="+month+"&year="+year+"&limit="+limit;

        RequestQueue queue= Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        // For offset 0 the list is replaced before the request, while the old adapter keeps
        // showing the previous list until a new adapter is set in the response.
        if (limit.equals("0"))
        {
            arrayList = new ArrayList<>();
        }
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try{
                        // An empty result array takes the same path as a false "success".
                        request_status=response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                        if (request_status)
                        {
                            JSONArray array=response.getJSONArray("result");
                            if(array.length()>0)
                            {
                                try{
                                    // Every result object must carry all twelve keys read below;
                                    // getString throws on a missing one, and the catch below then
                                    // ends the page, keeping the rows added so far.
                                    for(int r=0;r<array.length();r++)
                                    {
                                        JSONObject jsonObject=array.getJSONObject(r);
                                        OrderDetails newFragObject=new OrderDetails();
                                        newFragObject.setCustomer_id(jsonObject.getString("customer_id"));
                                        newFragObject.setEncode_customer_id(jsonObject.getString("encode_customer_id"));
                                        newFragObject.setEncode_id(jsonObject.getString("encode_id"));
                                        newFragObject.setMobile_number(jsonObject.getString("mobile_number"));
                                        newFragObject.setOrder_date(jsonObject.getString("order_date"));
                                        newFragObject.setOrder_id(jsonObject.getString("order_id"));
                                        newFragObject.setOrder_note(jsonObject.getString("order_note"));
                                        newFragObject.setOrder_status(jsonObject.getString("order_status"));
                                        newFragObject.setOrder_total(jsonObject.getString("order_total"));
                                        newFragObject.setOrderId(jsonObject.getString("OrderId"));
                                        newFragObject.setProduct_image(jsonObject.getString("product_image"));
                                        newFragObject.setWaybill_link(jsonObject.getString("waybill_link"));
                                        arrayList.add(newFragObject);
                                    }

                                    //set text to empty
                                    txt_false.setText("");
                                    //set loading status according to orders count
                                    if (array.length()<20)
                                    {
                                        loading=false;
                                    }
                                    else
                                    {
                                        loading=true;
                                    }
                                    //show appended orders at once, hide progress after 3 sec
                                    if (!limit.equals("0"))
                                    {
                                        // A later page went into the list the adapter already
                                        // holds, so a refresh is enough and the scroll position
                                        // stays.
                                        adapter.notifyDataSetChanged();
                                        Handler handler=new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                            }
                                        },3000);
                                    }
                                    else
                                    {
                                        ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        // A first page gets a new adapter over the new arrayList,
                                        // and later pages append to that list.
                                        adapter=new RecyclerNewFragAdapter(getContext(),arrayList,"uncompleted");
                                        recycler_frag_new.setAdapter(adapter);
                                    }
                                }
                                catch (Exception e){}
                            }
                        }
                        else
                        {
                            // Reached when success is false or the result is empty. The server
                            // message is read and paging stops.
                            msg=response.getString("message");
                            //set loading false
                            loading=false;
                            //stop progress
                            if (arrayList.size()==0)
                            {
                                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                txt_false.setText(msg);
                                recycler_frag_new.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "uncompleted"));
                            }
                            //delay for 3 sec
                            else
                            {
                                Handler handler=new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    }
                                },3000);
                            }
                        }
                }
                catch (JSONException e)
                {
                    // Malformed JSON or a missing key, including message, ends here. Paging stops
                    // and the configured error text is toasted.
                    msg=err_msg;
                    //set loading false
                    loading=false;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg=err_msg;
                //set loading false
                loading=false;
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    UncompletedOrdersFragment.this.limit -= 20;
                    // Re-arms paging so the same offset is retried. After a failed offset 40,
                    // limit drops to 20, and the next scroll to the end adds 20 back to 40.
                    loading = true;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }


    /**
     * Asks export_order.php for the given month and year with the same status set as the list. On
     * success it opens the returned file_link with ACTION_VIEW; otherwise it toasts the server
     * message, or the configured error text on a bad response or network failure.
     */
    public void generateExcelSheet(String month,String year)
    {
        url= baseUrl+"export_order.php?month="+month+"&year="+year+"&multi_status=8,9,10,5";
        RequestQueue queue= Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try{
                    request_status=response.getBoolean("success");
                    if (request_status)
                    {
                        String file_link=response.getString("file_link");

                        // open the exported file link in an app that handles it
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(file_link));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    else
                    {
                        msg=response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    msg=err_msg;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg=err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

}
