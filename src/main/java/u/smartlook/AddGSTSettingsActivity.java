/*
 * Collects a GST percentage and an Active/Inactive status, checks them on the device and sends
 * them to the add_gst_settings.php endpoint with Volley. onCreate wires the toolbar, a home
 * shortcut and the status spinner. AddGSTSettings does the rest on each call: it shows a blocking
 * progress dialog, validates, and either toasts the first failing rule or posts the request. The
 * fields msg, validate and request_status are shared between the validation branch and the
 * response callbacks, which Volley delivers later on the main thread. A successful reply opens
 * ManageGSTSettingsActivity; any other reply or error only shows a toast.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGSTSettingsActivity extends AppCompatActivity {

    /**
     * Declared before baseUrl and err_msg so it exists when their initializers call it, since Java
     * runs field initializers in declaration order.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl   = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    String msg,url,image_url;
    Boolean request_status;
    String err_msg = apiObject.getErrMsg();
    ImageView redirect_home;
    EditText gst_percentage;
    Spinner gst_status;
    List<String> status_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gstsettings);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        gst_percentage   = findViewById(R.id.gst_percentage);
        gst_status       = findViewById(R.id.gst_status);
        status_list      = new ArrayList<>();
        // Index 0 is a placeholder that AddGSTSettings rejects as no status chosen, so the only
        // status values ever sent are "Active" and "Inactive".
        status_list.add("- Select Status -");
        status_list.add("Active");
        status_list.add("Inactive");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, status_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gst_status.setAdapter(dataAdapter);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void AddGSTSettings(View view) {
        // A new non-cancelable dialog is made on every call and stays up until a branch below
        // dismisses it, so the screen behind cannot be used while a request is pending.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // Called after show(), so the custom progress_bar layout replaces the content the dialog
        // sets up when it is first shown.
        progress.setContentView(R.layout.progress_bar);

        String percentage = gst_percentage.getText().toString().trim();
        String status     = gst_status.getSelectedItem().toString().trim();

        // An empty field maps to 0.0, and the empty check below still rejects it. Non-numeric
        // text such as "12a" is left null and refused below like a percentage out of range.
        Double percentageValue;
        try {
            percentageValue = percentage.isEmpty() ? 0.0 : Double.parseDouble(percentage);
        } catch (NumberFormatException e) {
            percentageValue = null;
        }
        // url is rebuilt from baseUrl on each call, so the query appended below never piles up
        // across repeated taps.
        url = baseUrl + "add_gst_settings.php";
        RequestQueue queue = Volley.newRequestQueue(this);

        // Rules are checked in order and only the first failure is reported; for example "150"
        // fails the range check, while "18" with the placeholder still selected fails the status
        // check.
        if (percentage.isEmpty()) {
            validate = false;
            msg = "Please Enter GST Percentage";
        } else if(percentageValue == null || percentageValue > 100){
            validate = false;
            msg = "You can entered percentage amount between 1 to 100";
        }else if (status.isEmpty() || gst_status.getSelectedItemPosition() == 0) {
            validate = false;
            msg = "Please Select GST Setting Status";
        }else{
            validate = true;
        }

        if (validate) {

            // The values go in the query string of a POST with no body; for example 18 and Active
            // give add_gst_settings.php?gst_percentage=18&gst_status=Active.
            url = url+ "?gst_percentage=" + percentage + "&gst_status=" + status;

            JsonObjectRequest request_url = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Both keys must be present; if either is missing, the JSONException
                        // branch shows the parser's message instead and no screen is opened.
                        msg = response.getString("message");
                        request_status = response.getBoolean("success");
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), ManageGSTSettingsActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        msg = e.getMessage();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                    // Dismissed after the try/catch so both the handled reply and the
                    // parse-failure path close the dialog.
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

            queue.add(request_url);

        }else{
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
