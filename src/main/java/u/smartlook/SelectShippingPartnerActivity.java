/*
 * Chooses a shipping partner for one order. onCreate reads the order_id and pincode extras and
 * asks get_shipping_services.php which providers serve that pincode, disabling the unavailable
 * ones and keeping AreaCode and PincodeDescription. The click handler RequestPickup then opens
 * either OtherShippingActivity or, for the two pincode-checked providers when a weight is entered,
 * ShipmentPickupTimeActivity with the collected fields. When the service reports failure, a
 * complete-order card appears, and CompleteOrder confirms and then posts status "4" through
 * approveOrder, which opens ManageOrderActivity on success.
 */
package u.smartlook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShippingPartnerActivity extends AppCompatActivity {
    RadioButton shipping_provider,dc_shipping_provider,other_shipping_provider;
    EditText package_weight;
    RadioGroup radio_group;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String order_id,pickupAddress,pincode,AreaCode,PincodeDescription,shipping,msg,url,image_url;
    Boolean request_status;
    TextView available_status;
    /**
     * Shown for malformed replies and network errors of the availability request.
     */
    String err_msg = apiObject.getErrMsg();
    CardView complete_order_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shipping_partner);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        pincode = intent.getStringExtra("pincode");

        package_weight = findViewById(R.id.package_weight);
        shipping_provider = findViewById(R.id.shipping_provider);
        dc_shipping_provider = findViewById(R.id.dc_shipping_provider);
        other_shipping_provider = findViewById(R.id.other_shipping_provider);

        radio_group = findViewById(R.id.radio_group);
        available_status = findViewById(R.id.available_status);
        complete_order_view = findViewById(R.id.complete_order_view);
        // The pincode is concatenated without encoding, so a missing extra produces "pincode=null"
        // in the query.
        url = baseUrl + "get_shipping_services.php?pincode=" + pincode;

        RequestQueue postRequest = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONObject jb = response.getJSONObject("result");
                        // A true Is_BD_Available leaves shipping_provider's enabled state as it
                        // is, while the DC branch enables its button explicitly. When both
                        // providers are available, the DC branch reads AreaCode and
                        // PincodeDescription a second time. When neither is, both fields stay null
                        // and are later passed on as null extras.
                        if (jb.getBoolean("Is_BD_Available")) {
                            AreaCode = jb.getString("AreaCode");
                            PincodeDescription = jb.getString("PincodeDescription");
                        } else {
                            shipping_provider.setEnabled(false);
                        }
                        if (jb.getBoolean("Is_DC_Available")) {
                            dc_shipping_provider.setEnabled(true);
                            AreaCode = jb.getString("AreaCode");
                            PincodeDescription = jb.getString("PincodeDescription");
                        } else {
                            dc_shipping_provider.setEnabled(false);
                        }
                    } else {
                        // Service-side refusal: both pincode-based providers are disabled, only
                        // "other" stays selectable, and the server message is shown in
                        // available_status and as a toast, along with the complete-order card.
                        msg = response.getString("message");
                        shipping_provider.setEnabled(false);
                        dc_shipping_provider.setEnabled(false);
                        other_shipping_provider.setEnabled(true);
                        available_status.setVisibility(View.VISIBLE);
                        available_status.setText(msg);
                        complete_order_view.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        postRequest.add(jsonObjectRequest);
    }

    /**
     * Looks the views up again before reading them. Choosing "other" needs no weight and passes
     * only order_id. Choosing either pincode-based provider needs a non-empty trimmed weight; for
     * example, "  " becomes "" and triggers the weight toast. With nothing checked, the user is
     * only asked to select a partner.
     */
    public void RequestPickup(View v) {
        package_weight = findViewById(R.id.package_weight);
        shipping_provider = findViewById(R.id.shipping_provider);
        other_shipping_provider = findViewById(R.id.other_shipping_provider);
        dc_shipping_provider = findViewById(R.id.dc_shipping_provider);

        radio_group = findViewById(R.id.radio_group);

        String p_w = package_weight.getText().toString().trim();

        // isChecked is read regardless of enabled state, so the branch depends only on which radio
        // button is selected.
        if (!shipping_provider.isChecked() && !dc_shipping_provider.isChecked()) {
            if (other_shipping_provider.isChecked()) {
                shipping = other_shipping_provider.getText().toString();
                Intent intent = new Intent(getApplicationContext(), OtherShippingActivity.class);
                intent.putExtra("order_id", order_id);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Please Select Shipping Partner.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (shipping_provider.isChecked()) {
                shipping = shipping_provider.getText().toString();
            } else if (dc_shipping_provider.isChecked()) {
                shipping = dc_shipping_provider.getText().toString();
            }

            if (p_w.isEmpty()) {
                Toast.makeText(this, "Please Enter Package Weight.", Toast.LENGTH_LONG).show();
            } else {
                // The weight is passed on as the trimmed text with no numeric check, and AreaCode
                // and PincodeDescription are whatever the availability reply set, possibly null.
                Intent intent = new Intent(getApplicationContext(), ShipmentPickupTimeActivity.class);
                intent.putExtra("order_id", order_id);
                intent.putExtra("pincode", pincode);
                intent.putExtra("shipping_partner", shipping);
                intent.putExtra("area_code", AreaCode);
                intent.putExtra("package_weight", p_w);
                intent.putExtra("PincodeDescription", PincodeDescription);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation first. Only "Yes" calls approveOrder with status "4", and "No" just
     * lets the dialog close. Touching outside is disabled after show(), so the dialog can only be
     * closed with a button or the back key.
     */
    public void CompleteOrder(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectShippingPartnerActivity.this);
        builder.setTitle("Are you sure you want to Complete Order?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                approveOrder(order_id, "4");
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * id and status are concatenated into the query of a bodiless POST to update_order_status.php.
     * On success the server message is toasted and ManageOrderActivity opens with from="approved",
     * while this activity stays on the back stack. A false "success", bad JSON or a network error
     * only shows a toast.
     */
    public void approveOrder(String id, String status) {
        RequestQueue queue = Volley.newRequestQueue(this);
        url = baseUrl + "update_order_status.php?order_id=" + id + "&status=" + status;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        Intent in = new Intent(getApplicationContext(), ManageOrderActivity.class);
                        in.putExtra("from","approved");
                        startActivity(in);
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
                msg = error.getMessage();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
