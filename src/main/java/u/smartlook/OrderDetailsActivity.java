/*
 * Shows one order fetched from the server by id and lets the user act on it according to its
 * stage. onCreate reads the order_id and order_type extras, wires the toolbar actions, then posts
 * a single request. Its response handler builds every card and button in code inside
 * order_details. Those buttons open dialogs that collect input and call the request methods below,
 * which post to scripts under baseUrl. On success these methods either open ManageOrderActivity
 * with a "from" tag or start this screen again for the same order. The fields url, msg, err_msg
 * and request_status are shared scratch state that every request overwrites.
 */
package u.smartlook;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity so the toolbar can act as the support action bar and its up arrow
 * reaches onSupportNavigateUp.
 */
public class OrderDetailsActivity extends AppCompatActivity {

    /**
     * Vertical container that the order response handler fills with cards and buttons. addView
     * appends each one after the existing children, so the screen order is exactly the order in
     * which the handler adds them.
     */
    LinearLayout order_details;
    /**
     * Both values come from the launching intent. order_type chooses the fetch endpoint and which
     * stage-specific sections are built. It must be present, because it is dereferenced with
     * equals before any check. It is separate from the server's own order_type field read from the
     * response, which drives other sections.
     */
    String order_id, order_type;
    /**
     * Success flag of whichever response arrived most recently. Every callback overwrites it and
     * branches on it at once, so it carries no state between requests.
     */
    Boolean request_status;
    /**
     * Message of the most recent response or error. It is set just before being shown in a toast,
     * so its earlier value never matters.
     */
    String msg;
    /**
     * Endpoint of the request currently being built. Every request method assigns it immediately
     * before constructing its request, so its value only matters at that moment; callbacks never
     * read it.
     */
    String url;
    /**
     * Note dialog created once in onCreate from dialog_add_note. Every Add_note_dialog call reuses
     * it, and add_note dismisses it after a successful save.
     */
    Dialog d;
    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Read once, when the activity object is constructed. Every endpoint below is this prefix
     * followed by a script name.
     */
    String baseUrl = apiObject.getBaseurl();
    String image_url;

    Boolean validate = true;
    /**
     * Starts as the configuration's generic error text and is shown when the order response cannot
     * be read or the fetch fails. The StringRequest handlers below overwrite it with exception or
     * Volley messages, so it holds the text of whichever failure came last.
     */
    String err_msg = apiObject.getErrMsg();
    /**
     * Shows the order note. It is created only while building a "new" order, and add_note writes
     * the saved note into it. Only the "new" screen has the Add Note button that leads to that
     * write.
     */
    TextView label_note_final;
    /**
     * Symbol for currency code INR, as rendered by the default locale. It is put directly before
     * every amount, so a total of 1500 shows as that symbol followed by 1500, with no space.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    /**
     * Outer activity reference for anonymous listeners. It is used where dialogs, toasts and
     * permission requests need the activity itself rather than the application context.
     */
    OrderDetailsActivity instance = this;
    /**
     * Toolbar-level actions. download opens the invoice link as a PDF, sms asks the server to send
     * the offline-order message, whatsapp shares the invoice link in a chat, and redirect_home
     * opens HomeScreenActivity.
     */
    ImageView download_bill_activity, sms_bill_activity, whatsapp_bill_activity, redirect_home;
    /**
     * Invoice link built in the order response handler. It keeps its initial value until that
     * response is handled, so the download and share buttons only carry the real link after the
     * fetch succeeds.
     */
    String whatsappLink = "";
    /**
     * Customer phone copied from the response for the toolbar share button. That button dials it
     * as +91 followed by this value.
     */
    String mobile_number = "";
    /**
     * Panel of offline-order actions. Its visibility is first set from the intent's order_type.
     * Later in the same response it is forced to GONE whenever the server's order_type is not "2".
     */
    LinearLayout linear_offline_order;
    /**
     * Web view whose client shows the progress dialog when a page starts loading and hides it when
     * loading finishes or fails.
     */
    WebView company_info_htmltoPdf;
    /**
     * The single progress dialog used by the web view callbacks. It is created in onCreate before
     * the web view client that uses it is attached.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the most recent date picker. Each tap on the dispatch-date field replaces it with a
     * new dialog that starts at today.
     */
    DatePickerDialog datePickerDialog;

    /**
     * State names from the order response. They become the data of the state spinner in the
     * address edit dialog. The list is created empty in onCreate and filled by the response
     * handler before the edit button exists, so the spinner never opens over a list that is still
     * loading.
     */
    List<String> Stateslist;

    /**
     * Builds the static parts first and then sends the order request. Nothing order-specific
     * exists until the response arrives, because all cards and most click handlers are created
     * inside the response callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // The progress dialog must exist before the web view client below is attached, since that
        // client shows and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, which is why the
        // toolbar is set first.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        company_info_htmltoPdf = findViewById(R.id.company_info_htmltoPdf);
        redirect_home = findViewById(R.id.redirect_home);
        // Starts HomeScreenActivity on top of this screen; this activity is not finished, so back
        // returns here.
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });
        linear_offline_order = findViewById(R.id.linear_offline_order);
        download_bill_activity = findViewById(R.id.download_bill_activity);

        sms_bill_activity = findViewById(R.id.sms_bill_activity);
        whatsapp_bill_activity = findViewById(R.id.whatsapp_bill_activity);

        // Hands the invoice link to any app that can view application/pdf, or says that none can.
        // The link is only filled in by the order response, which also shows the button.
        download_bill_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(whatsappLink), "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No app found to open the invoice.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The web view load callbacks drive the progress dialog. onPageStarted shows it, and both
        // onPageFinished and onReceivedError dismiss it, so every load that starts ends with the
        // dialog hidden.
        company_info_htmltoPdf.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs the error code and description under the tag used across this class before
                // hiding the dialog.
                Log.e("ubm web", errorCode + "  ==Failed===  " + description);
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("ubm web", "  ==finish===  " + url);
                progressDialog.dismiss();
            }
        });

        // Passes the intent's order id to the one-argument sendOfferMessage, which posts it to
        // send_offline_order_sms.php. That overload rejects an empty id with a toast.
        sms_bill_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOfferMessage(order_id);
            }
        });

        whatsapp_bill_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an api.whatsapp.com send link. The phone is +91 plus mobile_number and
                // the text is the invoice link, URL-encoded so its own ?, = and & cannot split the
                // outer query. Example: order_invoice.php?id=a&user_id=b is sent as
                // order_invoice.php%3Fid%3Da%26user_id%3Db.
                String encoded_uri = null;
                try {
                    encoded_uri = ("https://api.whatsapp.com/send?phone=" + "+91" + mobile_number + "&text=" + URLEncoder.encode(whatsappLink, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The first lookup is for package com.whatsapp and the second for
                // com.whatsapp.w4b. A non-null launch intent means that package is installed and
                // launchable, and either one is enough to open the link.
                Intent whatsapp_intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                Intent whatsapp_business_intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                if (whatsapp_intent != null || whatsapp_business_intent != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the chat app start in its own task. The intent carries only
                    // the link, so the system picks which installed app handles it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(encoded_uri));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The note dialog is built here, before any response arrives, so the Add Note button
        // created later always finds it ready.
        d = new Dialog(OrderDetailsActivity.this);
        d.setContentView(R.layout.dialog_add_note);
        Intent intent = getIntent();
        // Both extras are read once. order_id is reused by every action below. order_type must not
        // be null, because the equals calls that follow dereference it.
        order_id = intent.getStringExtra("order_id");
        order_type = intent.getStringExtra("order_type");
        Stateslist = new ArrayList<>();

        order_details = findViewById(R.id.order_details);

        // Offline orders are fetched from a separate script. The id goes into the query string
        // exactly as it arrived, without encoding.
        if (order_type.equals("offline")) {
            url = baseUrl + "offline_order_info.php?order_id=" + order_id;
        } else {
            url = baseUrl + "order_info.php?order_id=" + order_id;
        }


        // Each request method creates its own Volley queue; this one carries only the order fetch.
        RequestQueue queue = Volley.newRequestQueue(OrderDetailsActivity.this);

        // POST with a null JSON body, so order_id in the URL is the only parameter. Volley
        // delivers both callbacks on the main thread, which is why the listener can create and
        // attach views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or non-boolean success key throws JSONException. The outer catch
                    // turns that into the generic error toast.
                    request_status = response.getBoolean("success");
                    if (request_status) {

                        // Every listener created below captures this object and reads its keys
                        // again when clicked. Nothing is copied out in advance, so the dialogs
                        // always show the values from this one response.
                        JSONObject jsonObject = response.getJSONObject("result");
                        // Everything from here to the end of the layout build runs inside a try
                        // whose catch is empty. The first missing or mistyped key stops adding
                        // cards at that point and shows no message. Cards attached before the
                        // failure stay on screen.
                        try {
                            {
                                // Stored first, so the toolbar share button has a number even if a
                                // later key fails.
                                mobile_number = jsonObject.getString("customer_phone");
                                // Shows the offline panel only for the offline intent type. The
                                // buyer section later in this handler may hide it again.
                                if (order_type.equals("offline")) {
                                    linear_offline_order.setVisibility(View.VISIBLE);
                                } else {
                                    linear_offline_order.setVisibility(View.GONE);
                                }
                                // Example: encode_id "a" and encode_customer_id "b" give the
                                // configured link prefix followed by
                                // order_invoice.php?id=a&user_id=b. An offline order then appends
                                // &order_type=2.
                                whatsappLink = apiObject.getOnly_link() + "order_invoice.php?id=" + jsonObject.getString("encode_id") + "&user_id=" + jsonObject.getString("encode_customer_id");
                                if (order_type.equals("offline")) {
                                    whatsappLink += "&order_type=2";
                                }
                                // Summary card. It holds the total, an optional discount, the
                                // received amount, optional wallet and online payment rows, the
                                // order id and, for some orders, the edit-price button. Rows
                                // appear top to bottom in the order they are added to
                                // linearLayout.
                                CardView cardView = new CardView(getApplicationContext());
                                cardView.setCardBackgroundColor(Color.WHITE);
                                cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                cardView.setUseCompatPadding(true);
                                cardView.setRadius(10);

                                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                linearLayout.setOrientation(LinearLayout.VERTICAL);

                                // Each amount row is a horizontal pair: a bold label of natural
                                // width, then a full-width value aligned right, so values line up
                                // at the right edge.
                                LinearLayout linear_total_payment = new LinearLayout(getApplicationContext());
                                linear_total_payment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                linear_total_payment.setOrientation(LinearLayout.HORIZONTAL);
                                linear_total_payment.setPadding(20, 20, 20, 20);

                                TextView label_total = new TextView(getApplicationContext());
                                label_total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                label_total.setTextSize(20);
                                label_total.setPadding(20, 10, 10, 10);
                                label_total.setText("Total Amount");
                                label_total.setTextColor(Color.BLACK);
                                label_total.setTypeface(null, Typeface.BOLD);
                                linear_total_payment.addView(label_total);

                                TextView value_total = new TextView(getApplicationContext());
                                value_total.setTextSize(20);
                                value_total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                value_total.setPadding(10, 10, 20, 10);
                                // The amount is shown as the server's string and is not
                                // reformatted, so "1500.50" appears exactly as sent, after the
                                // currency symbol.
                                value_total.setText(currency_symbol + jsonObject.getString("order_grand_total"));
                                value_total.setTextColor(Color.RED);
                                value_total.setTypeface(null, Typeface.BOLD);
                                value_total.setGravity(Gravity.RIGHT);
                                linear_total_payment.addView(value_total);
                                linearLayout.addView(linear_total_payment);

                                // getDouble accepts a JSON number or a numeric string. The
                                // discount row is added only for a value above 0, so a discount of
                                // 0 or less leaves it out.
                                if (jsonObject.getDouble("order_discount_total") > 0) {

                                    LinearLayout linear_discount = new LinearLayout(getApplicationContext());
                                    linear_discount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    linear_discount.setOrientation(LinearLayout.HORIZONTAL);
                                    linear_discount.setPadding(20, 20, 20, 20);

                                    TextView label_discount = new TextView(getApplicationContext());
                                    label_discount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    label_discount.setTextSize(20);
                                    label_discount.setPadding(20, 10, 10, 10);
                                    label_discount.setText("Discount Amount");
                                    label_discount.setTextColor(Color.BLACK);
                                    label_discount.setTypeface(null, Typeface.BOLD);
                                    linear_discount.addView(label_discount);

                                    TextView value_discount = new TextView(getApplicationContext());
                                    value_discount.setTextSize(20);
                                    value_discount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    value_discount.setPadding(10, 10, 20, 10);
                                    value_discount.setText(currency_symbol + jsonObject.getString("order_discount_total"));
                                    value_discount.setTextColor(Color.RED);
                                    value_discount.setTypeface(null, Typeface.BOLD);
                                    value_discount.setGravity(Gravity.RIGHT);
                                    linear_discount.addView(value_discount);
                                    linearLayout.addView(linear_discount);

                                }

                                // The received row is always added, even when the received amount
                                // is 0.
                                LinearLayout linear_recieved = new LinearLayout(getApplicationContext());
                                linear_recieved.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                linear_recieved.setOrientation(LinearLayout.HORIZONTAL);
                                linear_recieved.setPadding(20, 20, 20, 20);

                                TextView label_recieved = new TextView(getApplicationContext());
                                label_recieved.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                label_recieved.setTextSize(20);
                                label_recieved.setPadding(20, 10, 10, 10);
                                label_recieved.setText("Recieved Amount");
                                label_recieved.setTextColor(Color.BLACK);
                                label_recieved.setTypeface(null, Typeface.BOLD);
                                linear_recieved.addView(label_recieved);

                                TextView value_recieved = new TextView(getApplicationContext());
                                value_recieved.setTextSize(20);
                                value_recieved.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                value_recieved.setPadding(10, 10, 20, 10);
                                value_recieved.setText(currency_symbol + jsonObject.getString("received_amount"));
                                value_recieved.setTextColor(Color.RED);
                                value_recieved.setTypeface(null, Typeface.BOLD);
                                value_recieved.setGravity(Gravity.RIGHT);
                                linear_recieved.addView(value_recieved);
                                linearLayout.addView(linear_recieved);
                                // The wallet row is labelled with the wallet_type text and appears
                                // only when wallet_tran_amount is above 0.
                                if (jsonObject.getDouble("wallet_tran_amount") > 0) {
                                    LinearLayout linear_recieved_amount = new LinearLayout(getApplicationContext());
                                    linear_recieved_amount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    linear_recieved_amount.setOrientation(LinearLayout.HORIZONTAL);
                                    linear_recieved_amount.setPadding(20, 20, 20, 20);

                                    TextView label_recieved_amount = new TextView(getApplicationContext());
                                    label_recieved_amount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    label_recieved_amount.setTextSize(20);
                                    label_recieved_amount.setPadding(20, 10, 10, 10);
                                    label_recieved_amount.setText(jsonObject.getString("wallet_type"));
                                    label_recieved_amount.setTextColor(Color.BLACK);
                                    label_recieved_amount.setTypeface(null, Typeface.BOLD);
                                    linear_recieved_amount.addView(label_recieved_amount);

                                    TextView value_recieved_amount = new TextView(getApplicationContext());
                                    value_recieved_amount.setTextSize(20);
                                    value_recieved_amount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    value_recieved_amount.setPadding(10, 10, 20, 10);
                                    value_recieved_amount.setText(currency_symbol + jsonObject.getString("wallet_tran_amount"));
                                    value_recieved_amount.setTextColor(Color.RED);
                                    value_recieved_amount.setTypeface(null, Typeface.BOLD);
                                    value_recieved_amount.setGravity(Gravity.RIGHT);
                                    linear_recieved_amount.addView(value_recieved_amount);
                                    linearLayout.addView(linear_recieved_amount);

                                    // This check is nested inside the wallet check. An online
                                    // payment row therefore appears only when both
                                    // wallet_tran_amount and online_pay_amount are above 0.
                                    if (jsonObject.getDouble("online_pay_amount") > 0) {
                                        LinearLayout linear_online_pay = new LinearLayout(getApplicationContext());
                                        linear_online_pay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        linear_online_pay.setOrientation(LinearLayout.HORIZONTAL);
                                        linear_online_pay.setPadding(20, 20, 20, 20);

                                        TextView label_online_pay = new TextView(getApplicationContext());
                                        label_online_pay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        label_online_pay.setTextSize(20);
                                        label_online_pay.setPadding(20, 10, 10, 10);
                                        // The label is the server's payment method text, so the
                                        // row reads as that method followed by its amount.
                                        label_online_pay.setText(jsonObject.getString("online_pay_method"));
                                        label_online_pay.setTextColor(Color.BLACK);
                                        label_online_pay.setTypeface(null, Typeface.BOLD);
                                        linear_online_pay.addView(label_online_pay);

                                        TextView value_online_pay = new TextView(getApplicationContext());
                                        value_online_pay.setTextSize(20);
                                        value_online_pay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        value_online_pay.setPadding(10, 10, 20, 10);
                                        value_online_pay.setText(currency_symbol + jsonObject.getString("online_pay_amount"));
                                        value_online_pay.setTextColor(Color.RED);
                                        value_online_pay.setTypeface(null, Typeface.BOLD);
                                        value_online_pay.setGravity(Gravity.RIGHT);
                                        linear_online_pay.addView(value_online_pay);
                                        linearLayout.addView(linear_online_pay);
                                    }
                                }

                                // The order id row is added after all amount rows. Unlike the
                                // amount labels, its label is not bold.
                                LinearLayout linear_order_id = new LinearLayout(getApplicationContext());
                                linear_order_id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                linear_order_id.setOrientation(LinearLayout.HORIZONTAL);
                                linear_order_id.setPadding(20, 20, 20, 20);

                                TextView label_order_id = new TextView(getApplicationContext());
                                label_order_id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                label_order_id.setTextSize(20);
                                label_order_id.setPadding(20, 10, 10, 10);
                                label_order_id.setText("Order ID");
                                label_order_id.setTextColor(Color.BLACK);
                                linear_order_id.addView(label_order_id);

                                TextView value_order_id = new TextView(getApplicationContext());
                                value_order_id.setTextSize(20);
                                value_order_id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                value_order_id.setPadding(10, 10, 20, 10);
                                // Shows the response's OrderId key, which is read separately from
                                // the order_id extra used for requests.
                                value_order_id.setText(jsonObject.getString("OrderId"));
                                value_order_id.setTextColor(Color.RED);
                                value_order_id.setTypeface(null, Typeface.BOLD);
                                value_order_id.setGravity(Gravity.RIGHT);
                                linear_order_id.addView(value_order_id);
                                linearLayout.addView(linear_order_id);
                                // Compares the server's order_type field, not the intent extra.
                                // For "2" the edit-price button is left out. The same test below
                                // also leaves out the charges, pickup and payment cards and the
                                // email row.
                                if (!jsonObject.getString("order_type").equals("2")) {

                                    // The button is created only when its test passes. It is
                                    // attached to the summary card after the order id row.
                                    Button edit_price = new Button(getApplicationContext());
                                    edit_price.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    edit_price.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    edit_price.setTextColor(Color.WHITE);
                                    edit_price.setTextSize(20);
                                    edit_price.setText("Edit Price");

                                    edit_price.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each tap builds a fresh dialog, so its fields are
                                            // refilled from the original response rather than from
                                            // an earlier unsaved edit.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Edit Details");
                                            LinearLayout editBuyer = new LinearLayout(OrderDetailsActivity.this);
                                            editBuyer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            editBuyer.setOrientation(LinearLayout.VERTICAL);
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            final EditText input_first_name = new EditText(OrderDetailsActivity.this);
                                            input_first_name.setLayoutParams(layoutParams);
                                            input_first_name.setPadding(10, 10, 10, 10);
                                            input_first_name.setTextSize(20);

                                            final EditText input_last_name = new EditText(OrderDetailsActivity.this);
                                            input_last_name.setLayoutParams(layoutParams);
                                            input_last_name.setPadding(10, 10, 10, 10);
                                            input_last_name.setTextSize(20);

                                            // TYPE_CLASS_NUMBER gives a digits-only keyboard
                                            // without a decimal point. The prefilled text is
                                            // whatever the server sent.
                                            final EditText input_order_total = new EditText(OrderDetailsActivity.this);
                                            input_order_total.setLayoutParams(layoutParams);
                                            input_order_total.setPadding(10, 10, 10, 10);
                                            input_order_total.setTextSize(20);
                                            input_order_total.setSingleLine(true);
                                            // Single-line numeric input, so the total stays one
                                            // parseable token for the watchers below.
                                            input_order_total.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            try {
                                                input_order_total.setText(jsonObject.getString("order_grand_total"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            final EditText input_received_amount = new EditText(OrderDetailsActivity.this);
                                            input_received_amount.setLayoutParams(layoutParams);
                                            input_received_amount.setPadding(10, 10, 10, 10);
                                            input_received_amount.setTextSize(20);
                                            input_received_amount.setSingleLine(true);
                                            input_received_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            try {
                                                input_received_amount.setText(jsonObject.getString("received_amount"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            final EditText input_amount_to_pay = new EditText(OrderDetailsActivity.this);
                                            input_amount_to_pay.setLayoutParams(layoutParams);
                                            input_amount_to_pay.setPadding(10, 10, 10, 10);
                                            input_amount_to_pay.setTextSize(20);
                                            input_amount_to_pay.setSingleLine(true);
                                            input_amount_to_pay.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            try {
                                                // Amount to pay starts as grand total minus
                                                // received, formatted by Double. For example, 1500
                                                // and 500 give "1000.0". Both values are read as
                                                // strings and parsed, so both must be numeric text.
                                                input_amount_to_pay.setText(Double.valueOf(Double.parseDouble(jsonObject.getString("order_grand_total")) - Double.parseDouble(jsonObject.getString("received_amount"))) + "");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            final TextView text_total = new TextView(OrderDetailsActivity.this);
                                            text_total.setLayoutParams(layoutParams);
                                            text_total.setText("Order Total");
                                            text_total.setTextSize(20);

                                            final TextView text_recieved = new TextView(OrderDetailsActivity.this);
                                            text_recieved.setLayoutParams(layoutParams);
                                            text_recieved.setText("Received Amount");
                                            text_recieved.setTextSize(20);
                                            final TextView text_amount = new TextView(OrderDetailsActivity.this);
                                            text_amount.setLayoutParams(layoutParams);
                                            text_amount.setText("Amount To Pay");
                                            text_amount.setTextSize(20);

                                            // Recomputes amount to pay on every change to the
                                            // received field. The total is read fresh from its
                                            // field each time, so all three fields stay in step
                                            // while the user types.
                                            input_received_amount.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // An emptied field is set back to "0". That setText
                                                    // runs this watcher again with "0", which is not
                                                    // empty, so the recursion stops after one extra
                                                    // pass. Replacing s makes this pass compute with 0
                                                    // as well.
                                                    if (s.length() == 0) {
                                                        input_received_amount.setText("0");
                                                        s = "0";
                                                    }
                                                    String order_total = input_order_total.getText().toString();
                                                    String received_amount = s.toString();
                                                    Double tot_amt = Double.parseDouble(order_total);
                                                    Double rec_amt = Double.parseDouble(received_amount);
                                                    Double left_amt = 0.0;
                                                    // A received amount above the total never produces a
                                                    // negative balance; the balance then falls back to
                                                    // the full total. Example: total 1000 and received
                                                    // 400 give 600.0, while received 1200 gives 1000.0.
                                                    if (rec_amt <= tot_amt) {
                                                        left_amt = tot_amt - rec_amt;
                                                    } else {
                                                        left_amt = tot_amt;
                                                    }
                                                    input_amount_to_pay.setText(left_amt + "");
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                            });

                                            // Same logic as the received-amount watcher, applied
                                            // to edits of the total: empty becomes "0", and the
                                            // balance uses the same rule.
                                            input_order_total.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // Resetting to "0" runs this watcher again, which
                                                    // then sees a non-empty value and stops.
                                                    if (s.length() == 0) {
                                                        input_order_total.setText("0");
                                                        s = "0";
                                                    }
                                                    String order_total = s.toString();
                                                    String received_amount = input_received_amount.getText().toString();
                                                    Double tot_amt = Double.parseDouble(order_total);
                                                    Double rec_amt = Double.parseDouble(received_amount);
                                                    Double left_amt = 0.0;
                                                    if (rec_amt <= tot_amt) {
                                                        left_amt = tot_amt - rec_amt;
                                                    } else {
                                                        left_amt = tot_amt;
                                                    }
                                                    input_amount_to_pay.setText(left_amt + "");
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                            });

                                            // Only the total, received and amount-to-pay fields go
                                            // into the dialog, each placed under its own label.
                                            editBuyer.addView(text_total);
                                            editBuyer.addView(input_order_total);
                                            editBuyer.addView(text_recieved);
                                            editBuyer.addView(input_received_amount);
                                            editBuyer.addView(text_amount);
                                            editBuyer.addView(input_amount_to_pay);
                                            builder.setView(editBuyer);

                                            // Reads the three fields when Update is pressed.
                                            // AlertDialog closes on any button, so after a toast
                                            // the user must open the dialog again.
                                            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User clicked OK button
                                                            String order_total = input_order_total.getText().toString().trim();
                                                            String received_amount = input_received_amount.getText().toString().trim();
                                                            String amountToPay = input_amount_to_pay.getText().toString().trim();

                                                            if (order_total.isEmpty()) {
                                                                Toast.makeText(instance, "Please Enter Order Total", Toast.LENGTH_LONG).show();
                                                            }
                                                            if (received_amount.isEmpty()) {
                                                                Toast.makeText(instance, "Please Enter Received Amount", Toast.LENGTH_LONG).show();
                                                            }
                                                            // updateOrder is reached only through this else,
                                                            // which is whenever the amount-to-pay field is
                                                            // non-empty.
                                                            if (amountToPay.isEmpty()) {
                                                                Toast.makeText(instance, "Please Enter Amount To Pay", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                updateOrder(order_id, order_total, received_amount, amountToPay);
                                                            }

                                                        }
                                                    })
                                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });
                                            Dialog completeOrder = builder.create();
                                            completeOrder.show();
                                            // Touches outside the dialog do not dismiss it; Cancel
                                            // and the back key still do.
                                            completeOrder.setCanceledOnTouchOutside(false);
                                        }
                                    });
                                    edit_price.setPadding(10, 0, 20, 0);
                                    linearLayout.addView(edit_price);
                                }
                                // The card is attached only after all its rows are built. A key
                                // failure above therefore leaves the whole summary card off the
                                // screen.
                                cardView.addView(linearLayout);
                                order_details.addView(cardView);
                                //Products Data

                                JSONArray Products = jsonObject.getJSONArray("products");
                                // Adds one card per product, in array order. getJSONArray throws
                                // when products is missing, which ends the build through the
                                // silent catch.
                                if (Products != null && Products.length() > 0) {
                                    for (int i = 0; i < Products.length(); i++) {
                                        JSONObject product = Products.getJSONObject(i);
                                        // Each product card is attached to order_details as soon
                                        // as it is complete. A failure in a later product keeps
                                        // the earlier cards on screen.
                                        CardView cardView_products = new CardView(getApplicationContext());
                                        cardView_products.setCardBackgroundColor(Color.WHITE);
                                        cardView_products.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                        cardView_products.setUseCompatPadding(true);
                                        cardView_products.setRadius(10);

                                        LinearLayout linear_product_cards = new LinearLayout(getApplicationContext());
                                        linear_product_cards.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        linear_product_cards.setOrientation(LinearLayout.HORIZONTAL);

                                        LinearLayout.LayoutParams layoutParams_line = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams_line.setMargins(20, 10, 5, 5);
                                        // The image is fixed at 200 by 200 pixels, with margins,
                                        // and sits to the left of the product's text column.
                                        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(
                                                200, 200);
                                        imageLayout.setMargins(50, 50, 5, 50);

                                        // The image is also the product's link: tapping it opens
                                        // product_link.
                                        ImageView product_image = new ImageView(getApplicationContext());
                                        product_image.setLayoutParams(imageLayout);
                                        product_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                        // Picasso loads the image asynchronously. resize with
                                        // onlyScaleDown shrinks only images larger than 200 by 200
                                        // and leaves smaller ones as they are. FIT_XY then
                                        // stretches the result to fill the view.
                                        Picasso.get().load(product.getString("product_image")).resize(200, 200).onlyScaleDown().into(product_image);
                                        // Read into a local before the listener exists, because
                                        // anonymous classes can only capture effectively final
                                        // locals. Reading it now also means a missing product_link
                                        // fails here rather than on tap.
                                        String product_url = product.getString("product_link");
                                        product_image.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(product_url));
                                                startActivity(intent);
                                            }
                                        });
                                        linear_product_cards.addView(product_image);

                                        // Vertical text column next to the image: quantity first,
                                        // then name, then one row per attribute.
                                        LinearLayout linear_quantity = new LinearLayout(getApplicationContext());
                                        linear_quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        linear_quantity.setOrientation(LinearLayout.VERTICAL);

                                        // Quantity is shown larger and in red, as "Quantity "
                                        // followed by the server's qty string.
                                        TextView text_qunatity = new TextView(getApplicationContext());
                                        text_qunatity.setTextSize(25);
                                        text_qunatity.setLayoutParams(layoutParams_line);
                                        text_qunatity.setPadding(10, 10, 10, 10);
                                        text_qunatity.setText("Quantity " + product.getString("qty"));
                                        text_qunatity.setTypeface(null, Typeface.BOLD);
                                        text_qunatity.setTextColor(Color.RED);
                                        linear_quantity.addView(text_qunatity);

                                        TextView product_name = new TextView(getApplicationContext());
                                        product_name.setTextSize(20);
                                        product_name.setLayoutParams(layoutParams_line);
                                        product_name.setPadding(10, 10, 10, 10);
                                        product_name.setText(product.getString("product_name"));
                                        product_name.setTextColor(Color.BLACK);
                                        linear_quantity.addView(product_name);

                                        // Each attribute becomes one row of name and ": term". An
                                        // empty array adds nothing. A missing product_attributes
                                        // key throws into the silent catch.
                                        if (product.getJSONArray("product_attributes").length() > 0) {
                                            JSONArray attributes = product.getJSONArray("product_attributes");
                                            for (int j = 0; j < attributes.length(); j++) {
                                                JSONObject item = attributes.getJSONObject(j);
                                                LinearLayout linear_attributes = new LinearLayout(getApplicationContext());
                                                linear_attributes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                                linear_attributes.setOrientation(LinearLayout.HORIZONTAL);

                                                TextView attribute_name = new TextView(getApplicationContext());
                                                attribute_name.setTextSize(20);
                                                attribute_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                attribute_name.setPadding(40, 10, 10, 10);
                                                attribute_name.setText(item.getString("attribute_name"));
                                                attribute_name.setTextColor(Color.BLACK);
                                                attribute_name.setTypeface(null, Typeface.BOLD);
                                                linear_attributes.addView(attribute_name);
                                                TextView attribute_term = new TextView(getApplicationContext());
                                                attribute_term.setTextSize(20);
                                                // Weight 1 lets the term take the rest of the row's
                                                // width after the name.
                                                attribute_term.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                                attribute_term.setPadding(10, 10, 10, 10);
                                                attribute_term.setText(": " + item.getString("attribute_term"));
                                                attribute_term.setTextColor(Color.BLACK);
                                                attribute_term.setTypeface(null, Typeface.BOLD);
                                                linear_attributes.addView(attribute_term);
                                                linear_quantity.addView(linear_attributes);
                                            }
                                        }

                                        linear_product_cards.addView(linear_quantity);

                                        cardView_products.addView(linear_product_cards);
                                        order_details.addView(cardView_products);
                                    }
                                    //Products Data End
                                }
                                //States Data
                                JSONArray states = jsonObject.getJSONArray("states");
                                // State names are appended to Stateslist in server order. The
                                // spinner adapter is created over this same list each time the
                                // address dialog opens.
                                if (states != null && states.length() > 0) {
                                    for (int i = 0; i < states.length(); i++) {
                                        Stateslist.add(states.getString(i));
                                    }
                                }
                                //State Data end
                                if (order_type.equals("exchange")) {
                                    // Built only when the intent's order_type is "exchange". It
                                    // shows the server's exchange_note under a heading.
                                    CardView exchange_cardView = new CardView(getApplicationContext());
                                    exchange_cardView.setCardBackgroundColor(Color.WHITE);
                                    exchange_cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    exchange_cardView.setUseCompatPadding(true);
                                    exchange_cardView.setRadius(10);

                                    LinearLayout exchangeNote = new LinearLayout(getApplicationContext());
                                    exchangeNote.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    exchangeNote.setOrientation(LinearLayout.VERTICAL);

                                    TextView exchange_text = new TextView(getApplicationContext());
                                    exchange_text.setTextSize(20);
                                    exchange_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    exchange_text.setPadding(40, 10, 10, 10);
                                    exchange_text.setText("Order Exchange Note");
                                    exchange_text.setTextColor(Color.BLACK);
                                    exchangeNote.addView(exchange_text);
                                    TextView exchangeNote_text = new TextView(getApplicationContext());
                                    exchangeNote_text.setTextSize(20);
                                    exchangeNote_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    exchangeNote_text.setPadding(50, 10, 10, 10);
                                    // A missing exchange_note throws here, before the card is
                                    // attached, so the heading is not shown either.
                                    exchangeNote_text.setText(jsonObject.getString("exchange_note"));
                                    exchangeNote_text.setTextColor(Color.BLACK);
                                    exchangeNote_text.setTypeface(null, Typeface.BOLD);
                                    exchangeNote.addView(exchangeNote_text);
                                    exchange_cardView.addView(exchangeNote);
                                    order_details.addView(exchange_cardView);
                                }
                                if (!jsonObject.getString("order_type").equals("2")) {
                                    // Charges card: shipping and COD charges always, plus an
                                    // advanced payment line when that amount is above 0.
                                    CardView charge_cardView = new CardView(getApplicationContext());
                                    charge_cardView.setCardBackgroundColor(Color.WHITE);
                                    charge_cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    charge_cardView.setUseCompatPadding(true);
                                    charge_cardView.setRadius(10);

                                    LinearLayout shipping_charg = new LinearLayout(getApplicationContext());
                                    shipping_charg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    shipping_charg.setOrientation(LinearLayout.VERTICAL);

                                    TextView charges_text = new TextView(getApplicationContext());
                                    charges_text.setTextSize(20);
                                    charges_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    charges_text.setPadding(40, 10, 10, 10);
                                    charges_text.setText("Charge Collected From Buyer");
                                    charges_text.setTextColor(Color.BLACK);
                                    shipping_charg.addView(charges_text);

                                    TextView ship_charges = new TextView(getApplicationContext());
                                    ship_charges.setTextSize(20);
                                    ship_charges.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    ship_charges.setPadding(150, 10, 10, 10);
                                    // Each charge is shown as a label, the currency symbol and the
                                    // server's string, indented so it sits under the heading.
                                    ship_charges.setText("Shipping Charge:  " + currency_symbol + jsonObject.getString("shipping_cost"));
                                    ship_charges.setTextColor(Color.BLACK);
                                    ship_charges.setTypeface(null, Typeface.BOLD);
                                    shipping_charg.addView(ship_charges);

                                    TextView cod_charges = new TextView(getApplicationContext());
                                    cod_charges.setTextSize(20);
                                    cod_charges.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    cod_charges.setPadding(150, 10, 10, 10);
                                    cod_charges.setText("COD Charge:  " + currency_symbol + jsonObject.getString("cod_cost"));
                                    cod_charges.setTextColor(Color.BLACK);
                                    cod_charges.setTypeface(null, Typeface.BOLD);
                                    shipping_charg.addView(cod_charges);
                                    charge_cardView.addView(shipping_charg);
                                    // getDouble treats a numeric string the same as a number; a
                                    // value of 0 or less adds no line.
                                    if (jsonObject.getDouble("advanced_payment") > 0) {
                                        TextView advanced_payment = new TextView(getApplicationContext());
                                        advanced_payment.setTextSize(20);
                                        advanced_payment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        advanced_payment.setPadding(150, 10, 10, 20);
                                        advanced_payment.setText("Advanced Payment:  " + currency_symbol + jsonObject.getString("advanced_payment"));
                                        advanced_payment.setTextColor(Color.BLACK);
                                        advanced_payment.setTypeface(null, Typeface.BOLD);
                                        shipping_charg.addView(advanced_payment);
                                        // shipping_charg was already attached to charge_cardView
                                        // above, and addView throws IllegalStateException for a
                                        // view that already has a parent. It is therefore detached
                                        // and attached again, leaving the card with the same
                                        // single child, which now includes the new line.
                                        if (shipping_charg.getParent() != null) {
                                            ((ViewGroup) shipping_charg.getParent()).removeView(shipping_charg);
                                        }
                                        charge_cardView.addView(shipping_charg);
                                    }
                                    order_details.addView(charge_cardView);
                                    //Pickup Address

                                    CardView PickupAddress_cardView_data = new CardView(getApplicationContext());
                                    // Pickup address card. A location icon is drawn at the start
                                    // of the address text.
                                    PickupAddress_cardView_data.setCardBackgroundColor(Color.WHITE);
                                    PickupAddress_cardView_data.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    PickupAddress_cardView_data.setUseCompatPadding(true);
                                    PickupAddress_cardView_data.setRadius(10);

                                    LinearLayout pickup_address_data = new LinearLayout(getApplicationContext());
                                    pickup_address_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    pickup_address_data.setOrientation(LinearLayout.VERTICAL);

                                    TextView pickup_text = new TextView(getApplicationContext());
                                    pickup_text.setTextSize(20);
                                    pickup_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    pickup_text.setPadding(40, 10, 10, 10);
                                    pickup_text.setText("Pickup Address");
                                    pickup_text.setTextColor(Color.BLACK);
                                    pickup_address_data.addView(pickup_text);

                                    LinearLayout address_linear_pickup_data = new LinearLayout(getApplicationContext());
                                    address_linear_pickup_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    address_linear_pickup_data.setOrientation(LinearLayout.HORIZONTAL);

                                    TextView address_pickup_data = new TextView(getApplicationContext());
                                    address_pickup_data.setTextSize(20);
                                    address_pickup_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    address_pickup_data.setPadding(40, 10, 10, 40);
                                    // The pickup address is shown as one string exactly as the
                                    // server sends it, wrapped as needed.
                                    address_pickup_data.setText(jsonObject.getString("pickup_address"));
                                    address_pickup_data.setTextColor(Color.BLACK);
                                    address_pickup_data.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.pickup_location), null, null, null);
                                    address_pickup_data.setTypeface(null, Typeface.BOLD);
                                    address_linear_pickup_data.addView(address_pickup_data);
                                    pickup_address_data.addView(address_linear_pickup_data);

                                    PickupAddress_cardView_data.addView(pickup_address_data);

                                    order_details.addView(PickupAddress_cardView_data);

                                    //End

                                    //Payment Mode
                                    CardView payment_cardView = new CardView(getApplicationContext());
                                    // Payment mode card: a heading with an icon, then the method
                                    // title, deeply indented beneath it.
                                    payment_cardView.setCardBackgroundColor(Color.WHITE);
                                    payment_cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    payment_cardView.setUseCompatPadding(true);
                                    payment_cardView.setRadius(10);

                                    LinearLayout payment_mode_data = new LinearLayout(getApplicationContext());
                                    payment_mode_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    payment_mode_data.setOrientation(LinearLayout.VERTICAL);

                                    TextView payment_mode_text = new TextView(getApplicationContext());
                                    payment_mode_text.setTextSize(20);
                                    payment_mode_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    payment_mode_text.setPadding(40, 10, 10, 40);
                                    payment_mode_text.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.payments), null, null, null);
                                    payment_mode_text.setCompoundDrawablePadding(20);
                                    payment_mode_text.setText("Payment Mode");
                                    payment_mode_text.setTextColor(Color.BLACK);
                                    payment_mode_data.addView(payment_mode_text);

                                    TextView pay_method = new TextView(getApplicationContext());
                                    pay_method.setTextSize(20);
                                    pay_method.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    pay_method.setPadding(200, 10, 10, 60);
                                    // The title is shown alone when payment_method is empty.
                                    // Otherwise the method follows in parentheses; for example,
                                    // title "A" and method "b" give "A (b)".
                                    String pay_title = jsonObject.getString("payment_method_title");
                                    if (jsonObject.getString("payment_method").length() > 0) {
                                        pay_title = pay_title + " (" + jsonObject.getString("payment_method") + ")";
                                    }
                                    pay_method.setText(pay_title);
                                    pay_method.setTextColor(Color.BLACK);
                                    pay_method.setTypeface(null, Typeface.BOLD);
                                    payment_mode_data.addView(pay_method);
                                    payment_cardView.addView(payment_mode_data);
                                    order_details.addView(payment_cardView);

                                }
                                //Buyer Details
                                CardView cardView_buyer = new CardView(getApplicationContext());
                                // Buyer card. It holds a heading, the name, the phone with four
                                // action icons, an email row for non-"2" orders, an optional
                                // courier email row, then an edit button above the billing
                                // address.
                                cardView_buyer.setCardBackgroundColor(Color.WHITE);
                                cardView_buyer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                cardView_buyer.setUseCompatPadding(true);
                                cardView_buyer.setRadius(10);

                                LinearLayout buyerDetails = new LinearLayout(getApplicationContext());
                                buyerDetails.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                buyerDetails.setOrientation(LinearLayout.VERTICAL);

                                TextView buyerDet = new TextView(getApplicationContext());
                                buyerDet.setTextSize(20);
                                buyerDet.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                buyerDet.setPadding(40, 10, 10, 40);
                                buyerDet.setCompoundDrawablePadding(20);
                                buyerDet.setText("Buyer Details");
                                buyerDet.setTextColor(Color.BLACK);
                                buyerDetails.addView(buyerDet);


                                TextView NameText = new TextView(getApplicationContext());
                                NameText.setTextSize(20);
                                NameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                NameText.setPadding(40, 10, 10, 40);
                                NameText.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.user_icon), null, null, null);
                                NameText.setCompoundDrawablePadding(20);
                                // Name line with a user icon drawn at its start.
                                NameText.setText(jsonObject.getString("customer_name"));
                                NameText.setTextColor(Color.BLACK);
                                buyerDetails.addView(NameText);

                                LinearLayout mobile_linear = new LinearLayout(getApplicationContext());
                                mobile_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                mobile_linear.setOrientation(LinearLayout.HORIZONTAL);

                                LinearLayout mobile_contact_linear = new LinearLayout(getApplicationContext());
                                mobile_contact_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                mobile_contact_linear.setOrientation(LinearLayout.HORIZONTAL);

                                TextView mobileText = new TextView(getApplicationContext());
                                mobileText.setTextSize(20);
                                mobileText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                // The label and phone number sit on two lines of one text view.
                                mobileText.setText("Phone No" + "\n" + jsonObject.getString("customer_phone"));
                                mobileText.setPadding(20, 30, 10, 40);
                                mobileText.setTextColor(Color.BLACK);
                                mobile_linear.addView(mobileText);

                                LinearLayout iconContactLinear = new LinearLayout(getApplicationContext());
                                iconContactLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                iconContactLinear.setOrientation(LinearLayout.HORIZONTAL);

                                // Adds the buyer to the device contacts. The icon gets a
                                // transparent background so only the drawable shows.
                                ImageView contact_icon = new ImageView(getApplicationContext());
                                contact_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Drawable addContactIcon = getApplicationContext().getResources().getDrawable(R.drawable.add_logo);
                                contact_icon.setPadding(10, 0, 10, 0);
                                contact_icon.setImageDrawable(addContactIcon);
                                contact_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                                contact_icon.setBackgroundColor(Color.TRANSPARENT);
                                // Opens the system contact editor prefilled with the buyer's name
                                // and phone. Request code 1 is only handed back with the result.
                                contact_icon.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_INSERT);
                                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                                            intent.putExtra(ContactsContract.Intents.Insert.NAME, jsonObject.getString("customer_name"))
                                                    .putExtra(ContactsContract.Intents.Insert.PHONE, jsonObject.getString("customer_phone"));
                                            // Both values are read when the icon is tapped. A
                                            // missing key prints the stack trace and opens
                                            // nothing.
                                            startActivityForResult(intent, 1);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                iconContactLinear.addView(contact_icon);

                                ImageView dial_icon = new ImageView(getApplicationContext());
                                dial_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Drawable dialIcon = getApplicationContext().getResources().getDrawable(R.drawable.contact_icon);
                                dial_icon.setPadding(10, 0, 10, 0);
                                dial_icon.setImageDrawable(dialIcon);
                                dial_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                                dial_icon.setBackgroundColor(Color.TRANSPARENT);
                                // Placing a call needs the CALL_PHONE permission at run time.
                                // Without it this tap only asks for the permission, with request
                                // code 10, and does not call; the user taps again after granting.
                                // A missing dialer is caught and ignored.
                                dial_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);

                                        try {
                                            callIntent.setData(Uri.parse("tel:" + jsonObject.getString("customer_phone")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The permission is checked on every tap, so revoking it
                                        // later sends the user back through the request.
                                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.CALL_PHONE}, 10);
                                        } else {
                                            try {
                                                startActivity(callIntent);
                                            } catch (ActivityNotFoundException ex) {
                                            }
                                        }


                                    }
                                });
                                iconContactLinear.addView(dial_icon);

                                ImageView whatsapp_icon = new ImageView(getApplicationContext());
                                whatsapp_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Drawable whatsappIcon = getApplicationContext().getResources().getDrawable(R.drawable.wattsapp_icon);
                                whatsapp_icon.setPadding(10, 0, 10, 0);
                                whatsapp_icon.setImageDrawable(whatsappIcon);
                                whatsapp_icon.setBackgroundColor(Color.TRANSPARENT);
                                // Opens a chat with the buyer. Unlike the toolbar share, the
                                // number here gets the prefix 91 without a plus sign, and no text
                                // is attached. Either checked package being installed is enough;
                                // otherwise, or if starting the activity throws, a toast says the
                                // app is missing.
                                whatsapp_icon.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        {
                                            try {
                                                // The phone is read again at tap time. A missing key
                                                // reaches the outer JSONException catch and opens
                                                // nothing.
                                                String postUrl = "https://api.whatsapp.com/send?phone=" + "91" + jsonObject.getString("customer_phone");
                                                try {
                                                    Intent whatsapp_intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                                                    Intent whatsapp_business_intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");

                                                    if (whatsapp_intent != null) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(postUrl));
                                                        startActivity(i);
                                                    } else if (whatsapp_business_intent != null) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(postUrl));
                                                        startActivity(i);
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                                                    }


                                                } catch (Exception e) {
                                                    Toast.makeText(getApplicationContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                iconContactLinear.addView(whatsapp_icon);

                                ImageView chat_icon = new ImageView(getApplicationContext());
                                chat_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Drawable chatIcon = getApplicationContext().getResources().getDrawable(R.drawable.chat_icon);
                                chat_icon.setPadding(10, 0, 10, 0);
                                chat_icon.setImageDrawable(chatIcon);
                                chat_icon.setBackgroundColor(Color.TRANSPARENT);
                                // Asks for free text and sends it to the buyer's phone through the
                                // two-argument sendOfferMessage. An empty message gets a toast
                                // here, and the dialog closes without sending a request.
                                chat_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                        builder.setTitle("Enter Offer Message");
                                        final EditText input = new EditText(instance);
                                        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        input.setPadding(10, 10, 10, 10);
                                        input.setTextSize(20);
                                        input.setMinLines(3);
                                        builder.setView(input);
                                        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // User clicked OK button
                                                        String message = input.getText().toString().trim();
                                                        if (message.isEmpty()) {
                                                            Toast.makeText(instance, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            try {
                                                                // The phone comes from the response, not from
                                                                // mobile_number. That overload also rejects an empty
                                                                // phone locally.
                                                                sendOfferMessage(jsonObject.getString("customer_phone"), message);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // User cancelled the dialog
                                                    }
                                                });

                                        builder.create().show();
                                    }
                                });
                                iconContactLinear.addView(chat_icon);

                                // The icons get their own row, placed under the phone number row.
                                mobile_contact_linear.addView(iconContactLinear);

                                buyerDetails.addView(mobile_linear);

                                buyerDetails.addView(mobile_contact_linear);
                                // Email contact row, added only when the server's order_type is
                                // not "2".
                                if (!jsonObject.getString("order_type").equals("2")) {
                                    // This runs after the visibility set from the intent's
                                    // order_type. For any order whose server order_type is not
                                    // "2", the offline panel therefore ends up hidden, even when
                                    // the intent said offline.
                                    linear_offline_order.setVisibility(View.GONE);
                                    LinearLayout mail_linear = new LinearLayout(getApplicationContext());
                                    mail_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    mail_linear.setOrientation(LinearLayout.HORIZONTAL);

                                    TextView emailText = new TextView(getApplicationContext());
                                    emailText.setTextSize(20);
                                    emailText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    emailText.setPadding(20, 30, 10, 40);
                                    // The label and address share one text view on two lines. The
                                    // mail icon row to its right is aligned to the right edge.
                                    emailText.setText("Email Id" + "\n" + jsonObject.getString("customer_email"));
                                    emailText.setTextColor(Color.BLACK);
                                    mail_linear.addView(emailText);

                                    LinearLayout mail_icon_linear = new LinearLayout(getApplicationContext());
                                    mail_icon_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    mail_icon_linear.setOrientation(LinearLayout.HORIZONTAL);
                                    mail_icon_linear.setGravity(Gravity.RIGHT);

                                    ImageView mail_icon = new ImageView(getApplicationContext());
                                    mail_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    Drawable mailIcon = getApplicationContext().getResources().getDrawable(R.drawable.email_icon);
                                    mail_icon.setImageDrawable(mailIcon);
                                    mail_icon.setPadding(10, 0, 10, 0);
                                    mail_icon.setBackgroundColor(Color.TRANSPARENT);
                                    mail_icon.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            try {
                                                // Builds a mailto link from the stored address at
                                                // tap time. Any app that handles mailto can open it.
                                                String customer_email = jsonObject.getString("customer_email");
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("mailto:" + customer_email));
                                                startActivity(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    mail_icon_linear.addView(mail_icon);
                                    mail_linear.addView(mail_icon_linear);
                                    buyerDetails.addView(mail_linear);

                                }
                                // contains is case-sensitive, so this row appears only when
                                // courier_name includes that exact text. The address shown and the
                                // mailto target are the same fixed string.
                                if (jsonObject.getString("courier_name").contains("Blue Dart")) {
                                    LinearLayout email_linear = new LinearLayout(getApplicationContext());
                                    email_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    email_linear.setOrientation(LinearLayout.HORIZONTAL);

                                    TextView email_bluedart = new TextView(getApplicationContext());
                                    email_bluedart.setTextSize(20);
                                    email_bluedart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    email_bluedart.setPadding(20, 30, 10, 40);
                                    email_bluedart.setText("Blue Dart Email" + "\n" + "courier.contact@mail.example");
                                    email_bluedart.setTextColor(Color.BLACK);
                                    email_linear.addView(email_bluedart);

                                    LinearLayout email_icon_linear = new LinearLayout(getApplicationContext());
                                    email_icon_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    email_icon_linear.setOrientation(LinearLayout.HORIZONTAL);
                                    email_icon_linear.setGravity(Gravity.RIGHT);

                                    ImageView email_icon = new ImageView(getApplicationContext());
                                    email_icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    Drawable emailIcon = getApplicationContext().getResources().getDrawable(R.drawable.email_icon);
                                    email_icon.setImageDrawable(emailIcon);
                                    email_icon.setPadding(10, 0, 10, 0);
                                    email_icon.setBackgroundColor(Color.TRANSPARENT);
                                    email_icon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("mailto:" + "courier.contact@mail.example"));
                                            startActivity(i);
                                        }
                                    });
                                    email_icon_linear.addView(email_icon);
                                    email_linear.addView(email_icon_linear);
                                    buyerDetails.addView(email_linear);
                                }
                                // Billing address row, with a location icon and the joined address
                                // text. It is attached below the edit button.
                                LinearLayout address_linear = new LinearLayout(getApplicationContext());
                                address_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                address_linear.setOrientation(LinearLayout.HORIZONTAL);

                                TextView addressText = new TextView(getApplicationContext());
                                addressText.setTextSize(20);
                                addressText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                addressText.setPadding(20, 30, 10, 40);

                                // Fields are joined with commas, with a dash before the postcode,
                                // e.g. "A1,A2,City-123456,State,Country". An empty field still
                                // keeps its comma, so an empty second line gives "A1,,City-…".
                                String full_address = jsonObject.getString("billing_address_1") + "," + jsonObject.getString("billing_address_2") + "," + jsonObject.getString("billing_city");
                                full_address += "-" + jsonObject.getString("billing_postcode") + "," + jsonObject.getString("billing_state") + "," + jsonObject.getString("billing_country");
                                String full_address_copy = jsonObject.getString("billing_address_1") + "," + jsonObject.getString("billing_address_2") + "," + jsonObject.getString("billing_city") + "-" + jsonObject.getString("billing_postcode") + "," + jsonObject.getString("billing_state") + "," + jsonObject.getString("billing_country");
                                // Same location icon as the pickup card, drawn at the start of the
                                // address.
                                addressText.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.pickup_location), null, null, null);
                                addressText.setText(full_address);
                                addressText.setTextColor(Color.BLACK);
                                address_linear.addView(addressText);
                                LinearLayout address_edit_linear = new LinearLayout(getApplicationContext());
                                address_edit_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                address_edit_linear.setOrientation(LinearLayout.HORIZONTAL);
                                address_edit_linear.setGravity(Gravity.RIGHT);

                                Drawable gradientDrawable = getApplicationContext().getResources().getDrawable(R.drawable.shape);
                                // Transparent button showing only the edit icon, right-aligned
                                // above the address text.
                                Button address_edit = new Button(getApplicationContext());
                                address_edit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                address_edit.setCompoundDrawablesWithIntrinsicBounds(getApplicationContext().getResources().getDrawable(R.drawable.ic_edit), null, null, null);
                                address_edit.setBackgroundColor(Color.TRANSPARENT);
                                address_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens an editable copy of the buyer's name, contact and
                                        // billing fields. Save hands them to updateBuyerAddress,
                                        // which validates them before posting.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                        builder.setTitle("Edit Details");
                                        LinearLayout editBuyer = new LinearLayout(OrderDetailsActivity.this);
                                        editBuyer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        editBuyer.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        final EditText input_first_name = new EditText(OrderDetailsActivity.this);
                                        input_first_name.setLayoutParams(layoutParams);
                                        input_first_name.setPadding(10, 10, 10, 10);
                                        input_first_name.setTextSize(20);

                                        final EditText input_last_name = new EditText(OrderDetailsActivity.this);
                                        input_last_name.setLayoutParams(layoutParams);
                                        input_last_name.setPadding(10, 10, 10, 10);
                                        input_last_name.setTextSize(20);

                                        final EditText input_mobile = new EditText(OrderDetailsActivity.this);
                                        input_mobile.setLayoutParams(layoutParams);
                                        input_mobile.setPadding(10, 10, 10, 10);
                                        input_mobile.setTextSize(20);

                                        final EditText input_email = new EditText(OrderDetailsActivity.this);
                                        input_email.setLayoutParams(layoutParams);
                                        input_email.setPadding(10, 10, 10, 10);
                                        input_email.setTextSize(20);

                                        final EditText input_address = new EditText(OrderDetailsActivity.this);
                                        input_address.setLayoutParams(layoutParams);
                                        input_address.setPadding(10, 10, 10, 10);
                                        input_address.setTextSize(20);

                                        final EditText input_address2 = new EditText(OrderDetailsActivity.this);
                                        input_address2.setLayoutParams(layoutParams);
                                        input_address2.setPadding(10, 10, 10, 10);
                                        input_address2.setTextSize(20);

                                        final EditText input_city = new EditText(OrderDetailsActivity.this);
                                        input_city.setLayoutParams(layoutParams);
                                        input_city.setPadding(10, 10, 10, 10);
                                        input_city.setTextSize(20);
                                        input_city.setSingleLine(true);

                                        final EditText input_pincode = new EditText(OrderDetailsActivity.this);
                                        input_pincode.setLayoutParams(layoutParams);
                                        input_pincode.setPadding(10, 10, 10, 10);
                                        input_pincode.setTextSize(20);
                                        input_pincode.setSingleLine(true);
                                        input_pincode.setInputType(InputType.TYPE_CLASS_NUMBER);

                                        // A searchable spinner used through the plain Spinner API.
                                        // Its choices are the names in Stateslist.
                                        final Spinner input_select_state = new SearchableSpinner(OrderDetailsActivity.this);
                                        input_select_state.setLayoutParams(layoutParams);
                                        input_select_state.setPadding(3, 3, 3, 3);
                                        input_select_state.setBackground(gradientDrawable);
                                        // The adapter wraps Stateslist directly, so the spinner
                                        // shows whatever the response loaded, in server order.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                getApplicationContext(),
                                                android.R.layout.simple_spinner_dropdown_item,
                                                Stateslist
                                        ) {
                                            // Overrides only the closed view, so the selected
                                            // state is drawn in black at 20sp in mixed case.
                                            // Dropdown rows keep the default row layout.
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                TextView textview = view.findViewById(android.R.id.text1);
                                                textview.setTextSize(20);
                                                textview.setAllCaps(false);
                                                textview.setTextColor(Color.BLACK);
                                                return view;
                                            }
                                        };

                                        input_select_state.setAdapter(adapter);
                                        // Default selection, replaced by billing_state whenever
                                        // that is non-empty.
                                        String state = "Gujarat";
                                        try {
                                            {
                                                if (jsonObject.getString("billing_state").length() > 0) {
                                                    state = jsonObject.getString("billing_state").toString();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // getPosition finds the first entry equal to the state
                                        // string and returns -1 when none matches. The server
                                        // value must therefore match a list entry exactly to be
                                        // preselected.
                                        input_select_state.setSelection(((ArrayAdapter) input_select_state.getAdapter()).getPosition(state));

                                        final TextView text_firstname = new TextView(OrderDetailsActivity.this);
                                        text_firstname.setLayoutParams(layoutParams);
                                        text_firstname.setText("First Name");
                                        text_firstname.setTextSize(20);

                                        final TextView text_lastname = new TextView(OrderDetailsActivity.this);
                                        text_lastname.setLayoutParams(layoutParams);
                                        text_lastname.setText("Last Name");
                                        text_lastname.setTextSize(20);

                                        final TextView text_mobile = new TextView(OrderDetailsActivity.this);
                                        text_mobile.setLayoutParams(layoutParams);
                                        text_mobile.setText("Mobile No");
                                        text_mobile.setTextSize(20);

                                        final TextView text_email = new TextView(OrderDetailsActivity.this);
                                        text_email.setLayoutParams(layoutParams);
                                        text_email.setText("Email Address");
                                        text_email.setTextSize(20);

                                        final TextView text_address = new TextView(OrderDetailsActivity.this);
                                        text_address.setLayoutParams(layoutParams);
                                        text_address.setText("Address Line 1");
                                        text_address.setTextSize(20);

                                        final TextView text_address2 = new TextView(OrderDetailsActivity.this);
                                        text_address2.setLayoutParams(layoutParams);
                                        text_address2.setText("Address Line 2");
                                        text_address2.setTextSize(20);

                                        final TextView text_city = new TextView(OrderDetailsActivity.this);
                                        text_city.setLayoutParams(layoutParams);
                                        text_city.setText("City");
                                        text_city.setTextSize(20);

                                        final TextView text_pincode = new TextView(OrderDetailsActivity.this);
                                        text_pincode.setLayoutParams(layoutParams);
                                        text_pincode.setText("Pincode");
                                        text_pincode.setTextSize(20);

                                        final TextView text_state = new TextView(OrderDetailsActivity.this);
                                        text_state.setLayoutParams(layoutParams);
                                        text_state.setText("Please Select State");
                                        text_state.setTextSize(20);
                                        // Prefills the fields from the response. A missing key
                                        // stops the rest of this block from being filled, but the
                                        // dialog still opens.
                                        try {
                                            input_first_name.setText(jsonObject.getString("shipping_first_name"));
                                            input_last_name.setText(jsonObject.getString("shipping_last_name"));
                                            input_mobile.setText(jsonObject.getString("customer_phone"));
                                            input_email.setText(jsonObject.getString("customer_email"));
                                            input_address.setText(jsonObject.getString("billing_address_1"));
                                            input_address2.setText(jsonObject.getString("billing_address_2"));
                                            input_city.setText(jsonObject.getString("billing_city"));
                                            input_pincode.setText(jsonObject.getString("billing_postcode"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Each label is added directly above its field, in the
                                        // same order the save handler reads them.
                                        editBuyer.addView(text_firstname);
                                        editBuyer.addView(input_first_name);

                                        editBuyer.addView(text_lastname);
                                        editBuyer.addView(input_last_name);

                                        editBuyer.addView(text_mobile);
                                        editBuyer.addView(input_mobile);

                                        editBuyer.addView(text_email);
                                        editBuyer.addView(input_email);

                                        editBuyer.addView(text_address);
                                        editBuyer.addView(input_address);

                                        editBuyer.addView(text_address2);
                                        editBuyer.addView(input_address2);

                                        editBuyer.addView(text_city);
                                        editBuyer.addView(input_city);

                                        editBuyer.addView(text_pincode);
                                        editBuyer.addView(input_pincode);

                                        editBuyer.addView(text_state);
                                        editBuyer.addView(input_select_state);

                                        // The dialog has nine labelled fields, so it is wrapped in
                                        // a scroll view to stay usable on short screens.
                                        NestedScrollView scrollView = new NestedScrollView(OrderDetailsActivity.this);
                                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        scrollView.addView(editBuyer);

                                        builder.setView(scrollView);
                                        // Reads every field, trimmed, when Save is pressed. All
                                        // checks happen in updateBuyerAddress.
                                        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // User clicked OK button
                                                        String first_name = input_first_name.getText().toString().trim();
                                                        String last_name = input_last_name.getText().toString().trim();
                                                        String mobile_no = input_mobile.getText().toString().trim();
                                                        String email = input_email.getText().toString().trim();
                                                        String address_1 = input_address.getText().toString().trim();
                                                        String address_2 = input_address2.getText().toString().trim();
                                                        String city = input_city.getText().toString().trim();
                                                        String pincode = input_pincode.getText().toString().trim();
                                                        // The spinner's current item is taken as the state;
                                                        // updateBuyerAddress rejects it if it is empty.
                                                        String state = input_select_state.getSelectedItem().toString().trim();
                                                        // First and last name are sent even when empty; only
                                                        // the fields checked in updateBuyerAddress are
                                                        // required.
                                                        updateBuyerAddress(order_id, address_1, address_2, city, pincode, mobile_no, email, state, first_name, last_name);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // User cancelled the dialog
                                                    }
                                                });

                                        Dialog editDetails = builder.create();
                                        editDetails.show();
                                        editDetails.setCanceledOnTouchOutside(false);
                                    }
                                });
                                address_edit_linear.addView(address_edit);
                                buyerDetails.addView(address_edit_linear);

                                buyerDetails.addView(address_linear);

                                cardView_buyer.addView(buyerDetails);

                                order_details.addView(cardView_buyer);

                                //Buyer Details End

                                //Add Note or Approve Order

                                if (order_type.equals("new")) {
                                    // New orders get a note card and three actions: add note,
                                    // approve and cancel.
                                    CardView cardView_note = new CardView(getApplicationContext());
                                    cardView_note.setCardBackgroundColor(Color.WHITE);
                                    cardView_note.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    cardView_note.setUseCompatPadding(true);
                                    cardView_note.setRadius(10);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // This one LayoutParams object is shared by the note
                                    // container, both text views and the Add Note button, so
                                    // changing it changes all of them.
                                    layoutParams.setMargins(10, 0, 0, 20);
                                    LinearLayout admin_note = new LinearLayout(getApplicationContext());
                                    admin_note.setLayoutParams(layoutParams);
                                    admin_note.setOrientation(LinearLayout.VERTICAL);

                                    // Fixed "Note : " heading in bold red, shown above the note
                                    // text.
                                    final TextView adminnote_get = new TextView(OrderDetailsActivity.this);
                                    adminnote_get.setLayoutParams(layoutParams);
                                    adminnote_get.setText("Note : ");
                                    adminnote_get.setTextSize(20);
                                    adminnote_get.setTypeface(null, Typeface.BOLD);
                                    adminnote_get.setTextColor(Color.RED);
                                    // Assigned to the field so add_note can replace the note text
                                    // after a successful save.
                                    label_note_final = new TextView(OrderDetailsActivity.this);
                                    label_note_final.setLayoutParams(layoutParams);

                                    // Initial note text as stored by the server; add_note later
                                    // replaces it in place.
                                    label_note_final.setText(jsonObject.getString("order_note"));

                                    label_note_final.setTextSize(18);
                                    label_note_final.setTextColor(Color.RED);
                                    admin_note.addView(adminnote_get);
                                    admin_note.addView(label_note_final);
                                    cardView_note.addView(admin_note);
                                    order_details.addView(cardView_note);


                                    // Vertical stack holding the three action buttons, attached to
                                    // order_details after the note card.
                                    LinearLayout linear_button = new LinearLayout(getApplicationContext());
                                    linear_button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    linear_button.setOrientation(LinearLayout.VERTICAL);
                                    Button btn_add_note = new Button(getApplicationContext());
                                    btn_add_note.setLayoutParams(layoutParams);
                                    btn_add_note.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    btn_add_note.setTextColor(Color.WHITE);
                                    btn_add_note.setTextSize(20);
                                    btn_add_note.setText("Add Note");

                                    btn_add_note.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reuses the dialog created in onCreate; see
                                            // Add_note_dialog.
                                            Add_note_dialog();
                                        }
                                    });
                                    btn_add_note.setPadding(10, 0, 20, 0);
                                    linear_button.addView(btn_add_note);


                                    Button approveOrder = new Button(getApplicationContext());
                                    approveOrder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    approveOrder.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    approveOrder.setTextColor(Color.WHITE);
                                    approveOrder.setTextSize(20);
                                    approveOrder.setText("Approve Order");

                                    // Approval uses two dialogs. The first is a yes/no
                                    // confirmation. The second is a form for billing address,
                                    // pincode and expected dispatch date, whose Save posts through
                                    // approveUpdateOrder with status "2". Its Cancel still calls
                                    // approveOrder with status "2", so once confirmed, the status
                                    // change is sent either way.
                                    approveOrder.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Are you sure you want to Approve Order?");
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // User clicked OK button
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                                    // The second dialog shares its title with the buyer
                                                    // edit dialog but holds only address, city, pincode
                                                    // and dispatch date.
                                                    builder.setTitle("Edit Details");
                                                    LinearLayout editBuyer = new LinearLayout(OrderDetailsActivity.this);
                                                    editBuyer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    editBuyer.setOrientation(LinearLayout.VERTICAL);
                                                    LinearLayout.LayoutParams layoutParams_d = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    // A top margin of 20 separates the form from the
                                                    // dialog title.
                                                    layoutParams_d.setMargins(0, 20, 0, 0);
                                                    editBuyer.setLayoutParams(layoutParams_d);
                                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    final EditText input_address = new EditText(OrderDetailsActivity.this);
                                                    input_address.setLayoutParams(layoutParams);
                                                    input_address.setPadding(10, 10, 10, 10);
                                                    input_address.setTextSize(20);

                                                    final EditText input_address2 = new EditText(OrderDetailsActivity.this);
                                                    input_address2.setLayoutParams(layoutParams);
                                                    input_address2.setPadding(10, 10, 10, 10);
                                                    input_address2.setTextSize(20);

                                                    final EditText input_city = new EditText(OrderDetailsActivity.this);
                                                    input_city.setLayoutParams(layoutParams);
                                                    input_city.setPadding(10, 10, 10, 10);
                                                    input_city.setTextSize(20);
                                                    input_city.setSingleLine(true);

                                                    final EditText input_pincode = new EditText(OrderDetailsActivity.this);
                                                    input_pincode.setLayoutParams(layoutParams);
                                                    input_pincode.setPadding(10, 10, 10, 10);
                                                    input_pincode.setTextSize(20);
                                                    input_pincode.setSingleLine(true);
                                                    input_pincode.setInputType(InputType.TYPE_CLASS_NUMBER);


                                                    final TextView text_address = new TextView(OrderDetailsActivity.this);
                                                    text_address.setLayoutParams(layoutParams);
                                                    text_address.setText("Address1");
                                                    text_address.setTextSize(20);

                                                    final TextView text_address2 = new TextView(OrderDetailsActivity.this);
                                                    text_address2.setLayoutParams(layoutParams);
                                                    text_address2.setText("Address2");
                                                    text_address2.setTextSize(20);

                                                    final TextView text_city = new TextView(OrderDetailsActivity.this);
                                                    text_city.setLayoutParams(layoutParams);
                                                    text_city.setText("City");
                                                    text_city.setTextSize(20);

                                                    final TextView text_pincode = new TextView(OrderDetailsActivity.this);
                                                    text_pincode.setLayoutParams(layoutParams);
                                                    text_pincode.setText("Pincode");
                                                    text_pincode.setTextSize(20);

                                                    // Prefills the address fields from the response. A
                                                    // missing key leaves the remaining fields empty, but
                                                    // the form still opens.
                                                    try {
                                                        input_address.setText(jsonObject.getString("billing_address_1"));
                                                        input_address2.setText(jsonObject.getString("billing_address_2"));
                                                        input_city.setText(jsonObject.getString("billing_city"));
                                                        input_pincode.setText(jsonObject.getString("billing_postcode"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                    editBuyer.addView(text_address);
                                                    editBuyer.addView(input_address);

                                                    editBuyer.addView(text_address2);
                                                    editBuyer.addView(input_address2);

                                                    editBuyer.addView(text_city);
                                                    editBuyer.addView(input_city);

                                                    editBuyer.addView(text_pincode);
                                                    editBuyer.addView(input_pincode);

                                                    final TextView text_expected = new TextView(OrderDetailsActivity.this);
                                                    text_expected.setLayoutParams(layoutParams);
                                                    text_expected.setText("Expected Dispatch Date");
                                                    text_expected.setTextSize(20);

                                                    // The dispatch date is entered only through the date
                                                    // picker. The hint is red so the empty field stands
                                                    // out.
                                                    final EditText input_expected = new EditText(OrderDetailsActivity.this);
                                                    input_expected.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    input_expected.setPadding(10, 10, 10, 10);
                                                    input_expected.setTextSize(20);
                                                    input_expected.setHintTextColor(getResources().getColor(
                                                            android.R.color.holo_red_dark));

                                                    input_expected.setHint("Select Expected Dispatch Date.");
                                                    LinearLayout.LayoutParams layoutParams_pass = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    layoutParams_pass.setMargins(0, 20, 0, 0);
                                                    input_expected.setLayoutParams(layoutParams_pass);
                                                    // Not focusable by touch, so a tap does not open the
                                                    // keyboard and instead reaches the click listener
                                                    // that shows the date picker.
                                                    input_expected.setFocusableInTouchMode(false);
                                                    input_expected.setBackground(ContextCompat.getDrawable(OrderDetailsActivity.this, R.drawable.shapelogin));

                                                    input_expected.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            //To show current date in the datepicker
                                                            Calendar mcurrentDate = Calendar.getInstance();
                                                            // Today's date, in the default time zone, is the
                                                            // picker's starting value.
                                                            int mYear = mcurrentDate.get(Calendar.YEAR);
                                                            int mMonth = mcurrentDate.get(Calendar.MONTH);
                                                            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                                                            // Each tap creates a new picker and keeps it in the
                                                            // field, replacing the previous one.
                                                            datePickerDialog = new DatePickerDialog(OrderDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {

                                                                @Override
                                                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                                                      int dayOfMonth) {

                                                                    // DatePicker months run from 0 to 11, hence the +1.
                                                                    // The result is day-month-year without zero padding;
                                                                    // for example, day 5, month index 2 and year Y give
                                                                    // "5-3-Y".
                                                                    String dispatchDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                                                    input_expected.setText(dispatchDate);
                                                                }
                                                            }, mYear, mMonth, mDay);
                                                            datePickerDialog.show();
                                                        }
                                                    });
                                                    editBuyer.addView(text_expected);
                                                    editBuyer.addView(input_expected);
                                                    builder.setView(editBuyer);
                                                    // Save reads all form fields trimmed.
                                                    // approveUpdateOrder checks them and reports only
                                                    // the first failing one.
                                                    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // User clicked OK button
                                                                    String address_1 = input_address.getText().toString().trim();
                                                                    String address_2 = input_address2.getText().toString().trim();
                                                                    String city = input_city.getText().toString().trim();
                                                                    String pincode = input_pincode.getText().toString().trim();
                                                                    String Dispatch_date = input_expected.getText().toString().trim();
                                                                    approveUpdateOrder(order_id, "2", address_1, address_2, city, pincode, Dispatch_date);
                                                                }
                                                            })
                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                // Cancel on the form does not abandon the approval.
                                                                // It posts the status change without any address
                                                                // update and then opens ManageOrderActivity with
                                                                // from "new".
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // User cancelled the dialog
                                                                    approveOrder(order_id, "2", "new");
                                                                }
                                                            });

                                                    Dialog editDetails = builder.create();
                                                    editDetails.show();
                                                    editDetails.setCanceledOnTouchOutside(false);
                                                }
                                            })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });

                                            Dialog editDetails = builder.create();
                                            editDetails.show();
                                            editDetails.setCanceledOnTouchOutside(false);

                                        }
                                    });
                                    approveOrder.setPadding(10, 0, 20, 0);
                                    linear_button.addView(approveOrder);

                                    // Posts status "5" after a yes/no confirmation. On success it
                                    // opens ManageOrderActivity with from "Cancel Order".
                                    Button cancelOrder = new Button(getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams_cancel = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_cancel.setMargins(0, 20, 0, 0);
                                    cancelOrder.setLayoutParams(layoutParams_cancel);
                                    cancelOrder.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    cancelOrder.setTextColor(Color.WHITE);
                                    cancelOrder.setTextSize(20);
                                    cancelOrder.setText("Cancel Order");

                                    // The confirmation guards against accidental taps; touches
                                    // outside it do not dismiss it.
                                    cancelOrder.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Are you sure you want to Cancel Order?");
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // The from value travels as an intent extra to
                                                            // ManageOrderActivity after success.
                                                            approveOrder(order_id, "5", "Cancel Order");
                                                            // User clicked OK button
                                                        }
                                                    })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });

                                            Dialog editDetails = builder.create();
                                            editDetails.show();
                                            editDetails.setCanceledOnTouchOutside(false);
                                        }
                                    });
                                    cancelOrder.setPadding(10, 0, 20, 0);
                                    linear_button.addView(cancelOrder);

                                    order_details.addView(linear_button);
                                }

                                //Add Note or Approve Order End
                                if (order_type.equals("approved")) {
                                    // Approved orders get a single button that opens
                                    // SelectShippingPartnerActivity.
                                    LinearLayout linear_shipment = new LinearLayout(getApplicationContext());
                                    linear_shipment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                    Button shipment = new Button(getApplicationContext());
                                    shipment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    shipment.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    shipment.setTextColor(Color.WHITE);
                                    shipment.setTextSize(20);
                                    shipment.setText("I want to ship");
                                    // The activity is started even when reading a key fails; in
                                    // that case some extras are missing.
                                    shipment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(), SelectShippingPartnerActivity.class);
                                            try {
                                                {
                                                    // Uses the response's order_id key rather than the
                                                    // intent extra, plus billing_postcode. A missing key
                                                    // skips the remaining extras, but the screen still
                                                    // opens.
                                                    intent.putExtra("order_id", jsonObject.getString("order_id"));
                                                    intent.putExtra("pincode", jsonObject.getString("billing_postcode"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            startActivity(intent);
                                        }
                                    });
                                    linear_shipment.addView(shipment);
                                    order_details.addView(linear_shipment);
                                }

                                // Orders ready for dispatch get a cancel-shipping button and a
                                // dispatch button, in separate rows.
                                if (order_type.equals("readytodispatched")) {
                                    LinearLayout linear_shipment = new LinearLayout(getApplicationContext());
                                    linear_shipment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    linear_shipment.setOrientation(LinearLayout.VERTICAL);
                                    // First of the two stacked buttons, placed in its own vertical
                                    // row.
                                    Button cancel_ship = new Button(getApplicationContext());
                                    cancel_ship.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    cancel_ship.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    cancel_ship.setTextColor(Color.WHITE);
                                    cancel_ship.setTextSize(20);
                                    cancel_ship.setText("Cancel Shipping");

                                    cancel_ship.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    linear_shipment.addView(cancel_ship);
                                    order_details.addView(linear_shipment);

                                    LinearLayout linear_dispatch = new LinearLayout(getApplicationContext());
                                    linear_dispatch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    linear_dispatch.setPadding(0, 10, 0, 0);


                                    // Dispatch sits in its own row, with 10 pixels of top padding
                                    // under the first button.
                                    Button dispatch = new Button(getApplicationContext());
                                    dispatch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    dispatch.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    dispatch.setTextColor(Color.WHITE);
                                    dispatch.setTextSize(20);
                                    dispatch.setText("Dispatched Order");
                                    dispatch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Posts status "10" at once, without a confirmation.
                                            // On success it opens ManageOrderActivity with from
                                            // "dispatched".
                                            approveOrder(order_id, "10", "dispatched");
                                        }
                                    });
                                    linear_dispatch.addView(dispatch);
                                    order_details.addView(linear_dispatch);
                                }

                                // Dispatched orders get a tracking card with courier name, website
                                // and AWB number, followed by track, return and exchange buttons.
                                if (order_type.equals("dispatched")) {
                                    //Shipping Details
                                    CardView callOnArrived_cardView = new CardView(getApplicationContext());
                                    // White card with rounded corners; it holds the tracking
                                    // details and all three buttons.
                                    callOnArrived_cardView.setCardBackgroundColor(Color.WHITE);
                                    callOnArrived_cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                                    callOnArrived_cardView.setUseCompatPadding(true);
                                    callOnArrived_cardView.setRadius(10);


                                    LinearLayout callon_arrived_data = new LinearLayout(getApplicationContext());
                                    callon_arrived_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    callon_arrived_data.setOrientation(LinearLayout.VERTICAL);

                                    TextView callon_detail_text = new TextView(getApplicationContext());
                                    callon_detail_text.setTextSize(20);
                                    callon_detail_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    callon_detail_text.setPadding(40, 10, 10, 40);
                                    callon_detail_text.setCompoundDrawablePadding(20);
                                    callon_detail_text.setText("Shipping Tracking Details");
                                    callon_detail_text.setTextColor(Color.BLACK);
                                    callon_arrived_data.addView(callon_detail_text);

                                    TextView courier_name = new TextView(getApplicationContext());
                                    courier_name.setTextSize(20);
                                    courier_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    courier_name.setPadding(40, 10, 10, 40);
                                    courier_name.setCompoundDrawablePadding(20);
                                    // Courier name from the response, shown as "Courier Name: "
                                    // and the value.
                                    courier_name.setText("Courier Name: " + jsonObject.getString("courier_name"));
                                    courier_name.setTextColor(Color.BLACK);
                                    callon_arrived_data.addView(courier_name);

                                    TextView courier_website = new TextView(getApplicationContext());
                                    courier_website.setTextSize(20);
                                    courier_website.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    courier_website.setPadding(40, 10, 10, 40);
                                    courier_website.setCompoundDrawablePadding(20);
                                    courier_website.setText("Website: " + jsonObject.getString("courier_website"));
                                    courier_website.setTextColor(Color.BLACK);
                                    // Selectable, so the website can be long-pressed and copied.
                                    courier_website.setTextIsSelectable(true);
                                    callon_arrived_data.addView(courier_website);

                                    TextView track_id = new TextView(getApplicationContext());
                                    track_id.setTextSize(20);
                                    track_id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    track_id.setPadding(40, 10, 10, 40);
                                    track_id.setCompoundDrawablePadding(20);
                                    // The AWB number comes from reference_number and is selectable
                                    // as well, so it can be copied.
                                    track_id.setText("AWB No: " + jsonObject.getString("reference_number"));
                                    track_id.setTextColor(Color.BLACK);
                                    track_id.setTextIsSelectable(true);
                                    callon_arrived_data.addView(track_id);

                                    LinearLayout.LayoutParams layoutParams_track = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_track.setMargins(30, 10, 30, 30);

                                    // Margins of 30 on both sides keep the tracking button inside
                                    // the card's edges.
                                    Button track_button = new Button(getApplicationContext());
                                    track_button.setLayoutParams(layoutParams_track);
                                    track_button.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    track_button.setTextColor(Color.WHITE);
                                    track_button.setTextSize(20);
                                    track_button.setText("Track Order");


                                    // Opens tracking_link in whichever app handles it.
                                    track_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String tracking_link = null;
                                            try {
                                                // The link is read at tap time. If the key is
                                                // missing, the link stays null when it is parsed.
                                                tracking_link = jsonObject.getString("tracking_link");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // NEW_TASK lets the viewer start in its own task,
                                            // separate from this screen.
                                            Intent trackIntent = new Intent(Intent.ACTION_VIEW);
                                            trackIntent.setData(Uri.parse(tracking_link));
                                            trackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(trackIntent);
                                        }
                                    });

                                    callon_arrived_data.addView(track_button);

                                    // Return button, with its own LayoutParams object and the same
                                    // margins as the track button.
                                    Button return_button = new Button(getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams_return = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_return.setMargins(30, 10, 30, 30);
                                    return_button.setLayoutParams(layoutParams_return);
                                    return_button.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    return_button.setTextColor(Color.WHITE);
                                    return_button.setTextSize(20);
                                    return_button.setText("Return Order");


                                    // Posts status "7" after confirmation. On success it opens
                                    // ManageOrderActivity with from "dispatched".
                                    return_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Are you sure you want to Return Order?");
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User clicked OK button
                                                            approveOrder(order_id, "7", "dispatched");
                                                        }
                                                    })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });

                                            Dialog editDetails = builder.create();
                                            editDetails.show();
                                            editDetails.setCanceledOnTouchOutside(false);
                                        }
                                    });
                                    callon_arrived_data.addView(return_button);
                                    Button exchange_button = new Button(getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams_exchange = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_return.setMargins(30, 10, 30, 30);
                                    // The exchange button is given the return button's
                                    // LayoutParams object, so both share one set of margins. The
                                    // setMargins call just above therefore changes both buttons.
                                    exchange_button.setLayoutParams(layoutParams_return);
                                    exchange_button.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    exchange_button.setTextColor(Color.WHITE);
                                    exchange_button.setTextSize(20);
                                    exchange_button.setText("Exchange Order");


                                    // Asks for an exchange note inside the confirmation dialog
                                    // before anything is sent.
                                    exchange_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Are you sure you want to Exchange Order?");

                                            LinearLayout linear_layout = new LinearLayout(getApplicationContext());
                                            linear_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                            linear_layout.setOrientation(LinearLayout.VERTICAL);


                                            TextView exchange_note_text = new TextView(getApplicationContext());
                                            exchange_note_text.setTextSize(20);
                                            exchange_note_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            exchange_note_text.setPadding(40, 10, 10, 40);
                                            exchange_note_text.setCompoundDrawablePadding(20);
                                            exchange_note_text.setText("Exchange Note");
                                            exchange_note_text.setTextColor(Color.BLACK);
                                            linear_layout.addView(exchange_note_text);

                                            // The note field is created with the application
                                            // context and given black text, so it stays readable
                                            // on the dialog's background.
                                            final EditText exchange_note = new EditText(getApplicationContext());
                                            exchange_note.setTextSize(20);
                                            exchange_note.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            exchange_note.setPadding(40, 10, 10, 40);
                                            exchange_note.setCompoundDrawablePadding(20);
                                            exchange_note.setTextColor(Color.BLACK);
                                            linear_layout.addView(exchange_note);

                                            builder.setView(linear_layout);
                                            // An empty note gets a toast and no request. Otherwise
                                            // the four-argument approveOrder posts status "11"
                                            // with the note in the request body.
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User clicked OK button
                                                            String exchange = exchange_note.getText().toString().trim();
                                                            // The note is trimmed first, so a note of spaces
                                                            // only counts as empty.
                                                            if (exchange.isEmpty()) {
                                                                Toast.makeText(getApplicationContext(), "Please Enter Exchange Note", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                // from "exchange" is passed on to
                                                                // ManageOrderActivity after success.
                                                                approveOrder(order_id, "11", "exchange", exchange);
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });

                                            Dialog editDetails = builder.create();
                                            editDetails.show();
                                            editDetails.setCanceledOnTouchOutside(false);
                                        }
                                    });
                                    callon_arrived_data.addView(exchange_button);

                                    callOnArrived_cardView.addView(callon_arrived_data);

                                    order_details.addView(callOnArrived_cardView);
                                    //Shipping Details End
                                }

                                // Return requests show one of two things, depending on
                                // order_status: a confirmation text when it is "Request Approved",
                                // or an approve button otherwise. A cancel-request button is
                                // always added.
                                if (order_type.equals("returnrequest")) {
                                    LinearLayout whole_request = new LinearLayout(getApplicationContext());
                                    whole_request.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    whole_request.setOrientation(LinearLayout.VERTICAL);
                                    // An exact, case-sensitive match on the server's status text
                                    // decides which of the two is shown.
                                    if (jsonObject.getString("order_status").equals("Request Approved")) {
                                        TextView request_approve = new TextView(getApplicationContext());
                                        request_approve.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        request_approve.setTextColor(Color.BLACK);
                                        request_approve.setTextSize(20);
                                        request_approve.setTypeface(null, Typeface.BOLD);
                                        request_approve.setText("Return Request Approved For This Order");

                                        whole_request.addView(request_approve);
                                    } else {
                                        // Approve button, shown only while the request is not yet
                                        // approved.
                                        Button approve_return_request = new Button(getApplicationContext());
                                        approve_return_request.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        approve_return_request.setBackgroundColor(Color.parseColor("#f94b4b"));
                                        approve_return_request.setTextColor(Color.WHITE);
                                        approve_return_request.setTextSize(20);
                                        approve_return_request.setText("Approve Return Request");


                                        // Approval is confirmed with a yes/no dialog first.
                                        approve_return_request.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                                builder.setTitle("Are you sure you want to Return Request?");
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            // Posts status "7" with an empty from tag, which is
                                                            // handed on to ManageOrderActivity after success.
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // User clicked OK button
                                                                approveOrder(order_id, "7", "");
                                                            }
                                                        })
                                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // User cancelled the dialog
                                                            }
                                                        });

                                                Dialog editDetails = builder.create();
                                                editDetails.show();
                                                editDetails.setCanceledOnTouchOutside(false);
                                            }
                                        });
                                        approve_return_request.setPadding(10, 0, 20, 0);
                                        whole_request.addView(approve_return_request);
                                    }

                                    // The cancel-request button is added whether or not the
                                    // request was approved, with a top margin of 20.
                                    Button cancel_return_request = new Button(getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams_return_cancel = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_return_cancel.setMargins(0, 20, 0, 0);
                                    cancel_return_request.setLayoutParams(layoutParams_return_cancel);
                                    cancel_return_request.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    cancel_return_request.setTextColor(Color.WHITE);
                                    cancel_return_request.setTextSize(20);
                                    cancel_return_request.setText("Cancel Return Request");

                                    cancel_return_request.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                            builder.setTitle("Are you sure you want to Cancel Return Request?");
                                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Posts status "8" with an empty from tag after
                                                            // confirmation.
                                                            approveOrder(order_id, "8", "");
                                                            // User clicked OK button
                                                        }
                                                    })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // User cancelled the dialog
                                                        }
                                                    });

                                            Dialog editDetails = builder.create();
                                            editDetails.show();
                                            editDetails.setCanceledOnTouchOutside(false);
                                        }
                                    });
                                    cancel_return_request.setPadding(10, 0, 20, 0);
                                    whole_request.addView(cancel_return_request);
                                    order_details.addView(whole_request);

                                }
                                // Shown for any intent order_type whenever order_status is one of
                                // these four exact strings. The checks run in sequence, so this
                                // button is always the last item added.
                                if (jsonObject.getString("order_status").equals("Request Reject") || jsonObject.getString("order_status").equals("Item Shipped") || jsonObject.getString("order_status").equals("Dispatched") || jsonObject.getString("order_status").equals("Cancelled")) {
                                    LinearLayout complete_order_layout = new LinearLayout(getApplicationContext());
                                    complete_order_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                    Button complete_order = new Button(getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams_complete = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams_complete.setMargins(0, 20, 0, 0);
                                    complete_order.setLayoutParams(layoutParams_complete);
                                    complete_order.setBackgroundColor(Color.parseColor("#f94b4b"));
                                    complete_order.setTextColor(Color.WHITE);
                                    complete_order.setTextSize(20);
                                    complete_order.setText("Complete Order");

                                    // The whole dialog setup sits in a try that only prints a
                                    // failure.
                                    complete_order.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                                                builder.setTitle("Are you sure you want to Complete Order?");
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                            // Posts status "4". On success it opens
                                                            // ManageOrderActivity with from "complete".
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // User clicked OK button
                                                                approveOrder(order_id, "4", "complete");
                                                            }
                                                        })
                                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                            }
                                                        });

                                                Dialog editDetails = builder.create();
                                                editDetails.show();
                                                editDetails.setCanceledOnTouchOutside(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    complete_order_layout.addView(complete_order);
                                    order_details.addView(complete_order_layout);

                                }
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        // When success is false, the server's message is shown and no cards are
                        // built.
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Any JSONException from the top-level keys shows the configured generic error
                    // text.
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are not told apart here; all of them show err_msg.
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        // The request is sent asynchronously, so onCreate returns before any card exists.
        queue.add(jsonObjectRequest);

    }

    /**
     * Shows the note dialog at full width. Each call sets a new click listener on the dialog's
     * button, replacing the previous one, so opening it repeatedly does not stack listeners.
     */
    private void Add_note_dialog() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes, so only width and height change.
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Fields come from dialog_add_note. The text typed earlier stays in the field, because the
        // same dialog is reused.
        final EditText edt_add_note = d.findViewById(R.id.edt_add_note);

        Button btn_add_note = d.findViewById(R.id.btn_add_note);
        // The listener reads the note when clicked, not when the dialog opens.
        btn_add_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only note sets an error on the field instead of sending.
                if (edt_add_note.getText().toString().trim().equals("")) {
                    edt_add_note.setError("Please Add Note.");
                } else {
                    // The id is read from the intent again; it is the same value as the order_id
                    // field.
                    Intent intent = getIntent();
                    String order_id = intent.getStringExtra("order_id");

                    // The note is sent trimmed. add_note closes the dialog only after the server
                    // reports success.
                    add_note(order_id, edt_add_note.getText().toString().trim());
                }
            }
        });

        // The dialog is shown before its window attributes are replaced.
        d.show();
        // Width and height are applied to the window that is now showing, which makes the dialog
        // full width.
        d.getWindow().setAttributes(lp);
    }

    /**
     * Saves a note with a POST whose parameters travel in the query string. On success the note on
     * screen is replaced and the dialog closes. On failure the dialog stays open, so the note can
     * be sent again.
     */
    public void add_note(String order_id, String note) {

        // Separate queue for this one request; nothing else is added to it.
        RequestQueue queue_note = Volley.newRequestQueue(OrderDetailsActivity.this);

        // The note is free text, so it is encoded before going into the query string
        String encoded_note = note;
        try {
            // Encoding keeps spaces, & and = inside the note value. For example, "ship today &
            // call" becomes "ship+today+%26+call".
            encoded_note = URLEncoder.encode(note, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The order id is not encoded, while the note is; the body stays empty.
        url = baseUrl + "add_order_note.php" + "?order_id=" + order_id + "&note=" + encoded_note;

        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without a boolean success key drops to the JSONException branch.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        // Shows the raw, unencoded note that was sent, not a value returned by the
                        // server.
                        label_note_final.setText(note);
                        d.dismiss();
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response shows the JSON exception's own message instead of
                    // err_msg.
                    msg = e.getMessage();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();

                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue_note.add(jsonObjectRequest);
    }

    /**
     * Changes the order's status through update_order_status.php, with order_id and status in the
     * query string and no body. On success it opens ManageOrderActivity with the given from tag,
     * which each caller chooses. Failures go to show_error, grouped by error type.
     */
    public void approveOrder(String order_id, String status, String from) {

        // New queue per call, holding only this request.
        RequestQueue queue_approve = Volley.newRequestQueue(OrderDetailsActivity.this);

        // Example: order 42 with status "5" gives the base URL followed by
        // update_order_status.php?order_id=42&status=5.
        url = baseUrl + "update_order_status.php" + "?order_id=" + order_id + "&status=" + status;

        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    // Only success true leaves this screen. Otherwise the server message is shown
                    // and the user stays here.
                    if (request_status) {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        // The from extra is the caller's tag, such as "new", "dispatched" or
                        // "complete".
                        Intent intent = new Intent(getApplicationContext(), ManageOrderActivity.class);
                        intent.putExtra("from", from);
                        startActivity(intent);

                    } else {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is kept for the branches that show Volley's own text. In Volley,
                // NoConnectionError is a subclass of NetworkError, so it would reach that branch
                // anyway, and both branches give the same text. Server errors get a fixed message.
                msg = error.getMessage();
                //Pick the error message by error type
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    show_error("Poor Internet Connection.");
                } else if (error instanceof AuthFailureError) {
                    show_error(msg);
                } else if (error instanceof ServerError) {
                    show_error("Something Went Wrong. Please Try After Sometime.");

                } else if (error instanceof NetworkError) {
                    show_error("Poor Internet Connection.");
                } else if (error instanceof ParseError) {
                    show_error(msg);
                } else {
                    show_error(msg);
                }

            }
        });
        // The request runs asynchronously; the dialog that called this has already closed.
        queue_approve.add(jsonObjectRequest);
    }

    /**
     * Approves an order with an edited address and dispatch date. The checks run in a fixed order
     * and only the first failing one is reported. The request is sent only when every check
     * passes.
     */
    public void approveUpdateOrder(String OrderId, String OrderStatus, String address1, String address2, String city, String pincode, String dispatchDate) {

        if (address1.isEmpty()) {
            Toast.makeText(this, "Address 1 can not empty", Toast.LENGTH_LONG).show();
        } else if (city.isEmpty()) {
            Toast.makeText(this, "City can not empty", Toast.LENGTH_LONG).show();
        } else if (pincode.isEmpty()) {
            Toast.makeText(this, "Pincode can not empty", Toast.LENGTH_LONG).show();
        } else if (pincode.length() > 6) {
            Toast.makeText(this, "Pincode must be 6 digits long.", Toast.LENGTH_LONG).show();
        } else if (dispatchDate.isEmpty()) {
            Toast.makeText(this, "Expected Dispatch can not empty", Toast.LENGTH_LONG).show();
        } else {
            // Uses the application context for the queue, so it is not tied to this activity.
            RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

            url = baseUrl + "approve_update_order.php";
            String query = "?order_id=" + OrderId;
            query = query + "&order_status=" + OrderStatus;
            query = query + "&address_1=" + address1;
            if (!address2.isEmpty()) {
                query = query + "&address_2=" + address2;
            }
            query = query + "&city=" + city;
            query = query + "&pincode=" + pincode;
            query = query + "&dispatch_date=" + dispatchDate;
            // StringRequest sends the map from getParams as a form-encoded POST body. The response
            // string is parsed as JSON here.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A response that is not JSON, or lacks success or message, is caught
                        // below and its exception message is shown.
                        JSONObject jsonObject = new JSONObject(response);
                        request_status = jsonObject.getBoolean("success");
                        msg = jsonObject.getString("message");
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            // Success opens ManageOrderActivity with from "approved".
                            Intent intent = new Intent(getApplicationContext(), ManageOrderActivity.class);
                            intent.putExtra("from", "approved");
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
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
            }) {
                // Volley calls this when it builds the body, so the captured method arguments are
                // what get sent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("order_id", OrderId);

                    params.put("order_status", OrderStatus);

                    params.put("address_1", address1);

                    // address_2 is left out entirely when empty rather than sent blank; every
                    // other key is always present.
                    if (!address2.isEmpty()) {
                        params.put("address_2", address2);
                    }

                    params.put("city", city);

                    params.put("pincode", pincode);

                    params.put("dispatch_date", dispatchDate);

                    return params;
                }
            };
            queue_update.add(stringRequest);
        }
    }

    public void updateBuyerAddress(String OrderId, String address1, String address2, String city, String pincode, String mobile_no, String email_id, String state_name, String First_Name, String Last_Name) {

        // The required fields are checked in this order: mobile, email, state, address 1, city,
        // pincode.
        if (mobile_no.isEmpty()) {
            Toast.makeText(this, "Mobile Number can not empty", Toast.LENGTH_LONG).show();
        } else if (email_id.isEmpty()) {
            Toast.makeText(this, "Email Address can not empty", Toast.LENGTH_LONG).show();
        } else if (state_name.isEmpty()) {
            Toast.makeText(this, "Please Select State", Toast.LENGTH_LONG).show();
        } else if (address1.isEmpty()) {
            Toast.makeText(this, "Address 1 can not empty", Toast.LENGTH_LONG).show();
        } else if (city.isEmpty()) {
            Toast.makeText(this, "City can not empty", Toast.LENGTH_LONG).show();
        } else if (pincode.isEmpty()) {
            Toast.makeText(this, "Pincode can not empty", Toast.LENGTH_LONG).show();
        } else if (pincode.length() > 6) {
            // The same rule as in approval: only more than 6 characters is rejected.
            Toast.makeText(this, "Pincode must be 6 digits long.", Toast.LENGTH_LONG).show();
        } else {
            RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

            url = baseUrl + "update_buyer_address.php";
            Log.e("ubm url", url + "?order_id=" + OrderId + "&address_1=" + address1 + "&city=" + city + "&pincode=" + pincode + "&mobile_no=" + mobile_no + "&email_id=" + email_id + "&state=" + state_name + "&first_name=" + First_Name + "&last_name=" + Last_Name);
            // A form-encoded POST body built from getParams; the response is parsed as JSON.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        request_status = jsonObject.getBoolean("success");
                        msg = jsonObject.getString("message");
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            // Passes the current order_type field, so the new screen builds the
                            // same sections.
                            Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                            intent.putExtra("order_id", OrderId);
                            intent.putExtra("order_type", order_type);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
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
            }) {
                // First and last name are sent even when empty; address_2 is omitted when empty.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("order_id", OrderId);

                    params.put("address_1", address1);

                    if (!address2.isEmpty()) {
                        params.put("address_2", address2);
                    }
                    params.put("city", city);

                    params.put("pincode", pincode);
                    params.put("mobile_no", mobile_no);

                    params.put("email_id", email_id);

                    params.put("state", state_name);

                    params.put("first_name", First_Name);

                    params.put("last_name", Last_Name);

                    return params;
                }
            };
            queue_update.add(stringRequest);
        }
    }

    /**
     * Sends free-text offer content to a phone number through send_offer_sms.php. An empty number
     * or empty content is rejected locally with a toast before any request is made.
     */
    public void sendOfferMessage(String MobileNo, String OfferContent) {
        if (MobileNo.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Mobile Number Not Set Yet.", Toast.LENGTH_LONG).show();

        } else if (OfferContent.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
        } else {
            // The queue uses the application context; one new queue is created per send.
            RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

            url = baseUrl + "send_offer_sms.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        request_status = jsonObject.getBoolean("success");
                        msg = jsonObject.getString("message");

                        // Whatever success says, only the message is shown; nothing on screen
                        // changes.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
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
            }) {
                // Both values go in the form body, which Volley encodes, so the free text can
                // contain any characters.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile_no", MobileNo);

                    params.put("offer_content", OfferContent);

                    return params;
                }
            };
            queue_update.add(stringRequest);
        }
    }

    /**
     * Posts the edited total, received amount and amount to pay with no checks of its own;
     * amountToPay is sent under that exact key. On success the screen is started again, so the
     * summary card shows the saved values.
     */
    public void updateOrder(String order_id, String order_total, String received_amount, String amountToPay) {
        RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

        // The parameters go in the body, unlike the status updates that put them in the URL.
        url = baseUrl + "update_order.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    if (request_status) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        // Restarts this screen with the same id and the current order_type, which
                        // fetches the order again.
                        Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("order_type", order_type);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", order_id);
                params.put("order_total", order_total);
                params.put("received_amount", received_amount);
                // The values are sent as typed; for example, a computed balance goes up as
                // "600.0".
                params.put("amountToPay", amountToPay);

                return params;
            }
        };

        queue_update.add(stringRequest);
    }

    /**
     * Four-argument variant used for exchanges. It uses the same script as the three-argument
     * approveOrder, but sends a StringRequest with order_id, status and exchangeNote in the form
     * body, and it reports failures as toasts instead of through show_error.
     */
    public void approveOrder(String order_id, String order_status, String from, String ExchangeNote) {
        RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

        // No query string here; all three values travel in the body.
        url = baseUrl + "update_order_status.php";
        String log_url = url + "?order_id=" + order_id;
        log_url = log_url + "&status" + order_status;
        Log.e("ubm url", log_url + "&exchangeNote" + ExchangeNote);
        // On success it opens ManageOrderActivity with the caller's from tag, like the
        // three-argument version.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    if (request_status) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), ManageOrderActivity.class);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", order_id);
                params.put("status", order_status);
                // Volley form-encodes the body, so the note needs no manual encoding.
                params.put("exchangeNote", ExchangeNote);
                return params;
            }
        };

        queue_update.add(stringRequest);
    }

    /**
     * The toolbar up arrow acts like back, and returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asks the server to send the offline-order message for an order id. An empty id is rejected
     * locally.
     */
    public void sendOfferMessage(String OrderId) {
        if (OrderId.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Something Went Wrong.Please Try Again Later", Toast.LENGTH_LONG).show();

        } else {
            RequestQueue queue_update = Volley.newRequestQueue(getApplicationContext());

            // Posts only order_id; the server decides the message content.
            url = baseUrl + "send_offline_order_sms.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        request_status = jsonObject.getBoolean("success");
                        msg = jsonObject.getString("message");

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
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
            }) {
                // The single body parameter is the id passed in, which the toolbar button takes
                // from the intent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("order_id", OrderId);

                    return params;
                }
            };
            queue_update.add(stringRequest);
        }
    }

    public void cancelShipping(String order_id) {

    }

    /**
     * Shows msg in a modal dialog with a single Ok button. Only the three-argument approveOrder's
     * error handler calls it.
     */
    public void show_error(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        builder.setTitle("Error...");
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
