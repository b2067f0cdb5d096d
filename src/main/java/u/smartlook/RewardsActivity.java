/*
 * Shows the rewards area: onCreate binds the home button, progress layouts and toolbar, starts a
 * benefits request, then puts RewardsMainFragment into the fram_rewards container. The progress
 * layout and toolbar are kept in static fields so the hosted fragment can toggle and retitle them,
 * which works only after onCreate has assigned them. A successful benefits reply saves
 * point_benefit and point_settings into the "login" shared preferences, and RewardsMainFragment
 * reads those values to decide whether its redeem and new-request buttons go ahead.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends AppCompatActivity {

    ImageView redirect_home;

    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Read once when the activity is constructed; each request URL in this class is this base with
     * a script name appended.
     */
    String baseUrl = apiObject.getBaseurl();
    String msg, url;
    Boolean request_status;
    /**
     * Static so RewardsMainFragment can reach them through the class name; each onCreate
     * overwrites them with the views of the newest RewardsActivity instance.
     */
    static LinearLayout linear_progress_rewards,linear_endless_progress_rewards;
    static Toolbar toolbar_rewards;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewards);

        redirect_home=findViewById(R.id.redirect_home);
        linear_progress_rewards=findViewById(R.id.linear_progress_rewards);
        linear_endless_progress_rewards=findViewById(R.id.linear_endless_progress_rewards);
        toolbar_rewards=findViewById(R.id.toolbar_rewards);

        // Started before the fragment is attached; its result only updates shared preferences and
        // the progress view (or shows an error), so the fragment does not wait for it.
        get_benefits();

        // Starting HomeScreenActivity and then finishing means a later back press from home does
        // not land on this screen again.
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RewardsActivity.this, HomeScreenActivity.class);
                startActivity(in);
                finish();
            }
        });

        // A non-null "from" extra is copied into the fragment's arguments, and RewardsMainFragment
        // reacts to it by moving straight on to AllRequestFragment; without the extra the same
        // fragment is attached with no arguments.
        if (getIntent() != null && getIntent().getStringExtra("from")!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("from", getIntent().getStringExtra("from"));
            RewardsMainFragment fragment = new RewardsMainFragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
            // Even this first fragment goes on the back stack, so a back press handled by the
            // activity pops it and leaves fram_rewards empty instead of closing the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            RewardsMainFragment fragment = new RewardsMainFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fram_rewards, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Builds a separate Volley queue for one bodiless POST to get_contact_us_data.php, and the
     * finished listener stops that queue once the request ends, whatever the outcome. Every
     * outcome hides linear_progress_rewards. Only a network or HTTP error shows a toast, while a
     * false "success" or bad JSON just keeps the text in msg.
     */
    public void get_benefits() {
        url = baseUrl + "get_contact_us_data.php";
        RequestQueue postRequest = Volley.newRequestQueue(RewardsActivity.this);
        postRequest.addRequestFinishedListener(finished -> postRequest.stop());
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws JSONException when "success" is missing or not boolean,
                    // and the catch below still hides the progress.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONObject jb = response.getJSONObject("result");
                        linear_progress_rewards.setVisibility(View.GONE);

                        SharedPreferences.Editor editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                        // Both getString calls run before apply, so if result lacks point_settings
                        // the exception skips apply and neither key is saved. Note the server's
                        // point_settings is stored under the key "settings".
                        editor.putString("point_benefit",jb.getString("point_benefit"));
                        editor.putString("settings",jb.getString("point_settings"));
                        editor.apply();
                        editor.commit();
                    } else {
                        linear_progress_rewards.setVisibility(View.GONE);
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    linear_progress_rewards.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(RewardsActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
        // 20000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.add(jsonObjectRequest);
    }

}
