/*
 * Lets the user view and change the refer amount setting. onCreate sets up the toolbar and a home
 * shortcut, then posts one request for the current setting, fills the refer_amount field and keeps
 * refer_id from the reply. UpdateReferSettings reads the field, refuses a blank value and posts
 * the amount. It adds refer_id only once the first reply has supplied it, then shows the server's
 * message. Both requests share the msg and request_status fields, and both fall back to the
 * err_msg text on failure.
 */
package u.smartlook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralManagementActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    /**
     * refer_id stays null until the settings reply succeeds, and UpdateReferSettings checks that
     * to decide whether to send it.
     */
    String err_msg = apiObject.getErrMsg(),msg,refer_id,url;
    EditText refer_amount;
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_management);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just passed to setSupportActionBar, so these
        // calls act on it.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);

        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the home screen as a new activity without finishing this one, so it stays
                // on the back stack.
                Intent intent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        refer_amount = findViewById(R.id.refer_amount);

        // The current settings are read with a POST that has no body and no query parameters.
        url = baseUrl+"refer_settings.php";

        RequestQueue queue = Volley.newRequestQueue(this);

        // Initialize a new JsonObjectRequest instance
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            request_status = response.getBoolean("success");

                            if(request_status){

                                JSONObject jsonObject = response.getJSONObject("result");
                                // These keys are read only when success is true. If refer_id is
                                // missing, the amount is already shown but refer_id stays null and
                                // err_msg is shown.
                                refer_amount.setText(jsonObject.getString("refer_amount"));
                                refer_id = jsonObject.getString("refer_id");

                            }else{
                                // On a false success the server's own message is shown instead of
                                // err_msg.
                                msg = response.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            msg = err_msg;
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        msg = err_msg;
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Add JsonObjectRequest to the RequestQueue
        queue.add(jsonObjectRequest);

    }

    /**
     * Its View argument is not used. The amount is read again from the layout each time.
     */
    public void UpdateReferSettings(View view){

        refer_amount = findViewById(R.id.refer_amount);
        final String refer_amount_txt = refer_amount.getText().toString().trim();

        // A blank or space-only entry is refused before any request. For example, "  " trims to
        // empty and leads to the toast at the end.
        if(refer_amount_txt.isEmpty()){
            validate = false;
            msg = "Please Enter Refer Amount";
        }else {
            validate = true;
        }

        if (validate){

            // Uri.encode keeps characters such as spaces or & in the amount from splitting the
            // query string.
            url = baseUrl+"add_edit_refer_settings.php?refer_amount="+Uri.encode(refer_amount_txt);

            // Until the first reply has set refer_id, the request carries only the amount.
            if(refer_id != null){
                url = url+"&refer_id="+refer_id;
            }


            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                request_status = response.getBoolean("success");
                                // The server message is shown whether success is true or false.
                                // request_status is stored but not checked here.
                                msg = response.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                            } catch (JSONException exception) {
                                msg = err_msg;
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            msg = err_msg;
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
            );
            queue.add(jsonObjectRequest);

        }else{
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
