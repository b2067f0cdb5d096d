/*
 * Builds an offline order on one screen: a customer is looked up by mobile number or email, and
 * the server's reply fills the customer fields and the product catalogue. Products are then
 * checked for stock and collected, and the order is posted and its invoice shared. The selected_*
 * maps, all keyed by product id, are shared by adding a product, the view-and-delete dialog and
 * PlaceOrder. Text changes in order_total drive pay_amount through watchers. The add_product
 * listener is attached only after a lookup passes validation, and the download, SMS and WhatsApp
 * buttons rely on values that PlaceOrder's success response stores.
 */
package u.smartlook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateOfflineOrderActivity extends AppCompatActivity {

    /**
     * Supplies the base URL for every request, the default error text, and the link root used to
     * build the invoice address.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * validate is shared by the lookup checks and the order checks, so each check chain must set
     * it on every path before it is read. request_status holds the last "success" flag a response
     * carried.
     */
    Boolean validate = true,request_status;
    /**
     * pro_attr_terms holds "attributeId_termId" pairs joined by commas for the product being
     * added, and proattrterms holds the readable "Name-Term" form. ProductInfo holds the
     * serialised selection sent with the order, and userId holds the customer id from the lookup,
     * which stays empty when none was returned.
     */
    String err_msg = apiObject.getErrMsg(),msg,url,pro_attr_terms = "",userId = "",ProductInfo = "",proattrterms = "";
    /**
     * all_products maps product name to product id. The image and price maps, and every selected_*
     * map, are keyed by product id. all_attributes maps attribute name to attribute id, and
     * all_terms maps term name to term id.
     */
    Map<String,String> all_products, all_product_imgs, all_product_prices, selected_products, selected_pro_attrs, selected_pro_imgs, selected_pro_price, all_attributes, all_terms;
    /**
     * Keyed by product name and holding the raw attribute array from the lookup reply; an empty
     * array means the product is added without the attribute dialog.
     */
    Map<String,JSONArray> product_attrs;
    ProgressDialog progress;

    Spinner spin_payment_mode,products_list;
    static Button btn_products_list;
    Button expand_customer_info,close_customer_info,expand_product_info,add_product,view_products;

    /**
     * Product names in the order the server sent them, backing the products_list spinner.
     */
    List<String> ProductList,Countrylist,Stateslist;
    /**
     * spinnerlists and textviewlist are parallel: entry i of each belongs to the same attribute
     * row of the add dialog, and the Done handler pairs them by index.
     */
    List<Spinner> spinnerlists;
    List<TextView> textviewlist;
    /**
     * add_product reads this at click time, so the product added is the one named here when the
     * button is pressed.
     */
    static String product_name = "";
    static Dialog d;
    LinearLayout layout_expand_info,product_info,customer_info,search_customer,layout_pro_expand,layout_customer_expand,layout_action_expand;
    /**
     * Full catalogue for the search dialog; filter builds subsets from it without changing it.
     */
    ArrayList<ProductsList> arrayList;
    RecyclerView recyclerView;
    RecyclerSpinnerDialogAdapter2 adapter;
    EditText customer_email_mobile,first_name,last_name,mobile_no,order_total,pay_amount,discount_amount;
    ImageView download_bill,sms_bill,whatsapp_bill,generate_new_order,redirect_home;
    RadioButton rb_fixed,rb_percentage;
    double total = 0.0,recivedAmount = 0.0,discount_value = 0.0;
    /**
     * whatsapp_url and OrderId stay empty until an order succeeds. discount carries the discount
     * type code, "1" or "2".
     */
    String whatsapp_url = "",OrderId="",discount= "";
    NestedScrollView OrderScrollView;
    CardView expandable_product_info,expandable_customer_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the views, the fixed payment-mode choices and every listener; the product maps
        // start empty here and are filled only by a successful customer lookup.
        setContentView(R.layout.activity_generate_offline_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        spin_payment_mode = findViewById(R.id.spin_payment_mode);
        // Index 0 is a placeholder; PlaceOrder reads the selected id and rejects "0", so a real
        // mode must be picked.
        String[] items = new String[]{"Select Payment Mode","Cash", "Online","Credit"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        spin_payment_mode.setAdapter(adapter);

        arrayList = new ArrayList<>();
        // Written through this because the local adapter declared just above shadows the field
        // inside onCreate.
        this.adapter = new RecyclerSpinnerDialogAdapter2(GenerateOfflineOrderActivity.this,arrayList);

        // One dialog is built here and reused for every opening of the product search, so its
        // recycler and search box persist between openings.
        d = new Dialog(this);
        d.setContentView(R.layout.spinner_product_dialog_single);
        // No product is chosen yet on this screen, whatever an earlier one chose.
        product_name = "";
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rb_percentage = findViewById(R.id.rb_percentage);
        rb_fixed = findViewById(R.id.rb_fixed);

        OrderScrollView = findViewById(R.id.OrderScrollView);
        btn_products_list = findViewById(R.id.btn_products_list);
        btn_products_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the dialog window's current attributes and widens them to full width.
                // They are applied after show(), once the window is displayed.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(d.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                recyclerView = d.findViewById(R.id.dialog_recycler_single);
                recyclerView.setLayoutManager(new GridLayoutManager(GenerateOfflineOrderActivity.this, 1));
                recyclerView.setAdapter(GenerateOfflineOrderActivity.this.adapter);
                EditText editText = d.findViewById(R.id.edt_spinner_dialog_search);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Re-filters on every edit of the search box, so the list always matches
                        // the full current text.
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
            public void onClick(View view) {
                // Starts the home screen without finishing this one, so this screen stays on the
                // back stack.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        search_customer = findViewById(R.id.search_customer);
        customer_info = findViewById(R.id.customer_info);
        product_info = findViewById(R.id.product_info);
        layout_pro_expand = findViewById(R.id.layout_pro_expand);
        layout_customer_expand = findViewById(R.id.layout_customer_expand);
        layout_action_expand = findViewById(R.id.layout_customer_expand);
        layout_expand_info = findViewById(R.id.layout_expand_info);
        expand_customer_info = findViewById(R.id.expand_customer_info);
        expand_product_info = findViewById(R.id.expand_product_info);
        expandable_product_info = findViewById(R.id.expandable_product_info);
        expandable_customer_info = findViewById(R.id.expandable_customer_info);
        customer_email_mobile = findViewById(R.id.customer_email_mobile);
        download_bill = findViewById(R.id.download_bill);
        sms_bill = findViewById(R.id.sms_bill);
        whatsapp_bill = findViewById(R.id.whatsapp_bill);
        generate_new_order = findViewById(R.id.generate_new_order);
        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        mobile_no = findViewById(R.id.mobile_no);
        Countrylist = new ArrayList<>();
        Stateslist = new ArrayList<>();
        close_customer_info = findViewById(R.id.close_customer_info);
        products_list = findViewById(R.id.products_list);
        ProductList = new ArrayList<>();
        add_product = findViewById(R.id.add_product);
        all_products = new HashMap<>();
        product_attrs = new HashMap<>();
        selected_products = new HashMap<>();
        selected_pro_attrs = new HashMap<>();
        all_product_imgs = new HashMap<>();
        all_product_prices = new HashMap<>();
        selected_pro_price = new HashMap<>();
        selected_pro_imgs = new HashMap<>();
        order_total = findViewById(R.id.order_total);
        pay_amount = findViewById(R.id.pay_amount);
        discount_amount = findViewById(R.id.discount_amount);
        view_products = findViewById(R.id.view_products);

        expand_customer_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the customer section and swaps the icon to match: plus when hidden,
                // minus when shown.
                if(customer_info.getVisibility() == View.VISIBLE){
                    customer_info.setVisibility(View.GONE);
                    expand_customer_info.setBackgroundResource(R.drawable.plus);
                }
                else{
                    customer_info.setVisibility(View.VISIBLE);
                    expand_customer_info.setBackgroundResource(R.drawable.minus);
                }
            }
        });

        expand_product_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(product_info.getVisibility() == View.VISIBLE){
                    product_info.setVisibility(View.GONE);
                    expand_product_info.setBackgroundResource(R.drawable.plus);
                }
                else{
                    product_info.setVisibility(View.VISIBLE);
                    expand_product_info.setBackgroundResource(R.drawable.minus);
                }
            }
        });

        // Recomputes the payable amount on every keystroke in the discount field. An empty field
        // in either box counts as 0.
        discount_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String DiscountAmount = s.toString();
                String TotalAmount = order_total.getText().toString();
                if(TotalAmount.isEmpty())
                {
                    TotalAmount = "0";
                }
                if(DiscountAmount.isEmpty())
                {
                    DiscountAmount = "0";
                }
                Double dblTotalAmount, dblDiscountAmount;
                try {
                    dblTotalAmount = Double.parseDouble(TotalAmount);
                    dblDiscountAmount = Double.parseDouble(DiscountAmount);
                } catch (NumberFormatException e) {
                    // A lone "." is no amount yet: the payable amount waits for one.
                    return;
                }
                // With the percentage option checked, the entered value is read as a percent of
                // the total. For example, a total of 1000 and an entry of 10 give a discount of
                // 100.
                if (rb_percentage.isChecked()){
                    dblDiscountAmount = (dblDiscountAmount * dblTotalAmount)/100;
                }
                Double PAmount = 0.0;
                // Caps the payable amount at zero. A total of 1000 with a discount of 100 gives
                // 900.0, while a discount of 1200 gives 0.0.
                if(dblTotalAmount > dblDiscountAmount)
                {
                    PAmount = dblTotalAmount-dblDiscountAmount;
                }
                else if(dblDiscountAmount >= dblTotalAmount)
                {
                    PAmount = 0.0;
                }
                // Concatenating the Double gives text such as "900.0", always with a decimal part.
                pay_amount.setText(""+PAmount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs the same computation when the total changes, including when adding or removing a
        // product rewrites order_total, so pay_amount follows every change to the selection.
        order_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String TotalAmount = s.toString();
                String DiscountAmount = discount_amount.getText().toString();
                if(TotalAmount.isEmpty())
                {
                    TotalAmount = "0";
                }
                if(DiscountAmount.isEmpty())
                {
                    DiscountAmount = "0";
                }
                Double dblTotalAmount, dblDiscountAmount;
                try {
                    dblTotalAmount = Double.parseDouble(TotalAmount);
                    dblDiscountAmount = Double.parseDouble(DiscountAmount);
                } catch (NumberFormatException e) {
                    // A lone "." is no amount yet: the payable amount waits for one.
                    return;
                }
                if (rb_percentage.isChecked()){
                    dblDiscountAmount = (dblDiscountAmount * dblTotalAmount)/100;
                }
                Double PAmount = 0.0;
                if(dblTotalAmount > dblDiscountAmount)
                {
                    PAmount = dblTotalAmount-dblDiscountAmount;
                }
                else if(dblDiscountAmount >= dblTotalAmount)
                {
                    PAmount = 0.0;
                }
                pay_amount.setText(""+PAmount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rb_fixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs on both check and uncheck, since the boolean is not read, and acts only
                // once an order total exists. Both radios apply the rule of the one checked now, so
                // whichever listener runs last leaves the right amount.
                if(!order_total.getText().toString().trim().equals(""))
                {
                    String DiscountAmount = discount_amount.getText().toString();
                    if(DiscountAmount.isEmpty())
                    {
                        DiscountAmount = "0";
                    }
                    Double dblDiscountAmount, dblTotalAmount;
                    try {
                        dblDiscountAmount = Double.parseDouble(DiscountAmount);
                        dblTotalAmount = Double.parseDouble(order_total.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone "." is no amount yet: the payable amount waits for one.
                        return;
                    }
                    if (rb_percentage.isChecked()){
                        dblDiscountAmount = (dblDiscountAmount * dblTotalAmount)/100;
                    }
                    Double PAmount = 0.0;
                    if(dblTotalAmount > dblDiscountAmount)
                    {
                        PAmount = dblTotalAmount-dblDiscountAmount;
                    }
                    else if(dblTotalAmount <= dblDiscountAmount)
                    {
                        PAmount = 0.0;
                    }
                    pay_amount.setText(""+PAmount);
                }
                else
                {
                    // Undoing the check with no total re-enters this listener once. On that second
                    // pass setChecked(false) changes nothing, so the recursion stops there.
                    rb_fixed.setChecked(false);
                    Toast.makeText(GenerateOfflineOrderActivity.this, "Please First Select Any Product", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rb_percentage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Uses the same guard as the fixed option: with no total yet the check is undone
                // and the user is asked to pick a product first.
                if(!order_total.getText().toString().trim().equals(""))
                {
                    String DiscountAmount = discount_amount.getText().toString();
                    if(DiscountAmount.isEmpty())
                    {
                        DiscountAmount = "0";
                    }
                    Double dblDiscountAmount, dblTotalAmount;
                    try {
                        dblDiscountAmount = Double.parseDouble(DiscountAmount);
                        dblTotalAmount = Double.parseDouble(order_total.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone "." is no amount yet: the payable amount waits for one.
                        return;
                    }
                    if (rb_percentage.isChecked()){
                        dblDiscountAmount = (dblDiscountAmount * dblTotalAmount)/100;
                    }
                    Double PAmount = 0.0;
                    if(dblTotalAmount > dblDiscountAmount)
                    {
                        PAmount = dblTotalAmount-dblDiscountAmount;
                    }
                    else if(dblTotalAmount <= dblDiscountAmount)
                    {
                        PAmount = 0.0;
                    }
                    pay_amount.setText(""+PAmount);
                }
                else
                {
                    rb_percentage.setChecked(false);
                    Toast.makeText(GenerateOfflineOrderActivity.this, "Please First Select Any Product", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The header rows and the close button all route through the expand buttons' own click
        // handlers, so visibility and icon are changed in one place only.
        layout_pro_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_product_info.callOnClick();
            }
        });

        layout_customer_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_customer_info.callOnClick();
            }
        });

        close_customer_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_customer_info.callOnClick();
            }
        });

        download_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the invoice link as a PDF through any app that handles the view action.
                // The link stays empty until PlaceOrder succeeds.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(whatsapp_url), "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No app found to open the invoice.", Toast.LENGTH_LONG).show();
                }
            }
        });

        sms_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any order exists OrderId is empty, and sendOfferMessage then only shows
                // an error toast.
                sendOfferMessage(OrderId);
            }
        });

        whatsapp_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String encodedMessage = null;
                try {
                    // Prefixes "+91" to the mobile field and passes the invoice link, URL-encoded,
                    // as the message text. For example, mobile 9876543210 gives
                    // phone=+919876543210.
                    encodedMessage = "https://api.whatsapp.com/send?phone=+91"+mobile_no.getText().toString().trim()+"&text=" + URLEncoder.encode(whatsapp_url,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PackageManager packageManager = getApplicationContext().getPackageManager();
                // A launch intent is found only when the package is installed; either the regular
                // or the business app is enough to proceed.
                Intent i = packageManager.getLaunchIntentForPackage("com.whatsapp");//normal whatsapp
                Intent gbIntent = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");//whatsapp business

                if(i == null && gbIntent == null){
                    Toast.makeText(getApplicationContext(),"Whatsapp app not installed in your phone",Toast.LENGTH_LONG).show();
                }
                else {
                    // The send link is opened with a plain view action, so the system chooses
                    // which installed app handles it.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setData(Uri.parse(encodedMessage));
                    startActivity(sendIntent);
                }
            }
        });

        generate_new_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh instance and finishes this one, so every map, list and field
                // starts empty for the next order.
                Intent intent = new Intent(GenerateOfflineOrderActivity.this, GenerateOfflineOrderActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Case-insensitive substring match on product name, so "sh" matches "Blue Shirt" and empty
     * text matches every product. The full arrayList is left untouched, and only the recycler's
     * adapter is replaced. It relies on recyclerView, which is assigned when the search dialog is
     * first opened, before any text watcher is attached.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<ProductsList> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (ProductsList s : arrayList) {
            //if the existing elements contains the search input
            if (s.getProductName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s);
            }
        }

        //showing the filtered list in a new adapter
        adapter = new RecyclerSpinnerDialogAdapter2(GenerateOfflineOrderActivity.this, filterdNames);
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Has the single View-argument shape of a layout click handler and only forwards to the
     * lookup.
     */
    public void findUserData(View v){
        findUserData_second();
    }
    
    /**
     * Validates the search text and, only if it passes, requests the customer's data and attaches
     * the add-product listener. The first failing check sets msg and validate.
     */
    private void findUserData_second(){

        String email_mobile = customer_email_mobile.getText().toString().trim();

        if(email_mobile.isEmpty()){
            msg = "Please Enter Email Address/Mobile No";
            validate = false;
        }
        else if(TextUtils.isDigitsOnly(email_mobile))
        {
            // Needs exactly ten digits, so "98765" fails here and "9876543210" passes.
            if(email_mobile.length() != 10)
            {
                msg = "Mobile No Must Be 10 Digits Long.";
                validate = false;
            }
            else
            {
                validate = true;
            }
        }
        else if(!email_mobile.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")){
            msg = "Please Enter Valid Email Address.";
            validate = false;
        }
        else
        {
            validate = true;
        }

        if(validate){

            // The search text goes into the query string as username, and from=yes is added. The
            // POST carries no JSON body.
            url = baseUrl+"get_user_data.php?username="+email_mobile+"&from=yes";
            RequestQueue queue = Volley.newRequestQueue(GenerateOfflineOrderActivity.this);
            JsonObjectRequest findDataRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            request_status = response.getBoolean("success");

                            // A false success flag leaves the screen unchanged and shows no
                            // message.
                            if(request_status)
                            {
                                expandable_customer_info.setVisibility(View.VISIBLE);
                                expandable_product_info.setVisibility(View.VISIBLE);
                                // These toggle the sections rather than force them open, so each
                                // one ends up in the opposite of the state it was in before the
                                // response.
                                expand_product_info.callOnClick();
                                expand_customer_info.callOnClick();
                                // A second successful lookup replaces the names of the first.
                                JSONArray stateslist = response.getJSONArray("states");
                                Stateslist.clear();
                                Countrylist.clear();
                                ProductList.clear();
                                arrayList.clear();
                                for (int i = 0; i<stateslist.length();i++)
                                {
                                    Stateslist.add(stateslist.getString(i));
                                }

                                ArrayAdapter<String> statesadapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Stateslist) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View mView = super.getView(position, convertView, parent);
                                        TextView mTextView = mView.findViewById(android.R.id.text1);
                                        mTextView.setTextSize(20);
                                        mTextView.setAllCaps(false);
                                        mTextView.setTextColor(Color.BLACK);
                                        return mView;
                                    }
                                };

                                JSONArray countrylist = response.getJSONArray("countries");
                                for (int i = 0; i<countrylist.length();i++)
                                {
                                    Countrylist.add(countrylist.getString(i));
                                }

                                ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Countrylist) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View mView = super.getView(position, convertView, parent);
                                        TextView mTextView = mView.findViewById(android.R.id.text1);
                                        mTextView.setTextSize(20);
                                        mTextView.setAllCaps(false);
                                        mTextView.setTextColor(Color.BLACK);
                                        return mView;
                                    }
                                };

                                JSONObject user_info = response.getJSONObject("user_info");
                                // An empty user_info object means no customer matched. The name
                                // fields are then left as they are, and userId is cleared, so the
                                // order is not booked to an earlier lookup's customer.
                                userId = "";
                                if(user_info.length()>0)
                                {
                                    // Stored for PlaceOrder, which sends customer_id only when
                                    // this is non-empty.
                                    userId = user_info.getString("customer_id");
                                    first_name.setText(user_info.getString("first_name"));
                                    last_name.setText(user_info.getString("last_name"));
                                    mobile_no.setText(user_info.getString("phone_no"));
                                    if(user_info.getString("state").length()>0)
                                    {
                                        user_info.getString("state");
                                    }

                                    if(user_info.getString("country").length()>0)
                                    {
                                        user_info.getString("country");
                                    }
                                }

                                JSONArray productsData = response.getJSONArray("product_list");
                                if(productsData.length()>0)
                                {
                                    // Fills every catalogue structure from each product: name to
                                    // id, id to image and price, name to attribute array, and the
                                    // spinner and dialog lists. If two products share a name, the
                                    // later one's id and attributes replace the earlier one's in
                                    // the name-keyed maps.
                                    for (int i = 0; i<productsData.length();i++)
                                    {
                                        JSONObject objProduct = productsData.getJSONObject(i);
                                        all_products.put(objProduct.getString("product_name"),objProduct.getString("product_id"));
                                        all_product_imgs.put(objProduct.getString("product_id"),objProduct.getString("product_image"));
                                        all_product_prices.put(objProduct.getString("product_id"),objProduct.getString("product_price"));
                                        ProductList.add(objProduct.getString("product_name"));
                                        product_attrs.put(objProduct.getString("product_name"), objProduct.getJSONArray("product_attrs"));
                                        ProductsList productsLists = new ProductsList();
                                        productsLists.setProductName(objProduct.getString("product_name"));
                                        productsLists.setProductImage(objProduct.getString("product_image"));
                                        arrayList.add(productsLists);
                                    }

                                    ArrayAdapter<String> productsadapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, ProductList) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View mView = super.getView(position, convertView, parent);
                                            TextView mTextView = mView.findViewById(android.R.id.text1);
                                            mTextView.setAllCaps(false);
                                            mTextView.setTextColor(Color.BLACK);
                                            return mView;
                                        }
                                    };
                                    // Fills the spinner with the names in reply order.
                                    products_list.setAdapter(productsadapter);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            // A missing or mistyped key stops processing at that point. Whatever
                            // was already filled stays, and the parser's message is shown.
                            msg = e.getMessage();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show Volley's message, which may be null.
                        msg = error.getMessage();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });

            queue.add(findDataRequest);

            // Attached as soon as the request is queued, not when its reply arrives, and replaced
            // on every validated lookup. The product maps must therefore hold the chosen name
            // before a click can find its id, image and price.
            add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // product chosen in the search dialog
                    final String product_name = GenerateOfflineOrderActivity.product_name;
                    // Nothing chosen yet, or the lookup's reply has not come: no product to add.
                    if(all_products.get(product_name) == null)
                    {
                        Toast.makeText(getApplicationContext(), "Please Select Product.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Chained lookups: the name gives the id, and the id gives the image and price
                    // saved with the selection.
                    final String ProductId = all_products.get(product_name).toString();
                    final String ProductImg = all_product_imgs.get(ProductId).toString();
                    final String ProductPrice = all_product_prices.get(ProductId).toString();

                    final JSONArray attrs = product_attrs.get(product_name);
                    // Products with attributes first show a dialog with one spinner per attribute;
                    // products without them go straight to the stock check.
                    if(attrs.length() > 0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GenerateOfflineOrderActivity.this);
                        builder.setTitle(product_name);

                        LinearLayout layout = new LinearLayout(GenerateOfflineOrderActivity.this);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams textweightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        // Fresh lists and maps, plus emptied selection strings, for each opening,
                        // so choices from a previous product never leak into this one.
                        spinnerlists = new ArrayList<>();
                        textviewlist = new ArrayList<>();
                        all_terms = new HashMap<>();
                        all_attributes = new HashMap<>();
                        pro_attr_terms = "";
                        proattrterms = "";
                        for( int i = 0 ; i < attrs.length();i++)
                        {
                            // A malformed attribute entry is logged, and the loop moves on to the
                            // next attribute.
                            try {
                                JSONObject attribute = attrs.getJSONObject(i);

                                LinearLayout option = new LinearLayout(GenerateOfflineOrderActivity.this);
                                option.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                option.setOrientation(LinearLayout.HORIZONTAL);
                                option.setPadding(10, 10, 20, 20);

                                TextView pro_attr_name = new TextView(GenerateOfflineOrderActivity.this);
                                pro_attr_name.setLayoutParams(textParam);
                                pro_attr_name.setText(attribute.getString("attribute_name"));
                                pro_attr_name.setTextColor(Color.BLACK);
                                pro_attr_name.setTextSize(20);
                                pro_attr_name.setPadding(10, 10, 10, 10);
                                textviewlist.add(pro_attr_name);

                                // Lets the Done handler turn a row's label text back into the
                                // attribute id.
                                all_attributes.put(attribute.getString("attribute_name"),attribute.getString("attribute_id"));

                                Spinner terms = new Spinner(GenerateOfflineOrderActivity.this);
                                terms.setLayoutParams(textweightParam);

                                List<String> termslists = new ArrayList<>();
                                terms.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.shape));
                                JSONArray term_values = attribute.getJSONArray("attribute_terms");
                                for(int j=0; j<term_values.length();j++)
                                {
                                    JSONObject term_value = term_values.getJSONObject(j);
                                    termslists.add(term_value.getString("term_name"));
                                    // One map serves every attribute, so a term name used under
                                    // two attributes keeps the id of the one loaded last.
                                    all_terms.put(term_value.getString("term_name"),term_value.getString("term_id"));
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, termslists) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View mView = super.getView(position, convertView, parent);
                                        TextView mTextView = mView.findViewById(android.R.id.text1);
                                        mTextView.setTextSize(20);
                                        mTextView.setAllCaps(false);
                                        mTextView.setTextColor(Color.BLACK);
                                        return mView;
                                    }
                                };
                                terms.setAdapter(adapter);
                                spinnerlists.add(terms);
                                option.addView(pro_attr_name);
                                option.addView(terms);

                                layout.addView(option);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Builds both selection strings from the rows in order. For
                                // example, Size(3) set to M(7) and Color(4) set to Red(9) give
                                // "3_7,4_9" and "Size-M, Color-Red".
                                for (int i = 0; i<spinnerlists.size();i++)
                                {
                                    Spinner ele = spinnerlists.get(i);
                                    TextView texts = textviewlist.get(i);
                                    String attr_id = all_attributes.get(texts.getText().toString());
                                    String term_id = all_terms.get(ele.getSelectedItem().toString());
                                    if(pro_attr_terms.isEmpty())
                                    {
                                        pro_attr_terms = attr_id+"_"+term_id;
                                        proattrterms = texts.getText().toString()+"-"+ele.getSelectedItem().toString();
                                    }
                                    else
                                    {
                                        pro_attr_terms = pro_attr_terms+","+attr_id+"_"+term_id;
                                        proattrterms = proattrterms+", "+texts.getText().toString()+"-"+ele.getSelectedItem().toString();
                                    }
                                }
                                // The stock check gets the product id and the attribute string.
                                // The product is recorded only if the server reports success, with
                                // this dialog's choice: another product's dialog may reset the
                                // fields before the reply comes.
                                final String attributeTerms = pro_attr_terms, attributeNames = proattrterms;
                                url = baseUrl+"check_stock.php";
                                // Request a string response from the provided URL.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject response_data = new JSONObject(response);
                                                    request_status = response_data.getBoolean("success");
                                                    msg = response_data.getString("message");
                                                    if(request_status)
                                                    {
                                                        String Selected_Product = selected_products.get(ProductId);
                                                        // The selection is keyed by product id, so adding
                                                        // the same product again replaces its earlier
                                                        // attributes instead of adding a second line. Each
                                                        // product counts once in the total.
                                                        selected_products.put(ProductId, attributeTerms);
                                                        selected_pro_attrs.put(ProductId,attributeNames);
                                                        selected_pro_imgs.put(ProductId,ProductImg);
                                                        selected_pro_price.put(ProductId,ProductPrice);

                                                        if(selected_pro_price != null)
                                                        {
                                                            Double Total = 0.0;
                                                            // Sums the stored price of every selected product,
                                                            // with an empty price counting as 0. Prices "250"
                                                            // and "" give "250.0".
                                                            for (Map.Entry<String, String> entry : selected_pro_price.entrySet()) {
                                                                String ProductPrice = entry.getValue().toString();
                                                                if(ProductPrice.isEmpty())
                                                                {
                                                                    ProductPrice = "0";
                                                                }
                                                                Double dblProductPrice = Double.parseDouble(ProductPrice);
                                                                Total = Total+dblProductPrice;
                                                            }
                                                            // Writing the total fires the order_total watcher,
                                                            // which recomputes pay_amount with the current
                                                            // discount.
                                                            order_total.setText(""+Total);
                                                        }
                                                        Toast.makeText(getApplicationContext(), "Product Added Successfully", Toast.LENGTH_LONG).show();
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    // Any failure while reading the reply, including a
                                                    // missing "message" key, is shown as a toast, and
                                                    // nothing further is recorded.
                                                    err_msg = e.getMessage();
                                                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        err_msg = error.getMessage();
                                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                    }
                                }){
                                    @Override
                                    protected Map<String, String> getParams() {
                                        // Volley calls this when the request is sent; it sends the
                                        // copy taken when the dialog closed.
                                        Map<String, String>  params = new HashMap<>();
                                        params.put("product_id", ProductId);
                                        params.put("product_attribute", attributeTerms);
                                        return params;
                                    }
                                };

                                Volley.newRequestQueue(GenerateOfflineOrderActivity.this).add(stringRequest);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                        builder.setView(layout);
                        // Touching outside the dialog does not close it; only Done or Cancel do.
                        final Dialog dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    else {
                        // Products without attributes are checked with the product id alone.
                        url = baseUrl+"check_stock.php";
                        // Request a string response from the provided URL.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject response_data = new JSONObject(response);
                                            request_status = response_data.getBoolean("success");
                                            msg = response_data.getString("message");
                                            if(request_status)
                                            {
                                                // selected_pro_attrs is not written here, so
                                                // ViewProducts shows no attribute line for these
                                                // products.
                                                selected_products.put(ProductId, "");
                                                selected_pro_imgs.put(ProductId,ProductImg);
                                                selected_pro_price.put(ProductId,ProductPrice);

                                                if(selected_pro_price != null)
                                                {
                                                    // Recomputes the total across the whole selection
                                                    // exactly as the attribute branch does, triggering
                                                    // the same pay_amount update.
                                                    Double Total = 0.0;
                                                    for (Map.Entry<String, String> entry : selected_pro_price.entrySet()) {
                                                        String ProductPrice = entry.getValue().toString();
                                                        if(ProductPrice.isEmpty())
                                                        {
                                                            ProductPrice = "0";
                                                        }
                                                        Double dblProductPrice = Double.parseDouble(ProductPrice);
                                                        Total = Total+dblProductPrice;
                                                    }
                                                    order_total.setText(""+Total);
                                                }
                                                Toast.makeText(getApplicationContext(), "Product Added Successfully", Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            err_msg = e.getMessage();
                                            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                err_msg = error.getMessage();
                                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String>  params = new HashMap<>();
                                params.put("product_id", ProductId);
                                return params;
                            }
                        };

                        Volley.newRequestQueue(GenerateOfflineOrderActivity.this).add(stringRequest);
                    }
                }
            });
        }
        else
        {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public void PlaceOrder(View v){

        // The progress dialog is shown before validation and is dismissed on every exit: the
        // failed-validation path, the response handler and the error handler.
        progress = new ProgressDialog(GenerateOfflineOrderActivity.this);
        Window window = progress.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        final String OrderTotal = order_total.getText().toString().trim();
        final String DiscountAmount = discount_amount.getText().toString().trim();
        final String AmountToPay = pay_amount.getText().toString().trim();
        final String FirstName = first_name.getText().toString().trim();
        final String LastName = last_name.getText().toString().trim();
        final String MobileNo = mobile_no.getText().toString().trim();

        // An empty total field leaves total at its previous value, which is 0.0 for a fresh
        // screen. An amount that is no number (a lone ".") stops the order.
        try {
            if(!OrderTotal.isEmpty()){total = Double.parseDouble(OrderTotal);}
            if(!DiscountAmount.isEmpty()){discount_value = Double.parseDouble(DiscountAmount);}
        } catch (NumberFormatException e) {
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Please Enter Valid Amount.", Toast.LENGTH_LONG).show();
            return;
        }
        validate = true;
        // The discount type is sent as a code: "1" for the fixed option and "2" for the percentage
        // option.
        if (rb_fixed.isChecked()){
            discount = "1";
        }
        else if (rb_percentage.isChecked()){
            discount = "2";
        }else {
            msg = "Please Select Discount Type.";
            validate = false;
        }

        ProductInfo = "";
        if(selected_products != null)
        {
            // Serialises the selection as id=attributes entries joined by "__". For example,
            // product 12 with "3_7,4_9" and product 15 with no attributes give "12=3_7,4_9__15=".
            // Entry order follows the HashMap's iteration order.
            for (Map.Entry<String, String> entry : selected_products.entrySet()) {
                if(ProductInfo.isEmpty())
                {
                    ProductInfo = entry.getKey()+"="+entry.getValue().toString();
                }
                else
                {
                    ProductInfo = ProductInfo+"__"+entry.getKey()+"="+entry.getValue().toString();
                }
            }
        }

        // ArrayAdapter item ids equal positions, so this gives "0" for the placeholder and "1" to
        // "3" for Cash, Online and Credit.
        final String finalPayment_mode = String.valueOf(spin_payment_mode.getSelectedItemId());

        // Checked in order, and the first failing field decides the message shown; a missing
        // discount type, checked above, also stops the order.
        if(total < 0.0)
        {
            msg = "Order Total Can Not 0.";
            validate = false;
        }
        else if(MobileNo.isEmpty())
        {
            msg = "Please Enter Mobile No.";
            validate = false;
        }
        else if(FirstName.isEmpty())
        {
            msg = "Please Enter First Name.";
            validate = false;
        }
        else if(LastName.isEmpty())
        {
            msg = "Please Enter Last Name.";
            validate = false;
        }
        else if(ProductInfo.isEmpty()){
            msg = "Please Select Product.";
            validate = false;
        }
        else if(finalPayment_mode.equals("0"))
        {
            msg = "Please Select Payment Mode.";
            validate = false;
        }

        if(!validate)
        {
            progress.dismiss();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Posts the order form fields. Only a reply with success true reveals the sharing
            // actions.
            url = baseUrl+"generate_offline_order.php";
            // Request a string response from the provided URL.
            RequestQueue queue = Volley.newRequestQueue(GenerateOfflineOrderActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject response_data = new JSONObject(response);
                                request_status = response_data.getBoolean("success");
                                msg = response_data.getString("message");
                                if(request_status)
                                {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                    // Shows the download, SMS, WhatsApp and new-order actions and
                                    // scrolls down to them.
                                    layout_expand_info.setVisibility(View.VISIBLE);
                                    OrderScrollView.fullScroll(View.FOCUS_DOWN);
                                    // OrderId feeds the SMS request. The separate order_id and
                                    // customer_id build the invoice address used by the download
                                    // and WhatsApp buttons.
                                    OrderId = response_data.getString("OrderId");
                                    String order_id = response_data.getString("order_id");
                                    String customer_id = response_data.getString("customer_id");
                                    String endUrl = "order_invoice.php?id="+order_id+"&user_id="+customer_id+"&order_type=2";
                                    whatsapp_url = apiObject.getOnly_link()+endUrl;
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                err_msg = e.getMessage();
                                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                            }
                            // Dismissed after both the success and failure branches, so the
                            // blocking spinner never stays up once a reply is parsed.
                            progress.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    // Evaluated when Volley sends the request. customer_id is included only when
                    // the lookup returned a customer, and product_info only when something is
                    // selected.
                    Map<String, String>  params = new HashMap<>();
                    params.put("order_total", OrderTotal);
                    params.put("discount_amount", DiscountAmount);
                    params.put("pay_amount", AmountToPay);
                    params.put("first_name", FirstName);
                    params.put("last_name", LastName);
                    params.put("mobile_no", MobileNo);
                    params.put("discount_type", discount);
                    params.put("payment_mode", finalPayment_mode);
                    if(!userId.isEmpty())
                    {
                        params.put("customer_id", userId);
                    }
                    if(!ProductInfo.isEmpty())
                    {
                        params.put("product_info", ProductInfo);
                    }
                    return params;
                }
            };
            queue.add(stringRequest);
        }
    }

    public  void ViewProducts(View v)
    {
        if(selected_products != null)
        {
            // Lists each selected product with its image, its name numbered from 1, its chosen
            // attributes and a delete icon.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Selected Products");

            final LinearLayout product_info = new LinearLayout(GenerateOfflineOrderActivity.this);
            product_info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            product_info.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParam.gravity = Gravity.CENTER;
            int i = 1;
            for (Map.Entry<String, String> entry : selected_products.entrySet()) {
                String selected_product_id = ""+entry.getKey();
                String selected_product_attributes = entry.getValue().toString();
                String[] ProductAttributes = selected_product_attributes.split(",");

                // Recovers the product name by scanning the name-to-id map for the selected id.
                // The running number advances once per match.
                for (Map.Entry<String, String> product_entry : all_products.entrySet()) {
                    if(product_entry.getValue().equals(selected_product_id))
                    {
                        final LinearLayout product_data = new LinearLayout(GenerateOfflineOrderActivity.this);
                        product_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        product_data.setOrientation(LinearLayout.HORIZONTAL);
                        product_data.setPadding(10,10, 10, 10);

                        LinearLayout product_details = new LinearLayout(GenerateOfflineOrderActivity.this);
                        product_details.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        product_details.setOrientation(LinearLayout.VERTICAL);

                        ImageView pro_img = new ImageView(GenerateOfflineOrderActivity.this);
                        pro_img.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
                        // Picasso loads the stored image address, scaling only images larger than
                        // 100 by 100 down to that size, and places the result in a 200 by 200
                        // view.
                        Picasso.get().load(selected_pro_imgs.get(selected_product_id).toString())
                                .resize(100, 100)
                                .onlyScaleDown()
                                .into(pro_img);
                        product_data.addView(pro_img);

                        TextView pro_name = new TextView(GenerateOfflineOrderActivity.this);
                        pro_name.setLayoutParams(textParam);
                        pro_name.setText(i+") "+product_entry.getKey());
                        pro_name.setTextColor(Color.BLACK);
                        pro_name.setTextSize(20);
                        pro_name.setPadding(20, 10, 10, 10);
                        product_details.addView(pro_name);

                        TextView pro_attrs = new TextView(GenerateOfflineOrderActivity.this);
                        pro_attrs.setLayoutParams(textParam);
                        // Only products added through the attribute dialog have readable
                        // attributes, so the others get an empty line.
                        if(selected_pro_attrs.get(selected_product_id) != null)
                        {
                            pro_attrs.setText(pro_attrs.getText()+"    "+selected_pro_attrs.get(selected_product_id));
                        }
                        pro_attrs.setTextColor(Color.BLACK);
                        pro_attrs.setTextSize(20);
                        pro_attrs.setPadding(20, 10, 10, 10);
                        product_details.addView(pro_attrs);

                        product_data.addView(product_details);
                        product_info.addView(product_data);
                        final String ProId = selected_product_id;

                        // The delete icon is a separate child added after the product row in the
                        // vertical list, so removal must take out both views.
                        ImageView img = new ImageView(GenerateOfflineOrderActivity.this);
                        img.setLayoutParams(imgParam);
                        img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.delete_logo));
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the product from all four selected maps together, so
                                // they stay keyed by the same ids. It then rebuilds the total,
                                // whose setText fires the watcher that updates pay_amount.
                                selected_products.remove(ProId);
                                selected_pro_attrs.remove(ProId);
                                selected_pro_imgs.remove(ProId);
                                selected_pro_price.remove(ProId);
                                product_info.removeView(img);
                                product_info.removeView(product_data);
                                if(selected_pro_price != null)
                                {
                                    Double Total = 0.0;
                                    for (Map.Entry<String, String> entry : selected_pro_price.entrySet()) {
                                        String ProductPrice = entry.getValue().toString();
                                        if(ProductPrice.isEmpty())
                                        {
                                            ProductPrice = "0";
                                        }
                                        Double dblProductPrice = Double.parseDouble(ProductPrice);
                                        Total = Total+dblProductPrice;
                                    }
                                    order_total.setText(""+Total);
                                }
                            }
                        });
                        product_info.addView(img);

                        i++;
                    }
                }
            }

            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.setView(product_info);
            final Dialog dialog = builder.create();
            dialog.show();
            // Touching outside does not close the list; only the Close button does.
            dialog.setCanceledOnTouchOutside(false);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Product Selected", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    public  void sendOfferMessage(String orderNumber)
    {
        // An empty order number, which is the case before any order succeeds, only shows a generic
        // error.
        if(orderNumber.isEmpty())
        {
            Toast.makeText(getApplicationContext(), "Something Went Wrong.Please Try Again Later", Toast.LENGTH_LONG).show();
        }
        else
        {
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

            // Posts only the order id, then shows the server's message or the failure text as a
            // short toast.
            url = baseUrl+"send_offline_order_sms.php";
            StringRequest sms_request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject response_data = new JSONObject(response);
                        request_status = response_data.getBoolean("success");
                        msg = response_data.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception e)
                    {
                        err_msg = e.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<>();
                    params.put("order_id", orderNumber);
                    return params;
                }
            };
            queue.add(sms_request);
        }
    }
}
