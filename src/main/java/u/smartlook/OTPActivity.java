/*
 * Signs a user in with a one-time code. onCreate keeps the mobile number passed in the launching
 * intent. OTPlogin checks the typed code and posts it with that number and a stored push token. On
 * success, the user fields from the JSON reply are saved to the MyPrefs preferences under the keys
 * declared here, and the home screen replaces this one. Otherwise the server message or error text
 * is shown as a toast. A progress dialog covers the screen from the start of OTPlogin until a
 * reply, an error or a failed check dismisses it.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Preference keys under which the login reply's user fields are stored in MyPrefs; being
     * public and static, they can be used elsewhere to read the same entries.
     */
    public static final String UserId = "useridKey";
    public static final String UserEmail = "useremailKey";
    public static final String UserName = "usernameKey";
    public static final String UserDisplayName = "displaynameKey";
    public static final String MobileNumber = "usermobileKey";

    SharedPreferences loginData;

    EditText otp;
    String MobileNo;

    String url;
    String msg;

    Boolean request_status;
    String user_id;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    String err_msg = apiObject.getErrMsg();

    /**
     * Needed because inside the anonymous response listener this names the listener, not the
     * activity; the success path uses it to build the Intent.
     */
    OTPActivity instance=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // SharedPreferences object
        loginData = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        otp = findViewById(R.id.otp);

        Intent intent = getIntent();
        MobileNo = intent.getStringExtra("mobile_no");
    }

    public void OTPlogin(View view) {

        // The dialog is shown before the code is checked, so every branch below has to dismiss it;
        // with setCancelable(false) the back key cannot close it.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);


        otp = findViewById(R.id.otp);

        String otp_code = otp.getText().toString().trim();

        // Any trimmed code of one to six characters passes: "12345" goes on to the server, "" gets
        // Please enter OTP and "1234567" gets Please enter valid OTP.
        if (otp_code.isEmpty()) {
            validate = false;
            msg = "Please enter OTP";
        } else if (!(otp_code.length() <= 6)) {
            validate = false;
            msg = "Please enter valid OTP";
        } else {
            validate = true;
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        if (validate) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("ubm_firebase", Context.MODE_PRIVATE);
            // The push token is read from the ubm_firebase preferences under regId, with an empty
            // string when none is stored, and is sent with the number and code as query parameters
            // of a POST with no body.
            url = baseUrl + "otp_login.php?mobile_no=" + MobileNo + "&otp_code=" + otp_code + "&token="+preferences.getString("regId","");

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        msg = response.getString("message");
                        request_status = response.getBoolean("success");

                        if (request_status) {
                            JSONObject result = response.getJSONObject("result");


                            // If any result field is missing, getString throws into the catch
                            // before commit(), so nothing is saved and the screen stays; commit()
                            // writes synchronously before the home screen starts.
                            SharedPreferences.Editor editor = loginData.edit();
                            editor.putString(UserId, result.getString("user_id").toString());
                            editor.putString(UserName, result.getString("user_name").toString());
                            editor.putString(UserEmail, result.getString("user_email").toString());
                            editor.putString(UserDisplayName, result.getString("display_name").toString());
                            editor.putString(MobileNumber, result.getString("mobile_no").toString());
                            editor.commit();

                            Intent intent = new Intent(instance, HomeScreenActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        msg = e.getMessage();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                    // Runs on success, on server failure and after a JSON error: finish() does not
                    // return early, so the success path reaches it too.
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });

            requestQueue.add(jsonObjectRequest);

        } else {
            // A failed check never sends a request, so the dialog is closed here and msg holds the
            // text the check set.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    }
}
