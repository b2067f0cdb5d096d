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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists orders with order_type 9 for a chosen month and year, in pages of 20, with a
 * filter and an export to a spreadsheet link.
 */
public class ReadyToDispatchedOrdersFragment extends Fragment {   // creating class for fragment
    // variables declaration
    String url;   // for web service calling
    String msg;   //for message response from server
    String image_url;  // for setting url in image view
    Boolean request_status;  // for determining status of API call
    RecyclerNewFragAdapter adapter;  // for calling custom adapter
    Spinner months, years;  // declaring reference variables of the components
    Button btnExport, btnfilter;  // declaring reference variables of the  components;
    ArrayList<OrderDetails> arrayList;   // declaring ArrayList
    RecyclerView recycler_frag_ready_to_dispatch;   // declaring recycler object
    TextView txt_false_ready_to_dispatch; // declaring reference variables

    APIConfiguration apiObject = new APIConfiguration();   // declaring variable
    String baseUrl = apiObject.getBaseurl();   // getting base url from APIConfiguration class
    Boolean validate = true;  // for handling validation
    String err_msg = apiObject.getErrMsg();  // getting error message from APIConfiguration class
    /**
     * Symbol of the Indian rupee, taken from the default locale's formatting.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol(); // getting currency symbol

    // for endless scroll
    int limit = 0;  // for setting initial limit
    boolean loading = false;  // for Endless scroll

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view  =  inflater.inflate(R.layout.fragment_ready_to_dispatched_orders, container, false);
        months = view.findViewById(R.id.months);   // initializing reference variable
        years = view.findViewById(R.id.years);   // initializing reference variable
        btnExport = view.findViewById(R.id.btnExport);  // initializing reference variable
        btnfilter = view.findViewById(R.id.btnfilter);  // initializing reference variable
        recycler_frag_ready_to_dispatch = view.findViewById(R.id.recycler_frag_ready_to_dispatch);  // initializing reference variable
        txt_false_ready_to_dispatch = view.findViewById(R.id.txt_false_ready_to_dispatch);  // initializing reference variable

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);  // creating grid layout manager object
        recycler_frag_ready_to_dispatch.setLayoutManager(layoutManager);  // setting layout manager
        // Zero-padded months, so a spinner value can go straight into the request URL.
        String[] month_list = {"01","02","03","04","05","06","07","08","09","10","11","12"};    // list of months
        // Calendar.MONTH counts from 0, so 1 is added: January gives 0, which becomes 1.
        int month = Calendar.getInstance().get(Calendar.MONTH);  // getting current month
        month = month + 1;  //adding 1 in month value
        final ArrayAdapter<String> adapter_months = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, month_list); //declaring adapter for month spinner
        adapter_months.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // setting drop down layout resource
        months.setAdapter(adapter_months); // setting adapter to the spinner

        // Months below 10 are padded to match the list, so 3 is looked up as "03".
        if (String.valueOf(month).length() == 2)   // checking 2 digit number for current month
        {
            months.setSelection(adapter_months.getPosition(month + "")); // checking 2 digit number for current month
        } else
        {
            months.setSelection(adapter_months.getPosition("0" + month)); // checking 2 digit number for current month
        }

        List<String> years_list = new ArrayList<String>();  //initializing year list
        int year = Calendar.getInstance().get(Calendar.YEAR); // fetching current year
        // Years run from 2005 to the current year inclusive.
        for (double a = 2005; a <= year; a++)  // adding year in list
        {
            // Locale formatting can add grouping marks, so 2024 may come out as "2,024"; the regex
            // removes such marks so the value matches year + "" in the lookup below.
            NumberFormat format = NumberFormat.getInstance(); // getting instance for formatting the number
            String number_format = format.format(a);   // using number format according to general options of number format
            String string = number_format.replaceAll("[-+.^:,]", ""); // removing negative, positive, ., ^, :, , terms from number and restoring actual number
            years_list.add(string); // adding year in years list
        }
        final ArrayAdapter<String> adapter_years = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, years_list); //declaring adapter for year spinner
        adapter_years.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // setting drop down layout resource
        years.setAdapter(adapter_years); // setting adapter to the spinner
        years.setSelection(adapter_years.getPosition(year + "")); // setting current year to spinner

        try {
            btnExport.setOnClickListener(new View.OnClickListener()   // performing action when user click on export button
            {
                @Override
                public void onClick(View v) {
                    String month = months.getSelectedItem().toString();   // getting value from months dropdown
                    String year = years.getSelectedItem().toString();   // getting value from years dropdown
                    generateExcelSheet(month,year); // calling method for generating excel sheet
                }
            });

            btnfilter.setOnClickListener(new View.OnClickListener()  // performing action when user click on filter button
            {
                @Override
                public void onClick(View v) {
                    limit = 0;  // setting initial limit
                    String month = months.getSelectedItem().toString();   // getting value from months dropdown
                    String year = years.getSelectedItem().toString();   // getting value from years dropdown
                    getOrders(month,year,"0");  // calling getOrders method for getting records from service
                }
            });

            limit = 0; // setting limit for retrieving records from server
            // The first request uses the unpadded month, so March is sent as "3", while the filter
            // button sends "03".
            getOrders("" + month, "" + year, "0"); // calling getOrders method for getting records from service
        }
        catch (Exception e) // handling errors
        {

        }

        // Scroll listener

        recycler_frag_ready_to_dispatch.addOnScrollListener(new RecyclerView.OnScrollListener() // performing some operations if user scrolls the list
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, final int dy)
            {
                // Only downward scrolls can reach the end, so upward scrolls are ignored.
                if (dy > 0){
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Same check as in a ListView: the last item is visible. loading is
                        // cleared first so this page is asked for once only.
                        if ( (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.VISIBLE);
                            limit = limit+20;
                            // Later pages use the spinner values at scroll time, which may differ
                            // from the month and year of the rows already shown if the spinners
                            // were changed without filtering.
                            getOrders(months.getSelectedItem().toString(),years.getSelectedItem().toString(),String.valueOf(limit));    // calling method for getting data on scroll
                        }
                    }
                }
            }
        });


        return view;
    }

    /**
     * Fetches one page of orders; limit "0" starts a fresh list and builds a new adapter, and any
     * other value appends.
     */
    public void getOrders(String month, String year, final String limit) // getOrders method definition
    {
        // Parameters are joined in without encoding; the spinner values are plain digits.
        url = baseUrl + "get_orders.php?order_type=9&month=" + month + "&year=" + year + "&limit="+limit;
        RequestQueue new_orders = Volley.newRequestQueue(getContext());  // creating object of Volley

        // The filter button resets limit to 0, so a new filter always replaces the old rows.
        if (limit.equals("0"))   // checking conditions for limit = 0
        {
            arrayList = new ArrayList<>(); // creating new ArrayList
        }
        Log.e("ubm url",url);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {  // Making post request using Volley library
            @Override
            public void onResponse(JSONObject response) // if URL called successfully
            {
                try
                {
                    request_status = response.getBoolean("success");  // getting results and message returned by service in terms of JSON Array, JSON Object
                    if (request_status)   // if record found
                    {
                        JSONArray result = response.getJSONArray("result");
                        if (result.length() > 0)
                        {
                            // Any failure while building rows, including a missing key, is
                            // swallowed here; no message is shown and loading stays as it was.
                            try
                            {
                                for (int l = 0; l < result.length(); l++)
                                {
                                    JSONObject obj = result.getJSONObject(l);
                                    OrderDetails order_dashboard = new OrderDetails(); // creating object of OrderDetails class

                                    order_dashboard.setCustomer_id(obj.getString("customer_id"));  // setting values in custom class variables
                                    order_dashboard.setEncode_customer_id(obj.getString("encode_customer_id"));  // setting values in custom class variables
                                    order_dashboard.setEncode_id(obj.getString("encode_id"));  // setting values in custom class variables
                                    order_dashboard.setMobile_number(obj.getString("mobile_number"));  // setting values in custom class variables
                                    order_dashboard.setOrder_date(obj.getString("order_date"));  // setting values in custom class variables
                                    order_dashboard.setOrder_id(obj.getString("order_id"));  // setting values in custom class variables
                                    order_dashboard.setOrder_note(obj.getString("order_note"));  // setting values in custom class variables
                                    order_dashboard.setOrder_status(obj.getString("order_status"));  // setting values in custom class variables
                                    order_dashboard.setOrder_total(obj.getString("order_total"));  // setting values in custom class variables
                                    order_dashboard.setOrderId(obj.getString("OrderId"));  // setting values in custom class variables
                                    order_dashboard.setProduct_image(obj.getString("product_image"));  // setting values in custom class variables
                                    order_dashboard.setWaybill_link(obj.getString("waybill_link"));  // setting values in custom class variables

                                    arrayList.add(order_dashboard); // adding values in array list
                                }

                                // Rows were found, so any earlier no-record text is cleared.
                                txt_false_ready_to_dispatch.setText("");     // clearing the no-record message

                                // A page shorter than 20 is taken as the last one.
                                if (result.length() < 20)   //checking condition for records found in array list
                                {
                                    loading = false;
                                }
                                else {
                                    loading = true;
                                }

                                // Later pages reuse the adapter made for page 0, which already
                                // holds arrayList, so only a refresh is needed after the delay.
                                if (!limit.equals("0"))    // checking limit other than 0
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                            adapter.notifyDataSetChanged();    //notify to adapter to refresh list view
                                        }
                                    }, 3000);  // delay in milliseconds
                                }
                                else   // when limit = 0
                                {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                    // The "readytodispatched" tag is passed to
                                    // RecyclerNewFragAdapter with the rows.
                                    adapter = new RecyclerNewFragAdapter(getContext(),arrayList,"readytodispatched");    // initializing custom adapter for setting recycler view
                                    recycler_frag_ready_to_dispatch.setAdapter(adapter); // setting adapter in recycler variable
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    }
                    else  // if no record found
                    {
                        msg = response.getString("message");    // getting message returned by servce
                        loading = false;
                        // The message is shown only when no rows exist; a failure on a later page
                        // keeps the rows and hides the progress bar after the delay.
                        if (arrayList.size() == 0)
                        {
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);  // setting visibility of progress bar equals to gone
                            txt_false_ready_to_dispatch.setText(msg); // setting message when no record found
                            recycler_frag_ready_to_dispatch.setAdapter(new RecyclerNewFragAdapter(getContext(), arrayList, "readytodispatched"));
                        }
                        else
                        {
                            new Handler().postDelayed(new Runnable() // performing action after execution of some seconds
                            {
                                @Override
                                public void run() // performing action after execution of some seconds
                                {
                                    ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE); // setting visibility of progress bar equals to gone
                                }
                            }, 3000);
                        }
                    }
                }
                catch (JSONException e)  // error response
                {
                    msg = err_msg;  // setting error message obtained from APIConfiguration class
                    loading = false;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()  // Volley Error Listener
        {
            @Override
            public void onErrorResponse(VolleyError error) // ErrorResponse
            {
                msg = err_msg; // setting error message obtained from APIConfiguration class
                loading = false;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        });

        new_orders.add(jor);  // posting request

    }

    /**
     * Asks the server to export orders with order_status 9 for the month and year, then opens the
     * returned file link in an outside app.
     */
    public void generateExcelSheet(String month, String year)  // generating excel sheet
    {
        url = baseUrl +"export_order.php?month="+month+"&year="+year+"&order_status=9";   // passing parameters in url
        RequestQueue excel = Volley.newRequestQueue(getContext());     // requesting new queue
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() // posting url and json object as parameter
        {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    request_status = response.getBoolean("success"); // success status as boolean value
                    if(request_status) // check if status is true
                    {
                        String file_link = response.getString("file_link");         //getting link of file which is generated as excel sheet
                        Intent i = new Intent(Intent.ACTION_VIEW);      // creating intent variable
                        i.setData(Uri.parse(file_link));        //setting data parameter with Uri object
                        // Needed because the intent may be started from a context that is not an
                        // activity, so it opens in a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      //setting flag
                        // Throws if no installed app can handle the link, and this is not caught
                        // here.
                        startActivity(i); // passing Intent object as parameter
                    }
                    else
                    {
                        msg =response.getString("message");     // message as string returned from server
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();    //Toast for showing msg
                    }
                }
                catch (JSONException e)
                {
                    msg =err_msg; //error message
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();    //Toast for showing msg
                }
            }
        }, new Response.ErrorListener()     //Error Response invoked while receiving error from server
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg =err_msg;       // error message
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();    // Toast for showing error message
            }
        });

        excel.add(jor); // adding json object request to the queue
    }
}
