/*
 * Lets a user create or edit a deal by picking a start and end date, writing a note, choosing
 * catalogue products in a dialog, and posting all of it to the server. onCreate wires the views
 * and starts product_data, which loads the catalogue and only then hooks up the product picker. If
 * the launching intent carries extras, the screen is in edit mode: it is prefilled from them and
 * getDeals fills it with the deal's current products. Closing the picker joins the chosen ids and
 * sale prices into comma-separated strings held in product_id and price_data and sends them
 * through updatePrice. Submit checks the fields and calls addDeals, which compares the dates
 * before posting; the shared linearLayout progress view is shown before each request and hidden
 * again by the response and error paths.
 */
package u.smartlook;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDealsActivity extends AppCompatActivity {
    /**
     * Built once per activity; baseUrl and err_msg are read from it during field initialization,
     * so it has to be declared before them.
     */
    APIConfiguration apiObject =new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    TextView select_product,start_date,end_date;
    EditText note;
    /**
     * url is overwritten by each request method before use; product_id and price_data hold the
     * comma-joined selection from the picker and stay null until the dialog is closed with at
     * least one product selected.
     */
    String url,msg,product_id,price_data,image_url;
    /**
     * Shared by all three request callbacks; each response overwrites it with its own success
     * flag.
     */
    Boolean request_status;
    ArrayList<ProductsList> arrayList_product;
    /**
     * Set by addDeals to false when the end date falls before the start date, and back to true
     * otherwise.
     */
    Boolean validate = true;
    Button btn_submit;
    ListView listView;
    ImageView redirect_home;
    /**
     * Static, like linearLayout and arrayList, so it is held on the class rather than the
     * instance; each getDeals response replaces it.
     */
    static RecyclerDealProductAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * Generic message shown when the catalogue or deal reply cannot be parsed or its request
     * fails.
     */
    String err_msg= apiObject.getErrMsg();

    /**
     * Progress view; every request path sets it back to GONE, otherwise it stays over the form.
     */
    static LinearLayout linearLayout;
    RecyclerView recyclerView;

    /**
     * Products of the deal being edited, filled by getDeals and read by product_dialog in edit
     * mode.
     */
    static ArrayList<DealsDetails> arrayList;
    /**
     * Wires the views, starts the catalogue load, and chooses add or edit mode from the intent's
     * extras; the date pickers are attached in both modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deals);
        select_product=findViewById(R.id.product_selection_deal);
        start_date=findViewById(R.id.start_date_deal);
        end_date=findViewById(R.id.end_date_deal);
        note=findViewById(R.id.note_deal);
        btn_submit=findViewById(R.id.submit_deal);
        note=findViewById(R.id.note_deal);
        listView=findViewById(R.id.product_list_deal);
        linearLayout=findViewById(R.id.linear_progress_deals);
        recyclerView=findViewById(R.id.recycler_deal_product);
        refreshLayout=findViewById(R.id.refresh_add_deal);
        // A one-column grid shows one deal product per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        // Shown before product_data runs; the product_data callbacks hide it.
        linearLayout.setVisibility(View.VISIBLE);
        product_data();
        redirect_home=findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });
        // Pull-to-refresh reloads the catalogue; in edit mode this listener is replaced below,
        // because a SwipeRefreshLayout keeps only one listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                linearLayout.setVisibility(View.VISIBLE);
                product_data();
            }
        });
        // Declared final so the listeners below can read deal_id and the dates from it.
        final Intent intent = getIntent();
        // Any extras mean edit mode: the dates and note arrive prefilled and deal_id names the
        // deal to update. Without extras the screen creates a new deal.
        if (intent.getExtras()!=null){
            start_date.setText(intent.getStringExtra("start_date"));
            end_date.setText(intent.getStringExtra("end_date"));
            note.setText(intent.getStringExtra("note"));
            // Replaces the catalogue refresh set above, so in edit mode a pull reloads the deal's
            // products instead.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.setRefreshing(true);
                    linearLayout.setVisibility(View.VISIBLE);
                    getDeals(intent.getStringExtra("deal_id"),intent.getStringExtra("start_date"),intent.getStringExtra("end_date"));
                }
            });
            // Loads the deal's current products right away; the refresh listener repeats this same
            // call.
            getDeals(intent.getStringExtra("deal_id"),intent.getStringExtra("start_date"),intent.getStringExtra("end_date"));

            // Edit-mode submit requires both dates but not products, because the deal already has
            // some; when nothing new was picked, an empty product_id is sent with the existing
            // deal_id.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(start_date.getText().toString().equals("")){
                        start_date.setError("Please Select Start Date");
                    }
                    else if(end_date.getText().toString().equals("")){
                        end_date.setError("Please Select End Date");
                    }
                    else{
                        // Shown before addDeals; addDeals and its callbacks hide it again.
                        linearLayout.setVisibility(View.VISIBLE);
                    if(product_id!=null) {
                        try {
                            addDeals(start_date.getText().toString(),end_date.getText().toString(),note.getText().toString(),product_id,intent.getStringExtra("deal_id"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        try {
                            addDeals(start_date.getText().toString(),end_date.getText().toString(),note.getText().toString(),"",intent.getStringExtra("deal_id"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                        }
                }
            });
        }
        else{
            // Add-mode submit requires both dates and at least one picked product, and sends an
            // empty deal_id.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(start_date.getText().toString().equals("")){
                        start_date.setError("Please Select Start Date");
                    }
                    else if(end_date.getText().toString().equals("")){
                        end_date.setError("Please Select End Date");
                    }
                    else if(product_id==null){
                        Toast.makeText(AddDealsActivity.this,"Please Select at Least One Product",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        linearLayout.setVisibility(View.VISIBLE);
                        try {
                            addDeals(start_date.getText().toString(), end_date.getText().toString(), note.getText().toString(),product_id,"");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both pickers open on today's date from a fresh Calendar.
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddDealsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1. The parts are not
                        // zero-padded, so day 5 in month index 2 gives text beginning "5-3-",
                        // which addDeals turns into slashes before parsing.
                        String date = day + "-" + (month + 1) + "-" + year;
                        start_date.setText(date);

                    }
                }, year, month, day);
                // A minimum of one second before now keeps today selectable while earlier days are
                // disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddDealsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String date = day + "-" + (month + 1) + "-" + year;
                        end_date.setText(date);
                    }
                }, year, month, day);
                // Same lower bound as the start picker; the order of the two dates is checked only
                // in addDeals.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Shows the product picker across the full screen width, listing arrayList_product through
     * RecyclerDialogAdapter. Closing it collects the selected items, shows their names in listView
     * and sends their prices to updatePrice.
     */
    public void product_dialog(ArrayList<ProductsList> arrayList_product){
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.product_dialog_single);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
        RecyclerView recyclerView;
        RecyclerDialogAdapter recyclerDialogAdapter;
        recyclerView=d.findViewById(R.id.dialog_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        if(getIntent().getExtras()!=null){
            for(int i =0;i<arrayList.size();i++){
                for(int j =arrayList_product.size()-1;j>=0;j--){
                    if(arrayList_product.get(j).getProductId().equals(arrayList.get(i).productsList.getProductId())){
                        arrayList_product.remove(j);
                    }
                }
            }
        }
        recyclerDialogAdapter=new RecyclerDialogAdapter(this,arrayList_product);
        recyclerView.setAdapter(recyclerDialogAdapter);

        Button button =d.findViewById(R.id.btn_close);
        // Resource id 0 clears the button's background.
        button.setBackgroundResource(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raw list of the names of the selected products, shown in listView after the
                // dialog closes.
                ArrayList list = new ArrayList();
                // reset so the comma-joined lists start without a leading separator
                product_id=null;
                price_data = null;
                int count =0;
                // Selection state is read from the static list on RecyclerDialogAdapter, using
                // each item's isSelected flag.
                for(int i =0;i<RecyclerDialogAdapter.arrayList.size();i++){
                    if(RecyclerDialogAdapter.arrayList.get(i).isSelected()){
                        // Ids and prices are appended in the same list order, so the nth id pairs
                        // with the nth price: picking ids 4 and 9 with sale prices 100 and 80
                        // gives product_id "4,9" and price_data "100,80".
                        if(product_id ==null){
                            product_id=RecyclerDialogAdapter.arrayList.get(i).getProductId();
                        }
                        else{
                            product_id=product_id+","+RecyclerDialogAdapter.arrayList.get(i).getProductId();
                        }
                        if(price_data==null){
                            price_data =RecyclerDialogAdapter.arrayList.get(i).getSalePrice();
                        }
                        else{
                            price_data=price_data+","+RecyclerDialogAdapter.arrayList.get(i).getSalePrice();
                        }
                        count++;
                        list.add(RecyclerDialogAdapter.arrayList.get(i).getProductName());
                    }
                }
                // With nothing selected, the form keeps its current look and no price update is
                // sent.
                if(count!=0) {
                    // The placeholder text is hidden and the list of chosen names takes its place.
                    select_product.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Shown for updatePrice, whose callbacks hide it.
                    linearLayout.setVisibility(View.VISIBLE);
                    updatePrice(product_id, price_data);
                    ArrayAdapter arrayAdapter = new ArrayAdapter(AddDealsActivity.this,R.layout.list_single,list);
                    listView.setAdapter(arrayAdapter);
                }
                // The dialog is dismissed whether or not anything was selected.
                d.dismiss();
            }
        });
        d.show();
        // The copied attributes, now set to full width, are applied to the window after it has
        // been shown.
        d.getWindow().setAttributes(layoutParams);
    }

    /**
     * Loads the catalogue from deals_product.php into a fresh arrayList_product. Once at least one
     * product arrives, it attaches the handlers that open product_dialog from the placeholder text
     * and from the list of chosen names.
     */
    public void product_data(){
        url=baseUrl+"deals_product.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // A new list on every call, so a refresh rebuilds the catalogue instead of appending to
        // it.
        arrayList_product = new ArrayList<>();

        // POST with no JSON body; the reply is expected to hold a boolean success, a result array
        // of products, and a message used when the array is empty or success is false.
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            request_status = response.getBoolean("success");
                            if (request_status) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                // An empty array is handled like a failure: the server message is
                                // shown and no picker handlers are attached.
                                if (jsonArray.length() > 0) {
                                    refreshLayout.setRefreshing(false);
                                    linearLayout.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ProductsList productsList = new ProductsList();
                                        productsList.setProductId(jsonObject.getString("product_id"));
                                        productsList.setProductName(jsonObject.getString("product_name"));
                                        productsList.setProductImage(jsonObject.getString("product_image"));
                                        // stock is read as an int and the other fields as strings;
                                        // a missing or mistyped field throws JSONException and
                                        // lands in the catch with the generic message, even after
                                        // earlier items were added.
                                        productsList.setProductStock(jsonObject.getInt("stock"));
                                        productsList.setSalePrice(jsonObject.getString("sale_price"));
                                        productsList.setRegularPrice(jsonObject.getString("regular_price"));
                                        productsList.setProductDescription(jsonObject.getString("product_description"));
                                        productsList.setProductLink(jsonObject.getString("product_link"));
                                        arrayList_product.add(productsList);
                                    }
                                    // Both the placeholder and the list of chosen names reopen the
                                    // picker, so the selection can be changed; product_dialog
                                    // replaces the previous selection when it closes.
                                    select_product.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            product_dialog(arrayList_product);
                                        }
                                    });
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            product_dialog(arrayList_product);
                                        }
                                    });
                                }
                                else{
                                    msg=response.getString("message");
                                    linearLayout.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                    Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                msg=response.getString("message");
                                linearLayout.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply here and a network failure below both show err_msg
                            // and stop both progress indicators.
                            msg=err_msg;
                            linearLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg=err_msg;
                linearLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks the date order and, if it is valid, posts the deal to add_deals_of_the_day.php as
     * form fields; deal_id is empty for a new deal and set when editing. Parsing the date texts
     * can throw ParseException, which both callers catch.
     */
    public void addDeals(final String start_date, final String end_date, final String note , final String deal_products , final String deal_id) throws ParseException {
        // Dates arrive with dashes from the pickers or the intent extras and are turned into
        // slashes to fit this pattern; SimpleDateFormat is lenient by default, so unpadded day and
        // month parts still parse.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strFrom = start_date.replace("-","/");
        Date d1 = sdf.parse(strFrom);
        String strTo = end_date.replace("-","/");
        Date d2 = sdf.parse(strTo);
        // before() is strict, so equal start and end dates pass the check.
        if(d2.before(d1)){
            validate = false;
            msg="End Date Must Be Greater Than Start Date.";
        }
        else{
            validate = true;
        }
        // On a bad date order nothing is sent; the progress view is hidden and the message is
        // shown.
        if(validate==false){
            linearLayout.setVisibility(View.GONE);
            Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
        else {
            url = baseUrl + "add_deals_of_the_day.php";
            RequestQueue requestQueue = Volley.newRequestQueue(AddDealsActivity.this);
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            Log.e("ubm url",url+"?start_date="+start_date+"&end_date="+end_date+"&notes="+note+"&product_id="+deal_products+"&deal_id="+deal_id);
            // Form-encoded POST whose body comes from getParams below, using the method arguments
            // captured as final.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                request_status = jsonObject.getBoolean("success");
                                msg = jsonObject.getString("message");
                                // On success the user is taken to DealsManagementActivity and this
                                // screen is finished, so Back does not return to the filled form.
                                if (request_status) {
                                    Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    linearLayout.setVisibility(View.GONE);
                                    Intent intent = new Intent(AddDealsActivity.this, DealsManagementActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    msg=jsonObject.getString("message");
                                    linearLayout.setVisibility(View.GONE);
                                    Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, like a network error below, hides
                                // progress and shows the generic err_msg: the deal was not saved.
                                linearLayout.setVisibility(View.GONE);
                                msg = err_msg;
                                Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    linearLayout.setVisibility(View.GONE);
                    msg = err_msg;
                    Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("start_date", start_date);
                    map.put("end_date", end_date);
                    map.put("notes", note);
                    map.put("product_id", deal_products);
                    map.put("deal_id",deal_id);
                    return map;
                }
            };
            // 5000 ms timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sends the comma-joined product ids and matching sale prices from product_dialog to
     * update_product_price.php. Success and failure replies both show the server message, and
     * parse or network errors show the exception message.
     */
    public void updatePrice(final String deal_products ,final String price){
        url = baseUrl + "update_product_price.php";
        // A new request queue is created on each call, as in the other request methods.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            request_status = jsonObject.getBoolean("success");
                            msg = jsonObject.getString("message");
                            if (request_status) {
                                msg=jsonObject.getString("message");
                                linearLayout.setVisibility(View.GONE);
                                Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                            else {
                                msg=jsonObject.getString("message");
                                linearLayout.setVisibility(View.GONE);
                                Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON shows the parser's message in a long toast.
                            linearLayout.setVisibility(View.GONE);
                            msg = e.getMessage();
                            Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();
                Toast.makeText(AddDealsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("product_id", deal_products);
                map.put("price", price);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the products already in the deal named by deal_id and shows them in recyclerView. Each
     * row also carries the deal id and dates passed in, since the reply holds only product fields.
     */
    public void getDeals(final String deal_id, final String start_date, final String end_date){
        // deal_id travels in the query string, although the request is a POST with no body.
        url = baseUrl + "getproduct_by_id.php?deal_id="+deal_id;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // Assigned before the request is queued, so product_dialog sees an empty list rather than
        // null until the reply arrives; a refresh starts it over.
        arrayList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            request_status = response.getBoolean("success");
                            if (request_status) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        DealsDetails dealsDetails = new DealsDetails();
                                        // Progress is hidden inside the loop once per item; only
                                        // the first pass changes anything.
                                        refreshLayout.setRefreshing(false);
                                        linearLayout.setVisibility(View.GONE);
                                        dealsDetails.setDeal_id(deal_id);
                                        dealsDetails.setStart_date(start_date);
                                        dealsDetails.setEnd_date(end_date);
                                        // Product fields are copied into the row's productsList
                                        // using the same keys product_data reads.
                                        dealsDetails.productsList.setProductId(jsonObject.getString("product_id"));
                                        dealsDetails.productsList.setProductName(jsonObject.getString("product_name"));
                                        dealsDetails.productsList.setProductImage(jsonObject.getString("product_image"));
                                        dealsDetails.productsList.setProductStock(jsonObject.getInt("stock"));
                                        dealsDetails.productsList.setSalePrice(jsonObject.getString("sale_price"));
                                        dealsDetails.productsList.setRegularPrice(jsonObject.getString("regular_price"));
                                        dealsDetails.productsList.setProductDescription(jsonObject.getString("product_description"));
                                        dealsDetails.productsList.setProductLink(jsonObject.getString("product_link"));
                                        arrayList.add(dealsDetails);
                                    }
                                    // A new adapter replaces the old one on each load and is kept
                                    // in the static field.
                                    adapter = new RecyclerDealProductAdapter(AddDealsActivity.this, arrayList);
                                    recyclerView.setAdapter(adapter);
                                }
                                else{
                                    msg=response.getString("message");
                                    refreshLayout.setRefreshing(false);
                                    linearLayout.setVisibility(View.GONE);
                                    Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                msg=response.getString("message");
                                refreshLayout.setRefreshing(false);
                                linearLayout.setVisibility(View.GONE);
                                Toast.makeText(AddDealsActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Unlike product_data, the toast here shows the exception text instead
                            // of err_msg, although err_msg is still stored in msg.
                            msg=err_msg;
                            refreshLayout.setRefreshing(false);
                            linearLayout.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg=err_msg;
                refreshLayout.setRefreshing(false);
                linearLayout.setVisibility(View.GONE);
                // A network failure likewise shows Volley's error message rather than err_msg.
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}
