/*
 * Lists one month's exchange orders from the server page by page and lets the user export that
 * month as a spreadsheet link. onCreateView fills the month and year spinners, selects the current
 * date and loads the first page. The filter button reloads from offset 0, and scrolling to the end
 * asks for the next 20 rows. getOrders and the scroll listener share limit, loading and arrayList:
 * each reply decides whether another page may be requested, and offset 0 starts a fresh list and
 * adapter. generateExcelSheet asks the server for an export file and opens the returned link with
 * ACTION_VIEW.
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

public class ExchangeOrderFragment extends Fragment {

    Spinner months,years;
    Button btnExport,btnfilter;
    /**
     * url holds the last request address built by getOrders or generateExcelSheet; msg holds the
     * last message shown to the user.
     */
    String url, msg, image_url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * request_status is overwritten by every reply before it is tested.
     */
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    private SwipeRefreshLayout swipeView;

    RecyclerView recycler_frag_new;
    ArrayList<OrderDetails> arrayList;
    RecyclerNewFragAdapter adapter;
    TextView txt_false;
    /**
     * Offset of the page sent to the server, in steps of 20; the filter button and the first load
     * reset it to 0.
     */
    int limit = 0;
    /**
     * True only after a full page of 20 rows, meaning another page may exist; the scroll listener
     * clears it before asking, so one scroll triggers one request.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_exchange_order, container, false);
        months = v.findViewById(R.id.months);
        years = v.findViewById(R.id.years);
        btnExport = v.findViewById(R.id.btnExport);
        btnfilter = v.findViewById(R.id.btnfilter);
        recycler_frag_new = v.findViewById(R.id.recycler_frag_exchange);
        txt_false = v.findViewById(R.id.txt_false_exchange);

        // A grid with one span acts as a single-column list; it is final so the scroll listener
        // can read its positions.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recycler_frag_new.setLayoutManager(layoutManager);

        String[] monthvalue = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, e.g. March is 2 + 1 = 3.
        int current_month = now.get(Calendar.MONTH) + 1;

        ArrayAdapter<String> month_dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, monthvalue);
        month_dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(month_dataAdapter);
        // Spinner entries are two digits, so one digit is padded to match: 3 becomes "03", while
        // 11 stays "11".
        if (String.valueOf(current_month).length() == 2)
            months.setSelection(month_dataAdapter.getPosition("" + current_month));
        else
            months.setSelection(month_dataAdapter.getPosition("0" + current_month));

        double year_value;
        List<String> year_set;
        Calendar now_year = Calendar.getInstance();
        int current_year = now_year.get(Calendar.YEAR);

        // The year spinner lists every year from 2005 up to and including the current one, oldest
        // first.
        year_value = 2005.0;
        year_set = new ArrayList<>();
        while (year_value <= current_year) {
            // Plain digits like "2005" in any locale, that match the spinner lookup below.
            year_set.add(String.valueOf((int) year_value));
            year_value++;
        }

        final ArrayAdapter<String> year_dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, year_set);
        year_dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(year_dataAdapter);
        // The current year is the last entry, so it is selected by its plain-digit text.
        years.setSelection(year_dataAdapter.getPosition("" + current_year));

        try {
            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Export uses whatever the spinners show now, which may differ from the month
                    // last loaded.
                    generateExcelSheet(months.getSelectedItem().toString(), years.getSelectedItem().toString());
                }
            });
            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offset 0 makes getOrders start a new list instead of appending to the old
                    // one.
                    limit = 0;
                    getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), "" + limit);
                }
            });

            limit=0;
            // The first load sends the month without padding, e.g. "3", while later filter and
            // scroll requests send the spinner text "03".
            getOrders("" + current_month, "" + current_year, "" + limit);
        } catch (Exception e) {
        }

        recycler_frag_new.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end-of-list test needs the first visible position plus the visible count to
                // reach the item count, e.g. 14 + 6 = 20 with 20 items, which moves the offset to
                // 20.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot send the
                            // same page again; getOrders sets it again from the reply.
                            loading = false;
                            // The progress view lives on ManageOrderActivity and is hidden again
                            // by the reply or error callbacks in getOrders.
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(limit));
                        }
                    }
                }
            }
        });
        return v;
    }

    public void getOrders(final String month, final String year, final String limit) {
        // The parameters go in the query string; the POST body is null.
        url = baseUrl + "get_orders.php?order_type=11" + "&month=" + month + "&year=" + year + "&limit=" + limit;
        // Each call creates a new Volley queue, stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // The limit parameter shadows the field here; only the text "0" starts a new list, and any
        // other offset appends to the existing one.
        if(limit.equals("0")) {
            arrayList = new ArrayList<>();
        }
        Log.e("ubm url",url);
        JsonObjectRequest get_orders = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies can arrive after the fragment is detached, when its context and views
                // are no longer usable.
                if (!isAdded()) return;
                try {
                    // An empty result array takes the same path as a false "success".
                    request_status = response.getBoolean("success") && response.getJSONArray("result").length() > 0;
                    if (request_status) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        if(jsonArray.length()>0) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonResponse = jsonArray.getJSONObject(i);
                                    OrderDetails details = new OrderDetails();
                                    // Every key must be present; a missing one throws inside the
                                    // inner try, which stops the loop, keeps the rows added so far
                                    // and skips the adapter update.
                                    details.setCustomer_id(jsonResponse.getString("customer_id"));
                                    details.setEncode_customer_id(jsonResponse.getString("encode_customer_id"));
                                    details.setEncode_id(jsonResponse.getString("encode_id"));
                                    details.setMobile_number(jsonResponse.getString("mobile_number"));
                                    details.setOrder_date(jsonResponse.getString("order_date"));
                                    details.setOrder_id(jsonResponse.getString("order_id"));
                                    details.setOrder_note(jsonResponse.getString("order_note"));
                                    details.setOrder_status(jsonResponse.getString("order_status"));
                                    details.setOrder_total(jsonResponse.getString("order_total"));
                                    details.setOrderId(jsonResponse.getString("OrderId"));
                                    details.setProduct_image(jsonResponse.getString("product_image"));
                                    details.setWaybill_link(jsonResponse.getString("waybill_link"));
                                    arrayList.add(details);
                                }
                                txt_false.setText("");
                                // A page under 20 rows is taken as the last one, e.g. 7 rows stop
                                // paging, while exactly 20 allow the next scroll request.
                                if (jsonArray.length() < 20) {
                                    loading = false;
                                } else {
                                    loading = true;
                                }
                                // Appended pages are shown at once; the progress view hides after
                                // a fixed 3 second delay.
                                if (!limit.equals("0")) {
                                    // This relies on the adapter from the first page wrapping this
                                    // same arrayList object, so it sees the appended rows.
                                    adapter.notifyDataSetChanged();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                } else {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                    // The first page gets a new adapter around the new list,
                                    // replacing any rows from an earlier filter.
                                    adapter = new RecyclerNewFragAdapter(getContext(), arrayList, "exchange");
                                    recycler_frag_new.setAdapter(adapter);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A reply without "message" throws JSONException and falls to the generic
                        // error toast below.
                        msg = response.getString("message");
                        loading = false;
                        // An unsuccessful or empty reply shows the server message only when
                        // nothing is listed yet. Otherwise the rows already shown are kept, paging
                        // stops and just the progress view is hidden.
                        if (arrayList.size() == 0) {
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                            txt_false.setText(msg);
                            recycler_frag_new.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "exchange"));
                        } else {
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
                loading = false;
                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                // limit here is the parameter; the field is reached through
                // ExchangeOrderFragment.this. For example, a failed page at 40 sets the field back
                // to 20 and re-enables loading, so the next scroll asks for 40 again.
                if (!limit.equals("0")) {
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    ExchangeOrderFragment.this.limit -= 20;
                    loading = true;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(get_orders);
    }

    public void generateExcelSheet(String month, String year) {
        // The export request filters by order_status instead of order_type and sends no offset.
        url = baseUrl + "export_order.php?month=" + month + "&year=" + year + "&order_status=11";
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest get_orders = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        // The link is opened by whatever app handles ACTION_VIEW for that URI; a
                        // missing "file_link" key takes the JSONException path.
                        String file_link = response.getString("file_link");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(file_link));
                        // The new-task flag lets the view request start outside this fragment's
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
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
        requestQueue.add(get_orders);
    }
}
