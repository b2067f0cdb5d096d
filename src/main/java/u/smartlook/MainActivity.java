/*
 * Serves as the phone-number login screen. A user id already saved in the MyPrefs preferences
 * sends the app straight to HomeScreenActivity; otherwise SendOTP validates the typed number and
 * asks the server to send a one-time password. A successful reply opens OTPActivity with the
 * number as the mobile_no extra, while a failed reply or network error shows a toast, and a modal
 * progress dialog covers the screen while the request runs. A local broadcast receiver is
 * registered for two actions in onResume and removed in onPause, and on registrationComplete it
 * subscribes the device to the global messaging topic.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();

    EditText mobile_no,username,password;
    String msg,url;
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg();
    ProgressDialog progress;
    /**
     * Reference to this activity, used as the toast context inside the anonymous request
     * listeners.
     */
    MainActivity instance = this;
    SharedPreferences loginData;
    /**
     * Key names for the MyPrefs store. Only UserId is read in this class.
     */
    public static final String UserId = "useridKey";
    public static final String UserName = "usernameKey";
    public static final String UserEmail = "useremailKey";
    public static final String UserDisplayName = "displaynameKey";
    public static final String MobileNumber = "usermobileKey";
    String user_id;
    /**
     * One receiver serves both local actions, so onReceive has to branch on the action.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration completed
                    // now subscribe to `global` topic to receive app wide notifications

                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    intent.getStringExtra("message");
                }
            }
        };

        loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        user_id  = loginData.getString(UserId, null);
        // Any stored id, even an empty string, counts as logged in.
        if(user_id!=null){

            Intent intent = new Intent(MainActivity.this,HomeScreenActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so pressing back on the home
            // screen does not return here.
            finish();
        }
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ubm_firebase", MODE_PRIVATE);
        pref.getString("regId", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // LocalBroadcastManager drops every filter the receiver was registered with, so this
        // single call undoes both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    public void SendOTP(View view) {
        // The dialog is shown before validation, so invalid input briefly shows it before it is
        // dismissed below. It cannot be cancelled by the user, so every path must dismiss it.
        progress = new ProgressDialog(MainActivity.this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        mobile_no = findViewById(R.id.username);
        final String MobileNo = mobile_no.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty input, then a first digit
        // outside 6 to 9, then a length other than 10. For example, "9876543210" passes,
        // "5876543210" fails on its first digit and "98765" fails on length.
        if(MobileNo.isEmpty()){
            validate = false;
            msg = "Please Enter Mobile Number";

        }else if(!(MobileNo.charAt(0) == '6' || MobileNo.charAt(0) == '7' || MobileNo.charAt(0) == '8'
                || MobileNo.charAt(0) == '9')){
            validate = false;
            msg = "Mobile Number Must Start From 6, 7, 8 or 9";

        }else if(MobileNo.length()<=10 && MobileNo.length()>=10){
            validate = true;

        }else{
            validate = false;
            msg = "Mobile Number Must must have 10 digits";

        }

        RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        if(!validate){
            progress.dismiss();
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
        }else{
            url = baseUrl + "send_otp.php?mobile_no=" + MobileNo;
            JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        msg = response.getString("message");
                        request_status = response.getBoolean("success");

                        if(request_status) {
                            Intent intent = new Intent(getApplicationContext(),OTPActivity.class);
                            intent.putExtra("mobile_no",MobileNo);
                            startActivity(intent);
                        }
                        else{
                            Toast.makeText(MainActivity.this.instance, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure only records the message and shows no toast. The dismiss
                        // below still runs because it follows the try block.
                        msg = e.getMessage();
                    }
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    msg = error.getMessage();
                    Toast.makeText(MainActivity.this.instance, msg, Toast.LENGTH_LONG).show();
                }
            });
            // A zero initial timeout is passed to the HTTP connection, where zero means no time
            // limit, so the dialog stays until the server answers or the connection fails.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }
}
