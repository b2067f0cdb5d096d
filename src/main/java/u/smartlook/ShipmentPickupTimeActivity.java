/*
 * Reads the order and shipment details from the launching intent and lets the user fill a date and
 * a time through platform picker dialogs. On submit it checks that both are filled, then calls
 * RequestPickup. RequestPickup posts every intent value plus the picked date and time as form
 * parameters to request_pickup.php and reads a JSON answer with success and message. The fields
 * filled in onCreate are read later by getParams, when Volley builds the body. While the request
 * is in flight, a progress dialog that cannot be cancelled blocks the screen until an answer or an
 * error arrives.
 */
package u.smartlook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Books a courier pickup (the partner chosen in SelectShippingPartnerActivity) for the order in the
 * "order_id" extra at the date and time the user picks. On success the order is ready to dispatch.
 */
public class ShipmentPickupTimeActivity extends AppCompatActivity {

    EditText pickup_date,pickup_time;
    TextView pickup_info;
    Button btn_submit;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    ProgressDialog progress;
    /**
     * Each value comes from an intent extra and is null when the sender left that extra out.
     */
    String url,order_id,pincode,shipping_partner,area_code,package_weight,PincodeDescription;
    /**
     * A Boolean object taken from the answer, null until the first answer is parsed.
     */
    Boolean request_status;
    /**
     * err_msg starts as the configured message, but each failure in RequestPickup replaces it with
     * that failure's own text.
     */
    String msg,err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_pickup_time);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        pincode = intent.getStringExtra("pincode");
        shipping_partner = intent.getStringExtra("shipping_partner");
        area_code = intent.getStringExtra("area_code");
        package_weight = intent.getStringExtra("package_weight");
        PincodeDescription = intent.getStringExtra("PincodeDescription");

        pickup_info = findViewById(R.id.pickup_info);
        pickup_date = findViewById(R.id.pickup_date);
        pickup_time = findViewById(R.id.pickup_time);
        btn_submit = findViewById(R.id.btn_submit);
        // String concatenation prints "null" for any missing extra. For example, a pincode of
        // 400001 and a weight of 2.5 give "... pickup for 400001 (2.5 kg)".
        pickup_info.setText(shipping_partner + " pickup for " + pincode + " (" + package_weight + " kg)");

        // Same "d-M-yyyy" date text as the expected dispatch date of OrderDetailsActivity.
        pickup_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on the date picked before.
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(ShipmentPickupTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1, and nothing is
                        // zero-padded. For example, day 5 with monthOfYear 2 gives text starting
                        // "5-3-".
                        pickup_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        pickup_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true argument makes it a 24-hour picker, starting at the current hour and
                // minute.
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(ShipmentPickupTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Locale.US keeps ASCII digits on any device locale, and %02d pads each
                        // part. For example, hour 9 and minute 5 give "09:05".
                        pickup_time.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, and only the first empty field gets an error, with
                // the date checked before the time.
                if(pickup_date.getText().toString().equals(""))
                {
                    pickup_date.setError("Please Select Pickup Date");
                }else if(pickup_time.getText().toString().equals(""))
                {
                    pickup_time.setError("Please Select Pickup Time");
                }else{
                    // The texts are passed exactly as shown, so the server receives "d-M-yyyy" and
                    // "HH:mm".
                    RequestPickup(pickup_date.getText().toString(),pickup_time.getText().toString());
                }
            }
        });
    }

    /**
     * Shows a modal progress dialog, posts the booking, and dismisses the dialog on every response
     * path. On success the Ready to Dispatched tab opens.
     */
    public void RequestPickup(String date,String time) {

        // A new dialog is made on each submit, and it cannot be cancelled, so back cannot dismiss
        // it while the booking is pending. The transparent window and the progress_bar layout
        // replace the default dialog look.
        progress = new ProgressDialog(ShipmentPickupTimeActivity.this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        RequestQueue queue = Volley.newRequestQueue(ShipmentPickupTimeActivity.this);

        url = baseUrl +"request_pickup.php";

        // timeout 0 waits as long as the server takes, so the one retry allowed never repeats a slow booking
        final RetryPolicy retryPolicy = new DefaultRetryPolicy(0, 1, 1);
        // The body is form-encoded from getParams, and the answer arrives as a string parsed
        // below, so a non-JSON answer lands in the catch.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject response = new JSONObject(s);
                            // A missing success or message key throws and is handled by the catch.
                            request_status  = response.getBoolean("success");
                            msg             = response.getString("message");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // Opens ManageOrderActivity on its ready_to_dispatched tab. Nothing
                            // here finishes this screen, so back returns to it.
                            if(request_status){
                                Intent intent = new Intent(getApplicationContext(),ManageOrderActivity.class);
                                intent.putExtra("from","ready_to_dispatched");
                                startActivity(intent);
                            }
                            // Dismissed on both branches once the toast is shown, so the screen is
                            // usable again.
                            progress.dismiss();
                        } catch (Exception e) {
                            // Any exception from parsing, the toast or the navigation ends here,
                            // and its own message is shown.
                            err_msg =  e.getMessage();
                            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors end here, and the dialog is dismissed so the
                        // user can try again.
                        err_msg = error.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, after RequestPickup has returned, so
                // the fields are read at that moment; date and time are the captured parameters.
                Map<String, String> params = new HashMap<>();
                params.put("order_id",order_id);
                params.put("pincode",pincode);
                params.put("shipping_partner",shipping_partner);
                // area_code and PincodeDescription may be null when the service lookup gave none.
                params.put("area_code",area_code == null ? "" : area_code);
                params.put("PincodeDescription",PincodeDescription == null ? "" : PincodeDescription);
                params.put("package_weight",package_weight);
                params.put("pickup_date",date);
                params.put("pickup_time",time);
                return params;
            }
        };

        stringRequest.setRetryPolicy(retryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back.
        onBackPressed();
        return true;
    }
}
