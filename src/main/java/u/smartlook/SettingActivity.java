/*
 * Builds one settings screen from four values a subclass supplies: endpoint name, value key, label
 * and, optionally, input type. onCreate fills the label and input type and loads the current
 * value. SaveSetting sends the edited value back. Both requests go through send, which posts to a
 * URL with no body and shows err_msg on any network error. setting_id is the state the two share:
 * a successful load stores it and each later save appends it, so a save made before the load
 * answers, or after a failed load, carries no id.
 */
package u.smartlook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * A screen for one setting of the shop, in the pattern of ReferralManagementActivity: loads it from
 * {settingName}.php and sends edits to add_edit_{settingName}.php.
 */
public abstract class SettingActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Read once per activity instance; every request URL here is built by plain concatenation onto
     * it.
     */
    String baseUrl = apiObject.getBaseurl();
    /**
     * setting_id stays null until a load succeeds; url and msg are overwritten by each request.
     */
    String err_msg = apiObject.getErrMsg(), msg, setting_id, url;
    TextView setting_label;
    EditText setting_value;
    ImageView redirect_home;

    /** The endpoint name of the setting, e.g. "sms_settings". */
    abstract String settingName();

    /** The key of its value in the request and the answer. */
    abstract String valueKey();

    /** What the screen calls it. */
    abstract String label();

    /**
     * The default is multi-line text; a subclass overrides this for another keyboard, such as
     * digits only.
     */
    int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(label());
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
            }
        });

        setting_label = findViewById(R.id.setting_label);
        setting_label.setText(label());
        setting_value = findViewById(R.id.setting_value);
        setting_value.setInputType(inputType());

        // For example, a settingName of "sms_settings" gives baseUrl followed by
        // "sms_settings.php".
        url = baseUrl + settingName() + ".php";
        send(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The answer must carry success, then either result, holding the value key and
                    // setting_id, or message. Any missing key throws JSONException, which shows
                    // err_msg instead.
                    if (response.getBoolean("success")) {
                        JSONObject jsonObject = response.getJSONObject("result");
                        setting_value.setText(jsonObject.getString(valueKey()));
                        // Kept so SaveSetting can send it back as the setting_id query parameter.
                        setting_id = jsonObject.getString("setting_id");
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void SaveSetting(View view) {
        String value = setting_value.getText().toString().trim();
        // The value is trimmed first, so input of only spaces or newlines counts as empty and
        // nothing is sent.
        if (value.isEmpty()) {
            Toast.makeText(this, "Please Enter " + label(), Toast.LENGTH_LONG).show();
            return;
        }
        // The value travels in the query string, so Uri.encode keeps spaces, ampersands and
        // newlines from breaking it. For example, SmsContentActivity with "Hi & bye" gives
        // add_edit_sms_settings.php?sms_content=Hi%20%26%20bye.
        url = baseUrl + "add_edit_" + settingName() + ".php?" + valueKey() + "=" + Uri.encode(value);
        if (setting_id != null) {
            url = url + "&setting_id=" + setting_id;
        }
        send(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only message is read here, and success is not checked, so the server's text
                    // is shown whether or not the save worked.
                    msg = response.getString("message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts with a null JSON body, so all data rides in the URL. Volley delivers both listeners on
     * the main thread, which is why they can touch views directly.
     */
    private void send(String url, Response.Listener<JSONObject> listener) {
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new JsonObjectRequest(Request.Method.POST, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and returns to the previous screen instead of starting a
        // new one.
        onBackPressed();
        return true;
    }
}
