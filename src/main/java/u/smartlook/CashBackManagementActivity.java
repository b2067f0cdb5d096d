/*
 * Loads the current cashback settings from the server when the screen opens, fills the minimum
 * order field, the amount field and the type spinner with them, and saves edited values through
 * UpdateCashbackSettings. The spinner labels are the link between the two requests: the server's
 * type codes "1" and "2" are mapped to the labels on load and back to the same codes on save.
 * cashback_id is set only by a successful load reply, and the save request carries it only if that
 * reply has arrived first. Results and errors are shown as toasts through the shared msg field.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CashBackManagementActivity extends AppCompatActivity {

    ImageView redirect_home;
    EditText min_order_amount, cashback_amount;
    Spinner cashback_type;
    ArrayList<String> cashbacktype_list;
    ArrayAdapter<String> dataAdapter;
    /**
     * Spinner index picked from the loaded type code; as an int field it starts at 0, the "Fixed
     * Amount" slot, and keeps its last value when the code is neither "1" nor "2".
     */
    int pos;
    /**
     * cashback_id stays null until a load reply succeeds, and it decides whether the save URL gets
     * a cashback_id parameter.
     */
    String cashback_id, url, msg;
    ProgressDialog progress;
    /**
     * validate is set again in every branch of the save checks, so its starting value never
     * reaches a request.
     */
    Boolean request_status, validate = true;
    /**
     * Base URL and the generic error text are read once, when the activity object is built.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace); // set a custom icon for navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        // Opens the home screen on top of this one; nothing here finishes this activity.
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(home);
            }
        });

        min_order_amount = findViewById(R.id.min_order_amount);
        cashback_amount = findViewById(R.id.cashback_amount);
        cashback_type = findViewById(R.id.cashback_type);

        // The list order is relied on elsewhere: index 1 must be "Percentage" for the length
        // filter, and the labels must match the strings used to map type codes on load and save.
        cashbacktype_list = new ArrayList<String>();

        cashbacktype_list.add("Fixed Amount");
        cashbacktype_list.add("Percentage");

        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cashbacktype_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashback_type.setAdapter(dataAdapter);
        cashback_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // percentages get at most 3 digits, fixed amounts at most 5
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                if (i == 1) {
                    cashback_amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                } else {
                    cashback_amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Loads the existing settings with a POST that has no body.
        url = baseUrl + "cashback_settings.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        // Each request gets its own queue, which is stopped as soon as that request finishes.
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "success" or "result" key throws JSONException, and the
                            // catch shows the exception text instead.
                            request_status = response.getBoolean("success");
                            if (request_status) {
                                JSONObject myobj = response.getJSONObject("result");
                                min_order_amount.setText(myobj.getString("min_order_amount"));
                                cashback_amount.setText(myobj.getString("cashback_amount"));
                                cashback_id = myobj.getString("cashback_id");
                                // Code "1" selects "Fixed Amount" and "2" selects "Percentage";
                                // e.g. a reply with cashback_type "2" gives pos 1.
                                if (myobj.getString("cashback_type").equals("1")) {
                                    pos = dataAdapter.getPosition("Fixed Amount");
                                } else if (myobj.getString("cashback_type").equals("2")) {
                                    pos = dataAdapter.getPosition("Percentage");
                                }
                                cashback_type.setSelection(pos);
                            } else {
                                // When success is false, the server's own message is shown and the
                                // fields keep whatever they held.
                                msg = response.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            msg = e.getMessage();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {// implement error listener to handle any error of the http request
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        msg = error.getMessage();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
        queue.add(jsonObjectRequest); // add the json request to the request queue handled by Volley
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Shows a blocking progress dialog, checks the form, then either sends the save request or
     * closes the dialog and shows the first failed check.
     */
    public void UpdateCashbackSettings(View v) {
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // setContentView runs after show(), so the progress_bar layout replaces the dialog's
        // default content.
        progress.setContentView(R.layout.progress_bar);

        min_order_amount = findViewById(R.id.min_order_amount);
        cashback_amount = findViewById(R.id.cashback_amount);
        cashback_type = findViewById(R.id.cashback_type);

        // Both texts are trimmed first, so a field holding only spaces counts as empty.
        String min_order_amt = min_order_amount.getText().toString().trim();
        String cashback_amt = cashback_amount.getText().toString().trim();
        String cashback_type1 = cashback_type.getSelectedItem().toString();
        // Parsed before the checks; blank or text that is no number, such as a lone ".", gives
        // null and is taken as no amount.
        Double cashback_val;
        try {
            cashback_val = Double.parseDouble(cashback_amt);
        } catch (NumberFormatException e) {
            cashback_val = null;
        }

        // Checks run in order and only the first failure sets msg; e.g. "Percentage" with 150
        // fails, while 100 passes because only values above 100 are rejected.
        if (min_order_amt.isEmpty()) {
            validate = false;
            msg = "Please Enter Minimum Order Amount";
        } else if (cashback_val == null) {
            validate = false;
            msg = "Please Enter Cash Back Amount";
        } else if (cashback_type1.isEmpty()) {
            validate = false;
            msg = "Please Select Cash Back Type";
        } else if (cashback_type1.equals("Percentage") && cashback_val > 100) {
            validate = false;
            msg = "You can entered percentage amount between 1 to 100";
        } else {
            validate = true;
        }

        if (validate) {
            // The trimmed text is sent as typed rather than the parsed number; e.g. min 500 and
            // amount "10.50" give "?min_order_amount=500&cashback_amount=10.50".
            url = baseUrl + "add_edit_cashback_settings.php?min_order_amount=" + min_order_amt + "&cashback_amount=" + cashback_amt;
            if (cashback_type1.equals("Fixed Amount")) {
                url += "&cashback_type=1";
            } else if (cashback_type1.equals("Percentage")) {
                url += "&cashback_type=2";
            }
            // The id is added only when the earlier load returned one.
            if (cashback_id != null) {
                url += "&cashback_id=" + cashback_id;
            }

            RequestQueue queue = Volley.newRequestQueue(this);
            queue.addRequestFinishedListener(finished -> queue.stop());
            // The values travel in the query string of a POST with a null body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                request_status = response.getBoolean("success");
                                // The server's message is shown whether success is true or false.
                                msg = response.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // A reply that cannot be parsed shows the generic err_msg rather
                                // than the exception text used by the load request.
                                msg = err_msg;
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                            // The dialog is not cancelable, so each reply path has to dismiss it.
                            progress.dismiss();
                        }
                    },
                    new Response.ErrorListener() {// implement error listener to handle any error of the http request
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            msg = err_msg;
                            progress.dismiss();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
            queue.add(jsonObjectRequest); // add the json request to the request queue handled by Volley
        } else {
            // On a failed check no request is sent; the dialog closes and the check's message is
            // shown.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }


    }
}
