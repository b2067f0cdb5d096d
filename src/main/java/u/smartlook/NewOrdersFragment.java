/*
 * Shows one month's new orders (order_type=1) in a single-column list, with month and year
 * spinners, a filter button and an export button. getOrders posts to get_orders.php with a month,
 * a year and a row offset. Offset "0" starts a fresh list and adapter, while larger offsets append
 * to the same list and refresh the existing adapter. Scrolling to the end requests the next 20
 * rows whenever the loading flag allows it. Each response updates that flag, the progress view
 * held statically by ManageOrderActivity, and the empty-state text. generateExcelSheet asks
 * export_order.php for a file link for the selected month and opens it with ACTION_VIEW.
 */
package u.smartlook;

import android.app.Dialog;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class NewOrdersFragment extends Fragment
{
    Button btnExport,btnfilter;
    RecyclerView recycler_frag_new;
    /**
     * Replaced on every offset-"0" request and appended to for later pages; the adapter holds this
     * same list.
     */
    ArrayList<OrderDetails> arrayList;
    RecyclerNewFragAdapter adapter;
    Boolean validate = true,request_status;
    String msg, url, image_url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl =apiObject.getBaseurl();
    String err_msg = apiObject.getErrMsg();
    private SwipeRefreshLayout swipeView;
    Spinner months,years;

    Dialog d;
    TextView txt_false;
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    /**
     * Offset of the most recently requested page, stepped in units of 20.
     */
    int limit = 0;
    /**
     * True only when the last page came back full and no next-page request is pending; the scroll
     * listener needs it true before it fetches more.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_new_orders, container, false);

        months = view.findViewById(R.id.months);
        years = view.findViewById(R.id.years);
        btnExport=view.findViewById(R.id.btnExport);
        btnfilter=view.findViewById(R.id.btnfilter);
        recycler_frag_new = view.findViewById(R.id.recycler_frag_new);
        txt_false =view.findViewById(R.id.txt_false);
        final GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(),1);
        recycler_frag_new.setLayoutManager(linearLayoutManager);

        d = new Dialog(getContext());
        d.setContentView(R.layout.dialog_add_note);

        final String[] monthsList = {"01","02","03","04","05","06","07","08","09","10","11","12"};

        // Calendar.MONTH counts from zero, so March gives 2 + 1 = 3.
        int month = Calendar.getInstance().get(Calendar.MONTH)+1;
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, monthsList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );
        months.setAdapter(monthAdapter);
        // Spinner entries are zero-padded, so 3 is looked up as "03" (position 2), while 11 is
        // looked up as "11" unchanged.
        if (String.valueOf(month).length()==2)
        {
            int pos=monthAdapter.getPosition(""+month);
            months.setSelection(pos);
        }
        else
        {
            int pos=monthAdapter.getPosition("0"+month);
            months.setSelection(pos);
        }

        List<String> yearsList = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Plain digits in any locale, such as "2024", matching the plain year used for selection.
        for(double i=2005;i<=year;i++)
        {
            // Without the cast, String.valueOf on a double would give "2024.0", which getPosition
            // could not match.
            yearsList.add(String.valueOf((int) i));
        }

        ArrayAdapter<String> yearAdapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,yearsList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );
        years.setAdapter(yearAdapter);
        // The current year is the list's last entry, because the loop stops there.
        int position = yearAdapter.getPosition(""+year);
        years.setSelection(position);

        // Any exception thrown while wiring the buttons or starting the first load is swallowed
        // here.
        try
        {
            btnExport.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    generateExcelSheet(months.getSelectedItem().toString(),years.getSelectedItem().toString());
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resetting the offset makes the response build a new list instead of
                    // appending to the previous filter's rows.
                    limit=0;
                    getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),"0");
                }
            });

            limit=0;
            // The first load sends the month unpadded, for example "3", while the filter button
            // sends the spinner's "03".
            getOrders(""+month,""+year ,"0");
        }
        catch (Exception e)
        {
        }

        recycler_frag_new.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls can trigger a fetch; upward or horizontal movement is
                // ignored.
                if(dy > 0) //check for scroll down
                {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // End of list: with 5 children visible and the first at position 15, 5 +
                        // 15 >= 20 total fires for a 20-row list.
                        if ( (visibleItemCount + pastVisibleItems) >= totalItemCount)
                        {
                            // Cleared before requesting so the further scroll events that follow
                            // cannot request the same page again; the response sets it back.
                            loading = false;

                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            // Offsets advance 0, 20, 40, and so on; a failed request steps back by
                            // 20 in the error handler.
                            limit = limit+20;
                            getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),String.valueOf(limit));
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * The month, year and limit strings are put into the query string as given, without encoding,
     * and the POST carries no body.
     */
    public void getOrders(String component_month,String component_year,final String limit)
    {
        //POST request

        url = baseUrl + "get_orders.php?order_type=1&month="+component_month+"&year="+component_year+"&limit="+limit;

        // A new queue is made for each call and stopped by the listener below once its request
        // finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // Only the exact string "0" starts a new list; any other offset appends to the current
        // one.
        if (limit.equals("0"))
        {
            arrayList = new ArrayList<>();
        }

        Log.e("ubm url",url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // A response that arrives after the fragment is detached is dropped, since
                        // getContext() and the views would no longer be usable.
                        if (!isAdded()) return;
                        try
                        {
                            // An empty result array takes the same path as a false "success".
                            request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                            if (request_status)
                            {
                                JSONArray data = response.getJSONArray("result");
                                if (data.length() > 0)
                                {
                                    try {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.getJSONObject(i);

                                            OrderDetails details = new OrderDetails();
                                            // A missing key makes getString throw, and the inner
                                            // catch then ends the page quietly: rows already
                                            // appended stay, but the adapter refresh and the
                                            // loading update are skipped.
                                            details.setCustomer_id(object.getString("customer_id"));
                                            details.setEncode_customer_id(object.getString("encode_customer_id"));
                                            details.setEncode_id(object.getString("encode_id"));
                                            details.setMobile_number(object.getString("mobile_number"));
                                            details.setOrder_date(object.getString("order_date"));
                                            details.setOrder_id(object.getString("order_id"));
                                            details.setOrder_note(object.getString("order_note"));
                                            details.setOrder_status(object.getString("order_status"));
                                            details.setOrder_total(object.getString("order_total"));
                                            details.setOrderId(object.getString("OrderId"));
                                            details.setProduct_image(object.getString("product_image"));
                                            details.setWaybill_link(object.getString("waybill_link"));
                                            arrayList.add(details);
                                        }
                                        txt_false.setText("");
                                        // A short page ends paging; for example, 13 rows sets
                                        // loading false. Exactly 20 rows keeps it true, so one
                                        // more request is made and comes back empty.
                                        if (data.length()<20)
                                        {
                                            loading=false;
                                        }
                                        else
                                        {
                                            loading = true;
                                        }
                                        // Later pages notify the existing adapter at once and
                                        // hide the spinner after a 3-second delay. The first page
                                        // builds a new adapter, which is required because
                                        // arrayList was replaced.
                                        if (!limit.equals("0"))
                                        {
                                            adapter.notifyDataSetChanged();
                                            new Handler().postDelayed(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                                }
                                            }, 3000);
                                        } else
                                        {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                            adapter = new RecyclerNewFragAdapter(getContext(), arrayList, "new");
                                            recycler_frag_new.setAdapter(adapter);
                                        }
                                    } catch (Exception e) {
                                    }
                                }


                            }
                            else
                            {
                                // A successful response with an empty result also reaches here, so
                                // it must carry "message", or the JSONException branch below runs.
                                msg = response.getString("message");
                                loading = false;
                                // With no rows yet, the server message is shown in place of the
                                // list; otherwise the rows already shown are kept, paging stops and
                                // only the spinner hides.
                                if (arrayList.size()==0)
                                {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    txt_false.setText(msg);
                                    recycler_frag_new.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "new"));
                                }
                                else
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }

                            }
                        } catch (JSONException e)
                        {
                            // Parse failures show the generic error text and do not hide the
                            // progress view.
                            msg=err_msg;
                            loading = false;
                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Same detached-fragment guard as in the success listener.
                if (!isAdded()) return;
                msg=err_msg;
                loading = false;
                // For offset "0", a failure leaves the previous list and adapter in place.
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    NewOrdersFragment.this.limit -= 20;
                    loading = true;
                }
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);


    }

    /**
     * The spinner values arrive zero-padded, and order_status=1 is sent as a fixed value.
     */
    public void generateExcelSheet(String component_month,String component_year)
    {

        //POST request

        url = baseUrl + "export_order.php?month=" + component_month + "&year=" + component_year + "&order_status=1";

        // As in getOrders, each export call uses its own queue, stopped once the request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (!isAdded()) return;
                        try
                        {
                            // On success the response must also hold "file_link"; without it the
                            // JSONException branch shows the generic message.
                            request_status = response.getBoolean("success");
                            if(request_status)
                            {

                                // Open the exported file link in an external viewer.
                                String link = response.getString("file_link");
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                            else
                            {
                                // On failure, the server's own "message" text is shown to the
                                // user.
                                msg = response.getString("message");
                                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            msg=err_msg;
                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network or HTTP errors show only the generic message from APIConfiguration.
                if (!isAdded()) return;
                msg=err_msg;
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);


    }
}
