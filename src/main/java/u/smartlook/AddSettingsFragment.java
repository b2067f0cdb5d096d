/*
 * Shows and edits a single point setting, an integer from 1 to 100, inside a screen hosted by
 * RewardsActivity. onCreateView fills the field from the "settings" key of the "login"
 * preferences, and calls get_settings to load point_settings from the server only when that key is
 * empty. The button checks the text, asks for confirmation and then calls add_points_settings,
 * which posts the value and, on success, writes it back to the same preference and to the field.
 * Both requests drive the static progress bar RewardsActivity.linear_progress_rewards, which is
 * shown before each request and hidden in its callbacks. onResume sets RewardsActivity's toolbar
 * title.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSettingsFragment extends Fragment {


    /**
     * Declared first so that baseUrl's initializer can use it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl   = apiObject.getBaseurl();
    String msg,url;
    Button btn_add_setting;
    ImageView settings_image;
    EditText add_setting;
    Boolean request_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_settings, container, false);

        btn_add_setting = v.findViewById(R.id.btn_add_setting);
        add_setting = v.findViewById(R.id.add_settings);
        settings_image = v.findViewById(R.id.settings_image);
        // The preference acts as a cache: a non-empty stored value is shown at once and no request
        // is made.
        SharedPreferences report = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
        final String settings = report.getString("settings","");
        if(!settings.equals("")){
            add_setting.setText(settings);
        }else{
            // Shown here and hidden in each get_settings callback path, except when the fragment
            // is no longer added by the time the callback runs.
            RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
            get_settings();
        }

        btn_add_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is checked without trimming, so " 5" passes this empty test and
                // then fails parseInt below.
                if(add_setting.getText().toString().equals("")){
                    Toast.makeText(getContext(), "Please Enter Point Setting", Toast.LENGTH_SHORT).show();
                }else{
                    // Text that is no int (a decimal, a number too long) is no point setting.
                    int getValue;
                    try {
                        getValue = Integer.parseInt(add_setting.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "Please Enter Point Setting", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepted values are 1 through 100: "0" or "-3" hits this branch, "150" hits
                    // the next one, and "50" reaches the confirmation dialog.
                    if(getValue <= 0){
                        Toast.makeText(getContext(), "You Can Not Enter Less then 0 (Zero)", Toast.LENGTH_SHORT).show();
                    }else if(getValue > 100){
                        Toast.makeText(getContext(), "You Can Not Enter More Then 100", Toast.LENGTH_SHORT).show();
                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle("Sure You Want To Add Point Benefits");
                        // Only Yes sends the value; the progress bar is shown first, and
                        // add_points_settings hides it when the reply or error arrives.
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                                add_points_settings(add_setting.getText().toString());
                            }
                        });

                        // No does nothing beyond closing the dialog, so the field keeps its edited
                        // text and nothing is saved.
                        alert.setNeutralButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    }


                }
            }
        });
        return v;
    }

    /**
     * settings is the text already checked by the button handler; it is stored locally only after
     * the server reports success.
     */
    public void add_points_settings(final String settings) {
        // The value travels in the query string of a POST whose JSON body is null.
        url = baseUrl + "add_contact_us.php?settings="+settings;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Each call makes its own queue, and stopping that queue once the request finishes lets
        // its dispatcher threads end instead of idling.
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest request_url = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    // On success the same value is written to the "login" preferences and to the
                    // field, so a later onCreateView shows it without a request.
                    if(request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Settings Added Successfully", Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor report = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE).edit();
                        report.putString("settings",settings);
                        report.apply();
                        report.commit();
                        add_setting.setText(settings);
                    }else{
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    msg = ex.getMessage();
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skipped when the fragment is detached, since getContext() would then give no
                // context for the toast.
                if (!isAdded()) return;
                msg=error.getMessage();
                // The user sees this fixed text, not the VolleyError message stored just above.
                msg = "Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        // The timeout is 20000 ms per attempt, with Volley's default retry count and backoff.
        request_url.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request_url);
    }


    /**
     * Loads point_settings from get_contact_us_data.php and both caches and displays it.
     */
    public void get_settings() {
        // Called from onCreateView only when the cached setting is empty; the request has no
        // parameters and a null JSON body.
        url = baseUrl + "get_contact_us_data.php";
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest request_url = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies for a fragment that is no longer added are dropped, because
                // getActivity() and the views would not be usable.
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if(request_status) {
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        // The result object must hold point_settings; the same value goes to the
                        // cache and to the field, so both agree.
                        JSONObject res = response.getJSONObject("result");
                        SharedPreferences.Editor report = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE).edit();
                        report.putString("settings",res.getString("point_settings"));
                        report.apply();
                        report.commit();
                        add_setting.setText(res.getString("point_settings"));
                    }else{
                        // When success is false, the message is kept in msg but not shown.
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg=error.getMessage();
                msg = "Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        // Same 20000 ms timeout and default retries as the add request.
        request_url.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request_url);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The title is set only on API level 21 and above; on older devices the toolbar keeps its
        // current title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RewardsActivity.toolbar_rewards.setTitle("Add Point Settings");
        }
    }
}
