/*
 * Records a shipment handed to an outside courier. The form collects the courier's name, website
 * and an AWB number, and on submit RequestPickup posts them to request_other_pickup.php together
 * with the order id from the launching intent. A non-cancelable progress dialog covers the screen
 * from the start of the request until the response or error path dismisses it. On success the
 * screen moves to ManageOrderActivity with "from" set to "dispatched".
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtherShippingActivity extends AppCompatActivity {

    EditText delivery_name,awb_no,delivery_website;
    Button btn_submit;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    ProgressDialog progress;
    String url,image_url,order_id;
    Boolean request_status, validate = true;
    String msg,err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_shipping);

        btn_submit         = findViewById(R.id.btn_submit);
        delivery_name      = findViewById(R.id.delivery_name);
        delivery_website   = findViewById(R.id.delivery_website);
        awb_no             = findViewById(R.id.awb_no);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in the order name, website, AWB, and only the first empty one
                // gets an error; whitespace alone counts as filled because the text is not
                // trimmed.
                if(delivery_name.getText().toString().equals(""))
                {
                    delivery_name.setError("PLease Enter Delivery name");
                }else if(delivery_website.getText().toString().equals(""))
                {
                    delivery_website.setError("PLease Enter Delivery website");
                }else if(awb_no.getText().toString().equals(""))
                {
                    awb_no.setError("PLease Enter AWB Number");
                }else{
                    // Arguments follow RequestPickup's parameter order (name, AWB, website), not
                    // the order the fields are checked in.
                    RequestPickup(delivery_name.getText().toString(),awb_no.getText().toString(),delivery_website.getText().toString());
                }
            }
        });
    }

    public void RequestPickup(String courier_name,String reference_number,String courier_website) {

        //progress bar
        progress = new ProgressDialog(OtherShippingActivity.this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        // Because the dialog cannot be cancelled, every path below must dismiss it or the screen
        // stays blocked; each listener branch calls dismiss.
        progress.setCancelable(false);
        progress.show();
        // After show() the dialog's content is replaced by the progress_bar layout, and the
        // transparent window background leaves only that layout visible.
        progress.setContentView(R.layout.progress_bar);

        RequestQueue queue = Volley.newRequestQueue(OtherShippingActivity.this);
        StringRequest stringRequest;

        //FOR JSON TYPE RESPONSE
        url = baseUrl +"request_other_pickup.php";

        // no timeout and no retries, so the pickup request is never sent twice
        final RetryPolicy retryPolicy = new DefaultRetryPolicy(0, 1, 1);
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject response = new JSONObject(s);
                            request_status  = response.getBoolean("success");
                            msg             = response.getString("message");

                            if(request_status){

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(),ManageOrderActivity.class);
                                intent.putExtra("from","dispatched");
                                // This activity is not finished, so going back from
                                // ManageOrderActivity returns to the filled form.
                                startActivity(intent);

                            }else {

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                            progress.dismiss();

                        } catch (Exception e) {

                            err_msg =  e.getMessage();
                            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The server's message is not read here; the toast shows Volley's own
                        // error message, which can be null.
                        err_msg = error.getMessage();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The order id is read from the launching intent when Volley builds the request
                // body, not when the form is submitted.
                params.put("order_id",getIntent().getStringExtra("order_id"));
                params.put("courier_name",courier_name);
                params.put("reference_number",reference_number);
                params.put("courier_website",courier_website);
                return params;
            }
        };

        stringRequest.setRetryPolicy(retryPolicy);
        queue.add(stringRequest);
    }
}
