/*
 * Lets the user enter a new contact and sends it to the server. onCreate only sets up the toolbar
 * and a home icon. CreateNewContact reads the name, number and email, checks them in order and
 * stops at the first failure, whose message is toasted. Valid input is posted as form fields; on
 * success the screen moves to ManageCustomersActivity, otherwise the server's message or the error
 * text is toasted.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateContactActivity extends AppCompatActivity {

    ImageView category_image, redirect_home;

    EditText category_name, category_description, contact_name, contact_no, email_id;

    String url, msg;
    Boolean request_status;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl(), image_url;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);

        redirect_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens the home screen without finishing this activity, so back returns here.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * The save button's onClick handler (public, so the layout can call it); the three fields are
     * looked up again on every call.
     */
    public void CreateNewContact(View view) {

        contact_name = findViewById(R.id.contact_name);
        contact_no = findViewById(R.id.contact_no);
        email_id = findViewById(R.id.email_id);

        final String ContactName = contact_name.getText().toString().trim();
        final String ContactNo = contact_no.getText().toString().trim();
        final String EmailId = email_id.getText().toString().trim();

        RequestQueue queue = Volley.newRequestQueue(this);
        url = baseUrl + "create_contact.php";

        // Checks run in order and only the first failing one sets msg, e.g. an empty name is
        // reported even when the email is empty too.
        if (ContactName.isEmpty()) {

            validate = false;
            msg = "Please Enter Contact Name";

        } else if (ContactNo.isEmpty()) {

            validate = false;
            msg = "Please Contact Number";

        } else if (ContactNo.length() > 10 || ContactNo.length() < 10) {

            // Reached when the trimmed number isn't exactly 10 characters; only length is tested,
            // so 9 or 11 characters fail and any 10 pass.
            validate = false;
            msg = "Contact Number Must Be 10 Digits Long";

        } else if (EmailId.isEmpty()) {

            validate = false;
            msg = "Please Enter Email Id";

        } else if(!Patterns.EMAIL_ADDRESS.matcher(EmailId).matches()){

            validate = false;
            msg = "Please Enter Valid Email Id";

        } else {

            // validate is a field, so it must be set back to true here or one failed attempt would
            // block every later one.
            validate = true;

        }

        if (validate) {

            // A POST StringRequest sends what getParams returns as form fields, not as JSON.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {


                    try {

                        // The reply is parsed by hand, so a parse error or missing key lands in
                        // the catch and is toasted.
                        JSONObject jsonObject = new JSONObject(response);

                        request_status = jsonObject.getBoolean("success");

                        msg = jsonObject.getString("message");

                        if (request_status) {

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), ManageCustomersActivity.class);
                            startActivity(intent);

                        } else {



                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        }


                    } catch (Exception e) {

                        // err_msg from APIConfiguration is overwritten here and in the error
                        // listener, so later uses see the last failure's text.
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

                    params.put("contact_name", ContactName);
                    params.put("contact_no", ContactNo);
                    params.put("email_id", EmailId);

                    return params;
                }

            };

            queue.add(request);
        } else {

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled after the back navigation.
        onBackPressed();
        return true;
    }
}
