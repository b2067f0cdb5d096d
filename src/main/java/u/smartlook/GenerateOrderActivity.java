/*
 * Builds a new order on screen: it looks up a customer by email or mobile number, loads the state,
 * country and product lists from the server, and lets the user add products after a stock check.
 * It then posts the whole order. onCreate wires the views, the expand toggles and three text
 * watchers that keep pay_amount in step with order_total, shipping_charge and received_amount.
 * findUserData_second validates the lookup text, fills the form from the response and only then
 * installs the add_product handler. Each successful add stores a line item in the AllSelected*
 * maps under a sequence key. Both ViewProducts and PlaceOrder read those maps, and every change to
 * them rewrites order_total, which in turn fires the pay watcher.
 */
package u.smartlook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOrderActivity extends AppCompatActivity {

    /**
     * Created with the activity; baseUrl is read from it once, during field initialisation, and
     * every endpoint name below is appended to it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();

    Spinner products_list,state,country;
    Button add_product,close_customer_info,expand_customer_info,expand_product_info,view_products;
    EditText customer_email_mobile,first_name,last_name,address_1,address_2,city,pincode,mobile_no,email_address,payment_method,order_total,received_amount,pay_amount,shipping_charge;
    LinearLayout product_info,customer_info,layout_pro_expand,layout_customer_expand,search_customer;

    /**
     * Maps a catalog product name to its product id; a later product with the same name overwrites
     * the earlier id.
     */
    Map<String, String> all_products;
    /**
     * Maps a product name to the JSON array of its attributes, each carrying an attribute_terms
     * array used to build the term spinners.
     */
    Map<String, JSONArray> product_attrs;
    /**
     * The selected_pro_* maps and selected_products are keyed by product id, so adding the same
     * product twice keeps only the latest values there. AllSelectedProductsAttrs and
     * AllSelectedProPrice are keyed by the sequence number as a string, so each addition stays a
     * separate line item.
     */
    Map<String, String> selected_products,selected_pro_attrs,selected_pro_imgs,selected_pro_price,selected_pro_name,AllSelectedProductsAttrs,AllSelectedProPrice;
    /**
     * Sequence key to a one-entry map of product id to its encoded attribute terms; PlaceOrder
     * flattens this into product_info and ViewProducts lists and deletes from it.
     */
    Map<String, Map<String, String>> AllSelectedProducts;

    CardView expandable_product_info,expandable_customer_info;

    /**
     * request_status starts null and is set from each response's success flag; validate starts
     * true and is overwritten by every validation pass.
     */
    Boolean request_status,validate = true;

    /**
     * pro_attr_terms holds the id form of the chosen terms and proattrterms the readable form;
     * both are rebuilt each time the Done button is pressed. OrderFormOrderId stays empty unless
     * the launching intent supplied from_form_id.
     */
    String url,msg,err_msg = apiObject.getErrMsg(),pro_attr_terms = "",userId = "",ProductInfo = "",proattrterms = "",OrderFormOrderId = "";
    /**
     * Filled by PlaceOrder from the amount fields; total and shipcharge keep their previous values
     * when their fields are empty, while recivedAmount is reset to 0.
     */
    double total = 0.00,recivedAmount = 0.00,shipcharge = 0.00;

    /**
     * Next line-item key; it goes up by one only after a successful stock check and is never
     * reused, so keys stay unique after deletions.
     */
    int seq = 1;

    ProgressDialog progress;

    List<String> Countrylist,Stateslist,ProductList;

    /**
     * Static, so these are shared by every instance of the activity and reassigned in each
     * onCreate.
     */
    static Button btn_products_list;
    static Dialog d;

    /**
     * Index-aligned with spinnerlists: entry i is the attribute label shown beside spinner i in
     * the attribute dialog.
     */
    List<TextView> textviewlist;
    List<Spinner> spinnerlists;

    /**
     * all_attributes maps attribute name to id and all_terms maps term name to id for the product
     * being added; a term name that occurs under two attributes maps to the last id read.
     */
    Map<String, String> all_attributes,all_terms,all_product_imgs,all_product_prices;

    /**
     * Static product name that the add_product handler reads when tapped; it must match a key of
     * all_products at that moment.
     */
    static String product_name = "";

    ImageView redirect_home;
    /**
     * Full catalog for the search dialog, filled by the lookup response; filter builds its
     * narrowed lists from it.
     */
    ArrayList<ProductsList> arrayList;
    RecyclerSpinnerDialogAdapter adapter;
    RecyclerView recyclerView;


    /**
     * Wires every view, the expand/collapse toggles, the search dialog and the amount watchers,
     * then checks the launching intent for a customer and an order-form id to carry forward.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Starts empty; the customer lookup response appends one ProductsList per catalog product.
        arrayList = new ArrayList<ProductsList>();

        adapter = new RecyclerSpinnerDialogAdapter(GenerateOrderActivity.this,arrayList);


        // The search dialog is built once here and shown again on each button press, so its views
        // and text keep their state between openings.
        d = new Dialog(this);
        d.setContentView(R.layout.spinner_product_dialog_single);
        // No product is chosen yet on this screen, whatever an earlier one chose.
        product_name = "";


        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        btn_products_list = findViewById(R.id.btn_products_list);
        btn_products_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window's current attributes are copied, then widened to the full screen
                // width and sized to content height; they are applied only after d.show() below.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(d.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                EditText editText = d.findViewById(R.id.edt_spinner_dialog_search);

                // The recycler view is looked up from the dialog on every press, and the adapter
                // currently held in the field is attached, which may be a filtered one from an
                // earlier search.
                recyclerView = d.findViewById(R.id.dialog_recycler_single);
                recyclerView.setLayoutManager(new GridLayoutManager(GenerateOrderActivity.this, 1));
                recyclerView.setAdapter(adapter);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit of the search box narrows the list again from the full
                        // catalog, not from the previous result.
                        filter(s.toString());
                    }
                });


                d.show();
                d.getWindow().setAttributes(lp);

            }
        });

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home screen on top of this one; this activity is not finished here.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });


        // All view references must be fetched after setContentView, since findViewById searches
        // the inflated layout.
        search_customer = findViewById(R.id.search_customer);
        customer_info = findViewById(R.id.customer_info);
        product_info = findViewById(R.id.product_info);

        layout_pro_expand = findViewById(R.id.layout_pro_expand);
        layout_customer_expand = findViewById(R.id.layout_customer_expand);
        expand_customer_info = findViewById(R.id.expand_customer_info);
        expand_product_info = findViewById(R.id.expand_product_info);


        expandable_product_info = findViewById(R.id.expandable_product_info);
        expandable_customer_info = findViewById(R.id.expandable_customer_info);

        customer_email_mobile = findViewById(R.id.customer_email_mobile);
        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        address_1 = findViewById(R.id.address_1);
        address_2 = findViewById(R.id.address_2);
        city = findViewById(R.id.city);
        pincode = findViewById(R.id.pincode);
        mobile_no = findViewById(R.id.mobile_no);
        email_address = findViewById(R.id.email_address);

        state = findViewById(R.id.state);
        country = findViewById(R.id.country);

        Countrylist = new ArrayList<String>(); // initialize an empty list
        Stateslist = new ArrayList<String>(); // initialize an empty list

        close_customer_info = findViewById(R.id.close_customer_info);

        products_list = findViewById(R.id.products_list);
        // Names for the products_list spinner, in the order the lookup response lists them.
        ProductList = new ArrayList<String>();
        add_product = findViewById(R.id.add_product);
        // The catalog maps start empty and are filled only by a successful lookup; the selection
        // maps stay empty until products are added.
        all_products = new HashMap<String,String>();
        product_attrs = new HashMap<String,JSONArray>();
        selected_products = new HashMap<String,String>();
        selected_pro_attrs = new HashMap<String,String>();
        all_product_imgs = new HashMap<String,String>();
        all_product_prices = new HashMap<String,String>();

        selected_pro_price = new HashMap<String,String>();
        selected_pro_imgs = new HashMap<String,String>();
        // Created once per activity, so line items persist across repeated customer lookups until
        // they are deleted in ViewProducts.
        AllSelectedProducts = new HashMap<String, Map<String, String>>();
        selected_pro_name = new HashMap<String,String>();
        AllSelectedProductsAttrs = new HashMap<String,String>();
        AllSelectedProPrice = new HashMap<String, String>();

        payment_method = findViewById(R.id.payment_method);
        order_total = findViewById(R.id.order_total);
        received_amount = findViewById(R.id.received_amount);
        pay_amount = findViewById(R.id.pay_amount);
        shipping_charge = findViewById(R.id.shipping_charge);

        view_products = findViewById(R.id.view_products);

        // Shared toggle logic for the customer panel; layout_customer_expand and
        // close_customer_info both delegate to it through callOnClick.
        expand_customer_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible panel is hidden and shows the plus icon, and any
                // other state makes it visible with the minus icon.
                if (customer_info.getVisibility() == View.VISIBLE){
                    customer_info.setVisibility(View.GONE);
                    expand_customer_info.setBackgroundResource(R.drawable.plus);
                }else{
                    customer_info.setVisibility(View.VISIBLE);
                    expand_customer_info.setBackgroundResource(R.drawable.minus);
                }
            }
        });

        expand_product_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the customer panel, for the product panel and its icon.
                if (product_info.getVisibility() == View.VISIBLE){
                    product_info.setVisibility(View.GONE);
                    expand_product_info.setBackgroundResource(R.drawable.plus);
                }else{
                    product_info.setVisibility(View.VISIBLE);
                    expand_product_info.setBackgroundResource(R.drawable.minus);
                }
            }
        });


        // Recomputes the amount still due whenever shipping changes; the other two amounts are
        // read from their fields, and any empty field counts as 0.
        shipping_charge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String received_amount_get_val = received_amount.getText().toString();
                // In onTextChanged, s already holds the new shipping text, while the other fields
                // still hold their current values.
                String shipping_charge_get_val = s.toString();
                String order_total_get_val = order_total.getText().toString();

                if (received_amount_get_val.isEmpty()){
                    received_amount_get_val = "0";
                } if (order_total_get_val.isEmpty()){
                    order_total_get_val = "0";
                } if (shipping_charge_get_val.isEmpty()){
                    shipping_charge_get_val = "0";
                }
                Double total_ord_amount, ReceivedAmount, shippingCharge;
                try {
                    total_ord_amount = Double.parseDouble(order_total_get_val);
                    ReceivedAmount = Double.parseDouble(received_amount_get_val);
                    shippingCharge = Double.parseDouble(shipping_charge_get_val);
                } catch (NumberFormatException e) {
                    // A lone "." is no amount yet: the amount due waits for one.
                    return;
                }

                Double amount_pay = 0.00;

                // Example: order 500, shipping 50 and received 200 give 550 - 200 = 350. If
                // received is 600, which is more than 550, the else branch gives 550.
                if (ReceivedAmount <= (total_ord_amount + shippingCharge)){
                    amount_pay = (total_ord_amount + shippingCharge) - ReceivedAmount;
                }else{
                    amount_pay = total_ord_amount + shippingCharge;
                }

                // Concatenating with "" prints the Double in Java form, for example "350.0", which
                // PlaceOrder later sends as pay_amount.
                pay_amount.setText(""+amount_pay);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Also fires when the add and delete handlers write a new total with setText, so
        // pay_amount follows product changes without extra calls.
        order_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String received_amount_get_val = received_amount.getText().toString();
                String shipping_charge_get_val = shipping_charge.getText().toString();
                // Here the fresh text is the order total; received and shipping are read from
                // their fields.
                String order_total_get_val = s.toString();

                if (received_amount_get_val.isEmpty()){
                    received_amount_get_val = "0";
                } if (order_total_get_val.isEmpty()){
                    order_total_get_val = "0";
                } if (shipping_charge_get_val.isEmpty()){
                    shipping_charge_get_val = "0";
                }
                Double total_ord_amount, ReceivedAmount, shippingCharge;
                try {
                    total_ord_amount = Double.parseDouble(order_total_get_val);
                    ReceivedAmount = Double.parseDouble(received_amount_get_val);
                    shippingCharge = Double.parseDouble(shipping_charge_get_val);
                } catch (NumberFormatException e) {
                    // A lone "." is no amount yet: the amount due waits for one.
                    return;
                }

                Double amount_pay = 0.00;

                // Same rule as the shipping watcher: the amount due is total plus shipping minus
                // received, or total plus shipping when received exceeds that sum.
                if (ReceivedAmount <= (total_ord_amount + shippingCharge)){
                    amount_pay = (total_ord_amount + shippingCharge) - ReceivedAmount;
                }else{
                    amount_pay = total_ord_amount + shippingCharge;
                }
                pay_amount.setText(""+amount_pay);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Recomputes the amount due as the received amount is typed, with the same empty-as-zero
        // handling.
        received_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String received_amount_get_val = s.toString();
                String shipping_charge_get_val = shipping_charge.getText().toString();
                String order_total_get_val = order_total.getText().toString();

                if (received_amount_get_val.isEmpty()){
                    received_amount_get_val = "0";
                } if (order_total_get_val.isEmpty()){
                    order_total_get_val = "0";
                } if (shipping_charge_get_val.isEmpty()){
                    shipping_charge_get_val = "0";
                }
                Double total_ord_amount, ReceivedAmount, shippingCharge;
                try {
                    total_ord_amount = Double.parseDouble(order_total_get_val);
                    ReceivedAmount = Double.parseDouble(received_amount_get_val);
                    shippingCharge = Double.parseDouble(shipping_charge_get_val);
                } catch (NumberFormatException e) {
                    // A lone "." is no amount yet: the amount due waits for one.
                    return;
                }

                Double amount_pay = 0.00;

                // Example: total 1000, shipping 0 and received 1000 give 0.0; received 1200 falls
                // to the else branch and gives 1000.0.
                if (ReceivedAmount <= (total_ord_amount + shippingCharge)){
                    amount_pay = (total_ord_amount + shippingCharge) - ReceivedAmount;
                }else{
                    amount_pay = total_ord_amount + shippingCharge;
                }
                pay_amount.setText(""+amount_pay);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Tapping anywhere on the header row acts like tapping the product expand button.
        layout_pro_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_product_info.callOnClick();
            }
        });

        // Header row for the customer panel, delegating to its expand button.
        layout_customer_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_customer_info.callOnClick();
            }
        });

        // Delegates to the same toggle, so pressing it while the panel is hidden would show the
        // panel again.
        close_customer_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_customer_info.callOnClick();
            }
        });

        if (getIntent() != null) {

            // When launched from an order form, the customer's mobile number is prefilled and the
            // lookup runs at once, with no tap needed.
            if (getIntent().getStringExtra("from") != null
                    && getIntent().getStringExtra("from").equals("order_form")){
                customer_email_mobile.setText(getIntent().getStringExtra("from_mobile"));
                findUserData_second();
            }

            // The form id is kept only when present and non-empty; PlaceOrder then sends it as
            // order_form_order_id.
            if (getIntent().getStringExtra("from_form_id") != null
                    && !getIntent().getStringExtra("from_form_id").isEmpty()){
                OrderFormOrderId = getIntent().getStringExtra("from_form_id");
            }
        }
    }

    /**
     * Case-insensitive substring match on product names over the full catalog; empty text matches
     * every product. The adapter field is replaced, so the next opening of the dialog reattaches
     * this filtered list.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<ProductsList> filteredlist = new ArrayList<ProductsList>();

        //looping through existing elements
        for (ProductsList s : arrayList) {
            //if the existing elements contains the search input
            if (s.getProductName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredlist.add(s);
            }
        }

        //showing the filtered list through a new adapter
        adapter = new RecyclerSpinnerDialogAdapter(GenerateOrderActivity.this,filteredlist);
        // recyclerView is assigned in the product-button listener; filter is only called from the
        // watcher attached there, so the view exists by then.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Click entry point taking a View, the form a layout-declared click handler needs; it just
     * runs the lookup.
     */
    public void findUserData(View view) {
        findUserData_second();
    }

    /**
     * Validates the email or mobile text, then fetches the customer, states, countries and
     * products in one request, and installs the add-product handler. On a validation failure no
     * request is sent and msg is shown.
     */
    private void findUserData_second(){

        String user_name = customer_email_mobile.getText().toString().trim();

        if (user_name.isEmpty()){
            msg = "Please Enter Email Address/Mobile No";
            validate = false;
        }else{
            // An all-digit entry is treated as a mobile number and must be exactly 10 digits;
            // "98765" fails with the length message.
            if (TextUtils.isDigitsOnly(user_name)) {
                if (user_name.length() != 10){
                    msg = "Mobile No Must Be 10 Digits Long.";
                    validate = false;
                }else{
                    validate = true;
                }
            }else{
                if (!user_name.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"))
                {
                    msg = "Please Enter Valid Email Address.";
                    validate = false;
                }else{
                    validate = true;
                }
            }
        }

        if (validate){
            // The username goes into the query string as typed, even though the request method is
            // POST with a null JSON body.
            url = baseUrl+"get_user_data.php?username="+user_name;
            RequestQueue queue = Volley.newRequestQueue(GenerateOrderActivity.this);

            Log.e("ubm url",url);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getBoolean throws JSONException when "success" is missing, which
                                // lands in the catch below and shows its message.
                                request_status = response.getBoolean("success");

                                if (request_status){

                                    // Reveals both cards, then each callOnClick flips its panel: a
                                    // panel hidden before the lookup opens, and one already shown
                                    // closes.
                                    expandable_customer_info.setVisibility(View.VISIBLE);
                                    expandable_product_info.setVisibility(View.VISIBLE);

                                    expand_product_info.callOnClick();
                                    expand_customer_info.callOnClick();

                                    // State names are appended to Stateslist, which backs the
                                    // state spinner's adapter.
                                    JSONArray states_data = response.getJSONArray("states");
                                    Stateslist.clear();
                                    Countrylist.clear();
                                    ProductList.clear();
                                    arrayList.clear();
                                    for(int i = 0; i < states_data.length(); i++){
                                        Stateslist.add(states_data.getString(i));
                                    }
                                    // The getView override styles only the closed spinner's
                                    // displayed item at size 20, black and without caps; the
                                    // dropdown rows keep the default look.
                                    ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Stateslist){
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = view.findViewById(android.R.id.text1);

                                            tv.setTextSize(20);
                                            tv.setAllCaps(false);
                                            tv.setTextColor(Color.BLACK);
                                            return view;
                                        }
                                    };
                                    state.setAdapter(dataAdapter4);

                                    // Same handling for the country list and its spinner.
                                    JSONArray countries_data = response.getJSONArray("countries");
                                    for(int i = 0; i < countries_data.length(); i++){
                                        Countrylist.add(countries_data.getString(i));
                                    }
                                    ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Countrylist){
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = view.findViewById(android.R.id.text1);

                                            tv.setTextSize(20);
                                            tv.setAllCaps(false);
                                            tv.setTextColor(Color.BLACK);
                                            return view;
                                        }
                                    };
                                    country.setAdapter(dataAdapter5);

                                    // getJSONObject throws if "user_info" is absent, so the rest
                                    // of this block, including the product list, is skipped in
                                    // that case.
                                    JSONObject user_data = response.getJSONObject("user_info");

                                    // Default state and country selected when the response has no
                                    // user data or the stored values are empty strings.
                                    String statee = "Gujarat";
                                    String countryy = "India";

                                    // An empty user_info object means there is no existing
                                    // customer: userId is cleared (an earlier lookup's customer
                                    // does not stay), the form is left as it is, and PlaceOrder
                                    // then omits customer_id.
                                    userId = "";
                                    if (user_data.length() > 0){

                                        userId = user_data.getString("customer_id");

                                        first_name.setText(user_data.getString("first_name"));
                                        last_name.setText(user_data.getString("last_name"));
                                        address_1.setText(user_data.getString("address_1"));
                                        address_2.setText(user_data.getString("address_2"));
                                        city.setText(user_data.getString("city"));
                                        pincode.setText(user_data.getString("pincode"));
                                        mobile_no.setText(user_data.getString("phone_no"));
                                        email_address.setText(user_data.getString("email"));

                                        if (user_data.getString("state").length() > 0){
                                            statee = user_data.getString("state");
                                        }
                                        if (user_data.getString("country").length() > 0){
                                            countryy = user_data.getString("country");
                                        }
                                    }

                                    // getPosition finds the first equal string in the adapter; a
                                    // name missing from the list gives -1.
                                    int spinnerPosition = ((ArrayAdapter)state.getAdapter()).getPosition(statee);
                                    state.setSelection(spinnerPosition);

                                    int country_spinnerPosition = ((ArrayAdapter)country.getAdapter()).getPosition(countryy);
                                    country.setSelection(country_spinnerPosition);

                                    // Each catalog entry feeds five structures: name to id, id to
                                    // image, id to price, name to attributes, and a ProductsList
                                    // row for the search dialog.
                                    JSONArray data = response.getJSONArray("product_list");
                                    if (data.length() > 0){
                                        for(int i = 0; i < data.length(); i++){
                                            JSONObject attrs_data = data.getJSONObject(i);
                                            all_products.put(attrs_data.getString("product_name"),attrs_data.getString("product_id"));
                                            all_product_imgs.put(attrs_data.getString("product_id"),attrs_data.getString("product_image"));
                                            all_product_prices.put(attrs_data.getString("product_id"),attrs_data.getString("product_price"));

                                            ProductList.add(attrs_data.getString("product_name"));

                                            // Attributes are keyed by product name, so the add
                                            // handler can find them from product_name alone.
                                            product_attrs.put(attrs_data.getString("product_name"),attrs_data.getJSONArray("product_attrs"));

                                            ProductsList product_local = new ProductsList();

                                            product_local.setProductName(attrs_data.getString("product_name"));
                                            product_local.setProductImage(attrs_data.getString("product_image"));

                                            // Appended to the list the search adapter was built
                                            // on; filter reads this list on each search.
                                            arrayList.add(product_local);
                                        }

                                        // Installs the plain product spinner over the names just
                                        // collected; only the closed item is restyled.
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, ProductList){
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                TextView tv = view.findViewById(android.R.id.text1);
                                                tv.setAllCaps(false);
                                                tv.setTextColor(Color.BLACK);
                                                return view;
                                            }
                                        };
                                        products_list.setAdapter(dataAdapter);
                                    }
                                }
                            } catch (JSONException e) {
                                // Any missing or mistyped field in the response stops processing
                                // at that point, and its message is shown.
                                msg = e.getMessage();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures are reported only as a toast; no form state
                            // is changed.
                            msg = error.getMessage();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });

            queue.add(jsonObjectRequest);

            // Installed only after a valid lookup has been sent; calling setOnClickListener again
            // on a later lookup replaces this handler.
            add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Captures the static name at tap time; the id, image and price are then
                    // looked up from it. With nothing chosen yet, or before the lookup's reply,
                    // there is no product to add.
                    final String product_Name = product_name;
                    if (all_products.get(product_Name) == null){
                        Toast.makeText(getApplicationContext(), "Please Select Product.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final String ProductId = all_products.get(product_Name).toString();
                    final String ProductImg = all_product_imgs.get(ProductId).toString();
                    final String ProductPrice = all_product_prices.get(ProductId).toString();

                    JSONArray attributes_data = product_attrs.get(product_Name);

                    // Products with attributes first get a dialog for picking one term per
                    // attribute; products without attributes go straight to the stock check in the
                    // else branch.
                    if (attributes_data.length() > 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(GenerateOrderActivity.this);
                        builder.setTitle(product_Name);

                        LinearLayout mainLayout = new LinearLayout(GenerateOrderActivity.this);
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        mainLayout.setOrientation(LinearLayout.VERTICAL);




                        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);


                        // A weight of 1 lets each spinner take the row width left over beside its
                        // label.
                        LinearLayout.LayoutParams spinnerlayout = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1);


                        // Fresh lists and maps for each dialog, so the Done handler only sees this
                        // product's attributes.
                        spinnerlists = new ArrayList<Spinner>();
                        textviewlist = new ArrayList<TextView>();
                        all_terms = new HashMap<String,String>();
                        all_attributes = new HashMap<String,String>();

                        pro_attr_terms = "";
                        proattrterms = "";

                        for (int i = 0; i < attributes_data.length(); i++){

                            // A JSONException skips the rest of that attribute's row and prints
                            // the stack trace, while the loop goes on with the next attribute.
                            try {
                                JSONObject object = attributes_data
                                        .getJSONObject(i);

                                // Row holding the attribute name and its terms spinner
                                LinearLayout child = new LinearLayout(GenerateOrderActivity.this);
                                child.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                child.setOrientation(LinearLayout.HORIZONTAL);
                                child.setPadding(10, 10, 20, 20);

                                // Now create a TextView
                                TextView attribute = new TextView(GenerateOrderActivity.this);
                                attribute.setLayoutParams(textViewLayoutParams);
                                attribute.setText(object.getString("attribute_name"));
                                attribute.setTextColor(Color.BLACK);
                                attribute.setTextSize(20);
                                attribute.setPadding(10, 10, 10, 10);


                                // Added before the spinner so the label at index i matches
                                // spinnerlists index i.
                                textviewlist.add(attribute);

                                // Lets the Done handler turn the label text back into an attribute
                                // id.
                                all_attributes.put(object.getString("attribute_name"),object.getString("attribute_id"));

                                Spinner spinner = new Spinner(GenerateOrderActivity.this);
                                spinner.setLayoutParams(spinnerlayout);

                                List<String> data = new ArrayList<String>(); // initialize an empty list

                                spinner.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.shape));

                                JSONArray terms = object.getJSONArray("attribute_terms");

                                // Term names fill the spinner, and each term name is mapped to its
                                // id for the Done handler.
                                for (int j = 0; j < terms.length(); j++){

                                    JSONObject term_data = terms.getJSONObject(j);
                                    data.add(term_data.getString("term_name"));
                                    all_terms.put(term_data.getString("term_name"),term_data.getString("term_id"));
                                }

                                // Restyles only the closed spinner item at size 20 and black.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, data){
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView tv = view.findViewById(android.R.id.text1);

                                        tv.setTextSize(20);
                                        tv.setAllCaps(false);
                                        tv.setTextColor(Color.BLACK);
                                        return view;
                                    }
                                };
                                spinner.setAdapter(dataAdapter);

                                spinnerlists.add(spinner);

                                child.addView(attribute);
                                child.addView(spinner);

                                mainLayout.addView(child);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Turns each label and selected term into two encodings. For example, Size
                        // id 3 set to Large id 12 and Color id 5 set to Red id 20 give "3_12,5_20"
                        // and "Size-Large, Color-Red".
                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                proattrterms = "";
                                pro_attr_terms = "";


                                for (int i = 0; i < spinnerlists.size(); i++){

                                    Spinner py = spinnerlists.get(i);
                                    TextView tx = textviewlist.get(i);

                                    // Ids are recovered by looking up the displayed label and term
                                    // text in the maps built while the dialog was made.
                                    String AttributeId = all_attributes.get(tx.getText().toString());
                                    String TermId = all_terms.get(py.getSelectedItem().toString());

                                    if (pro_attr_terms.isEmpty()){

                                        pro_attr_terms = AttributeId+"_"+TermId;

                                        proattrterms = tx.getText().toString()+"-"+py.getSelectedItem().toString();
                                    }else{
                                        pro_attr_terms += ","+AttributeId+"_"+TermId;

                                        proattrterms += ", "+tx.getText().toString()+"-"+py.getSelectedItem().toString();
                                    }
                                }

                                // Asks the server whether this product with these terms is in
                                // stock; the product is recorded only when it answers success, with
                                // this dialog's choice: another product's dialog may reset the
                                // fields before the reply comes.
                                final String attributeTerms = pro_attr_terms, attributeNames = proattrterms;
                                url = baseUrl + "check_stock.php";
                                RequestQueue queue = Volley.newRequestQueue(GenerateOrderActivity.this);

                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    // The body must be a JSON object with "success" and
                                                    // "message"; otherwise the generic catch shows the
                                                    // exception message.
                                                    JSONObject res = new JSONObject(response);

                                                    request_status = res.getBoolean("success");
                                                    msg = res.getString("message");


                                                    if (request_status){

                                                        // On success the line item is stored under the
                                                        // current seq. With one product already added, this
                                                        // one goes under key "2", and seq becomes 3.
                                                        selected_products.put(ProductId,attributeTerms);

                                                        Map<String, String> add_pro = new HashMap<String,String>();
                                                        add_pro.put(ProductId,attributeTerms);
                                                        // A new inner map per line item, holding the product
                                                        // id and its id-form terms, which PlaceOrder
                                                        // flattens into product_info.
                                                        AllSelectedProducts.put(seq+"",add_pro);
                                                        AllSelectedProductsAttrs.put(seq+"",attributeNames);
                                                        AllSelectedProPrice.put(seq+"",ProductPrice);
                                                        seq++;
                                                        selected_pro_name.put(ProductId,product_Name);

                                                        selected_pro_attrs.put(ProductId,attributeNames);
                                                        selected_pro_imgs.put(ProductId,ProductImg);
                                                        selected_pro_price.put(ProductId,ProductPrice);

                                                        // Sums every line item's price, with an empty price
                                                        // counting as 0: prices "250" and "" give 250.0. The
                                                        // setText call then fires the order_total watcher,
                                                        // which updates pay_amount.
                                                        if (AllSelectedProPrice != null){
                                                            Double totalPrice = 00.00;
                                                            for (Map.Entry<String, String> entry : AllSelectedProPrice.entrySet()) {
                                                                String pri_price_cal = entry.getValue().toString();
                                                                if (pri_price_cal.isEmpty()){
                                                                    pri_price_cal = "0";
                                                                }
                                                                Double int_price = Double.parseDouble(pri_price_cal);
                                                                totalPrice += int_price;
                                                            }
                                                            order_total.setText(""+totalPrice);
                                                        }

                                                        Toast.makeText(getApplicationContext(),"Product Added Successfully.",Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                    }

                                                } catch (Exception e) {
                                                    err_msg = e.getMessage();
                                                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                err_msg = error.getMessage();
                                                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                            }
                                        }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("product_id", ProductId);
                                        params.put("product_attribute", attributeTerms);

                                        return params;
                                    }
                                };

                                queue.add(stringRequest);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // The dialog holds one row per attribute and cannot be dismissed by
                        // touching outside it.
                        builder.setView(mainLayout);
                        Dialog dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);


                    }else{

                        // Products without attributes are checked by product_id alone.
                        url = baseUrl + "check_stock.php";
                        RequestQueue queue = Volley.newRequestQueue(GenerateOrderActivity.this);

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject res = new JSONObject(response);

                                            request_status = res.getBoolean("success");
                                            msg = res.getString("message");


                                            if (request_status){

                                                // A stock check success stores the product id,
                                                // image, price and name, and a line item with an
                                                // empty term string.
                                                selected_products.put(ProductId,pro_attr_terms);
                                                selected_pro_imgs.put(ProductId,ProductImg);
                                                selected_pro_price.put(ProductId,ProductPrice);

                                                Map<String, String> add_pro = new HashMap<String,String>();
                                                // The empty term string becomes "id=" for this item
                                                // in PlaceOrder's product_info.
                                                add_pro.put(ProductId,"");
                                                AllSelectedProducts.put(seq+"",add_pro);
                                                AllSelectedProductsAttrs.put(seq+"","");
                                                AllSelectedProPrice.put(seq+"",ProductPrice);
                                                seq++;
                                                selected_pro_name.put(ProductId,product_Name);

                                                // Same total recomputation as the attribute path;
                                                // writing order_total updates pay_amount through its
                                                // watcher.
                                                if (AllSelectedProPrice != null){
                                                    Double totalPrice = 00.00;
                                                    for (Map.Entry<String, String> entry : AllSelectedProPrice.entrySet()) {
                                                        String pri_price_cal = entry.getValue().toString();
                                                        if (pri_price_cal.isEmpty()){
                                                            pri_price_cal = "0";
                                                        }
                                                        Double int_price = Double.parseDouble(pri_price_cal);
                                                        totalPrice += int_price;
                                                    }
                                                    order_total.setText(""+totalPrice);
                                                }

                                                Toast.makeText(getApplicationContext(),"Product Added Successfully",Toast.LENGTH_LONG).show();
                                            }else{
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception e) {
                                            err_msg = e.getMessage();
                                            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        err_msg = error.getMessage();
                                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                // Only product_id is sent for products without attributes;
                                // product_attribute is left out.
                                params.put("product_id", ProductId);

                                return params;
                            }
                        };

                        queue.add(stringRequest);
                    }
                }
            });

        }else{
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a blocking progress dialog, reads and checks every field, flattens the line items and
     * posts the order. The dialog is dismissed on a validation failure, after a response, or on an
     * error.
     */
    public void PlaceOrder(View view) {

        progress=new ProgressDialog(GenerateOrderActivity.this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs;
        // the custom layout is set once the dialog is showing.
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        final String PaymentMethod = payment_method.getText().toString().trim();
        final String OrderTotal = order_total.getText().toString().trim();
        final String ShippingCharge = shipping_charge.getText().toString().trim();
        final String ReceivedAmount = received_amount.getText().toString().trim();
        final String AmountToPay = pay_amount.getText().toString().trim();

        final String FirstName = first_name.getText().toString().trim();
        final String LastName = last_name.getText().toString().trim();
        final String Address1 = address_1.getText().toString().trim();
        final String Address2 = address_2.getText().toString().trim();
        final String MobileNo = mobile_no.getText().toString().trim();
        final String EmailAddress = email_address.getText().toString().trim();
        final String City = city.getText().toString().trim();
        final String Pincode = pincode.getText().toString().trim();
        // getSelectedItem is read from the spinners that the lookup response filled.
        final String State = state.getSelectedItem().toString().trim();
        final String Country = country.getSelectedItem().toString().trim();

        // An empty order total leaves total at its previous value, so the checks below may use a
        // value from an earlier call.
        // An amount that is no number (a lone ".") stops the order.
        try {
            if (!OrderTotal.isEmpty()) {
                total = Double.parseDouble(OrderTotal);
            }
            if (!ReceivedAmount.isEmpty()) {
                recivedAmount = Double.parseDouble(ReceivedAmount);
            } else {
                recivedAmount = Double.parseDouble("0");
            }
            if (!ShippingCharge.isEmpty()) {
                shipcharge = Double.parseDouble(ShippingCharge);
            }
        } catch (NumberFormatException e) {
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Please Enter Valid Amount.", Toast.LENGTH_LONG).show();
            return;
        }

        // Rebuilt on every call, so deleted line items never reach the request.
        ProductInfo = "";

        if (AllSelectedProducts != null) {
            // Flattens the line items as "productId=terms" joined by "__". For example,
            // {"1":{"14":"3_12,5_20"},"2":{"9":""}} gives "14=3_12,5_20__9=". HashMap iteration
            // order is unspecified, so the order of the items is too.
            for (Map.Entry<String, Map<String, String>> entry1 : AllSelectedProducts.entrySet()) {
                if (entry1 != null) {
                    for (Map.Entry<String, String> entry2 : entry1.getValue().entrySet()) {
                        if (ProductInfo.isEmpty()) {
                            ProductInfo = entry2.getKey() + "=" + entry2.getValue().toString();
                        } else {
                            ProductInfo += "__" + entry2.getKey() + "=" + entry2.getValue().toString();
                        }
                    }
                }
            }
        }

        // The checks run in order and the first failure sets msg; for example, order 500, shipping
        // 50 and received 600 fail at the received-amount check.
        if (PaymentMethod.isEmpty()){
            msg = "Please Enter Payment Method.";
            validate = false;
        }else if(total < 0.00){
            msg = "Order Total Can Not 0.";
            validate = false;
        }else if(recivedAmount > (total + shipcharge)){
            msg = "Received Amount Must Be Less Than The Order Total.";
            validate = false;
        }else if(MobileNo.isEmpty()){
            msg = "Please Enter Mobile No.";
            validate = false;
        }else if(EmailAddress.isEmpty()){
            msg = "Please Enter Email Address.";
            validate = false;
        }else if(FirstName.isEmpty()){
            msg = "Please Enter First Name.";
            validate = false;
        }else if(LastName.isEmpty()){
            msg = "Please Enter Last Name.";
            validate = false;
        }else if(Address1.isEmpty()){
            msg = "Please Enter Address 1.";
            validate = false;
        }else if(City.isEmpty()){
            msg = "Please Enter City Name.";
            validate = false;
        }else if(Pincode.isEmpty()){
            msg = "Please Enter Pincode.";
            validate = false;
        }else if(State.isEmpty()){
            msg = "Please Select State.";
            validate = false;
        }else if(Country.isEmpty()){
            msg = "Please Select Country.";
            validate = false;
        }else if(ProductInfo.isEmpty()){
            msg = "Please Select Product.";
            validate = false;
        }else{
            // Reached only when every check passes, which requires at least one line item.
            validate = true;
        }

        if (validate){

            // Posts the form fields to the order endpoint; the response must be JSON with
            // "success" and "message".
            url = baseUrl+"generate_order.php";
            RequestQueue queue = Volley.newRequestQueue(GenerateOrderActivity.this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject res = new JSONObject(response);

                                request_status = res.getBoolean("success");
                                msg = res.getString("message");

                                if (request_status){
                                    // Clears the form id before opening the order list, so a
                                    // second order from this screen does not claim the form again.
                                    OrderFormOrderId = "";
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                    Intent intent1 = new Intent(getApplicationContext(), ManageOrderActivity.class);
                                    startActivity(intent1);
                                }else{
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                err_msg = e.getMessage();
                                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                            }

                            // Dismissed after either outcome of a received response, including a
                            // parse failure.
                            progress.dismiss();
                        }
                    },

                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the progress dialog closes first and the
                            // error message is then shown.
                            progress.dismiss();
                            err_msg = error.getMessage();
                            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("payment_method",PaymentMethod);
                    params.put("order_total",OrderTotal);
                    params.put("received_amount",ReceivedAmount);
                    params.put("shipping_charge",ShippingCharge);
                    params.put("pay_amount",AmountToPay);
                    params.put("first_name",FirstName);
                    params.put("last_name",LastName);
                    params.put("address_1",Address1);
                    params.put("mobile_no",MobileNo);
                    params.put("email_address",EmailAddress);
                    // Address 2, customer id, product info and order-form id are sent only when
                    // non-empty, so the server receives fewer keys for a new customer or a blank
                    // second address.
                    if (!Address2.isEmpty()){
                        params.put("address_2",Address2);
                    }
                    params.put("city",City);
                    params.put("pincode",Pincode);
                    params.put("state",State);
                    params.put("country",Country);
                    if (!userId.isEmpty()){
                        params.put("customer_id",userId);
                    }
                    if (!ProductInfo.isEmpty()){
                        params.put("product_info",ProductInfo);
                    }
                    if (!OrderFormOrderId.isEmpty()){
                        params.put("order_form_order_id",OrderFormOrderId);
                    }
                    return params;
                }
            };
            queue.add(stringRequest);
        }else{
            progress.dismiss();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows every line item with image, name and readable terms, plus a delete icon that removes
     * the item and recomputes the total.
     */
    public void ViewProducts(View view) {
        if (selected_products != null){


            AlertDialog.Builder builder = new AlertDialog.Builder(GenerateOrderActivity.this);
            builder.setTitle("Selected Products");

            ScrollView scroll = new ScrollView(GenerateOrderActivity.this);

            LinearLayout mainLayout = new LinearLayout(GenerateOrderActivity.this);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams LinearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers each delete icon in its own full-width row below its product row.
            LinearParams.gravity = Gravity.CENTER;

            // Display numbering 1, 2, 3 in iteration order, independent of the seq keys; the
            // numbers are not renumbered after a deletion until the dialog is reopened.
            int delete_seq = 1;

            for (Map.Entry<String, Map<String, String>> entry1 : AllSelectedProducts.entrySet()) {
                if (entry1 != null) {

                    // The sequence key is captured final so the delete listener can remove exactly
                    // this line item.
                    final String sequence = entry1.getKey();
                    Map<String,String> map = entry1.getValue();

                    // Readable terms for this line item; it is empty for products added without
                    // attributes.
                    final String attrs = AllSelectedProductsAttrs.get(entry1.getKey());

                    for (Map.Entry<String, String> entry2 : map.entrySet()) {

                        LinearLayout product_data = new LinearLayout(GenerateOrderActivity.this);
                        product_data.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        product_data.setOrientation(LinearLayout.HORIZONTAL);
                        product_data.setPadding(10, 10, 10, 10);

                        LinearLayout linearLayout = new LinearLayout(GenerateOrderActivity.this);
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        linearLayout.setOrientation(LinearLayout.VERTICAL);


                        ImageView imageView = new ImageView(GenerateOrderActivity.this);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,200);
                        imageView.setLayoutParams(params);

                        // To load image from url using picasso
                        Picasso.get().load(selected_pro_imgs.get(entry2.getKey()).toString()).resize(100, 100).onlyScaleDown().into(imageView);
                        product_data.addView(imageView);

                        TextView product_name = new TextView(GenerateOrderActivity.this);
                        product_name.setLayoutParams(textViewLayoutParams);
                        // Example: the second listed item named "Shirt" shows "2) Shirt".
                        product_name.setText(delete_seq+") "+selected_pro_name.get(entry2.getKey().toString()));
                        product_name.setTextColor(Color.BLACK);
                        product_name.setTextSize(20);
                        product_name.setPadding(20, 10, 10, 10);

                        linearLayout.addView(product_name);

                        TextView product_attrs = new TextView(GenerateOrderActivity.this);
                        product_attrs.setLayoutParams(textViewLayoutParams);
                        if (attrs != null) {
                            product_attrs.setText("    "+attrs);
                        }
                        product_attrs.setTextColor(Color.BLACK);
                        product_attrs.setTextSize(20);
                        product_attrs.setPadding(20, 10, 10, 10);

                        linearLayout.addView(product_attrs);

                        product_data.addView(linearLayout);

                        mainLayout.addView(product_data);

                        ImageView img = new ImageView(GenerateOrderActivity.this);
                        img.setLayoutParams(LinearParams);
                        img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.delete_logo));
                        // Removes the line item by its sequence key and the product's id-keyed
                        // entries (its name and image stay, for other lines of the same product),
                        // removes its row and icon from the dialog, then rewrites the total.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AllSelectedProducts.remove(sequence);
                                AllSelectedProPrice.remove(sequence);
                                selected_products.remove(entry2.getKey());
                                selected_pro_attrs.remove(entry2.getKey());
                                selected_pro_price.remove(entry2.getKey());

                                // The icon is a separate child of mainLayout placed after the
                                // product row, so both views must be removed.
                                mainLayout.removeView(img);
                                mainLayout.removeView(product_data);

                                // Writing order_total fires its watcher, so pay_amount is
                                // recalculated for the smaller total; removing the last item gives
                                // "0.0".
                                if (AllSelectedProPrice != null){
                                    Double totalPrice = 00.00;
                                    for (Map.Entry<String, String> entry : AllSelectedProPrice.entrySet()) {
                                        String pri_price_cal = entry.getValue().toString();
                                        if (pri_price_cal.isEmpty()){
                                            pri_price_cal = "0";
                                        }
                                        Double int_price = Double.parseDouble(pri_price_cal);
                                        totalPrice += int_price;
                                    }
                                    order_total.setText(""+totalPrice);
                                }
                            }
                        });

                        // Added after the product row, so each icon sits directly beneath its
                        // product.
                        mainLayout.addView(img);

                        delete_seq++;
                    }
                }
            }

            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });


            // Wrapped in a ScrollView so a long selection can scroll inside the dialog.
            scroll.addView(mainLayout);
            builder.setView(scroll);
            Dialog dialog = builder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }else{
            Toast.makeText(getApplicationContext(),"No Product Selected",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toolbar's up arrow acts like the back button; returning true reports that the navigation
     * was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return  true;
    }
}
