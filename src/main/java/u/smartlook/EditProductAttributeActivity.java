/*
 * Fills a title field with the attribute name passed in by the caller. On save, it posts the new
 * name with the unchanged id to the server and opens the attribute list when the server reports
 * success. onCreate reads the id once, and EditAttribute sends that stored value. The validate,
 * msg, progress and request_status fields carry state between the check, the request and its
 * callbacks.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for renaming the attribute given by the "attribute_id" and "attribute_name" extras. On
 * success it opens ManageProductAttributesActivity.
 */
public class EditProductAttributeActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    String msg, url;
    Boolean request_status;
    /**
     * Starts as the configured error text and is replaced by the exception or Volley message
     * whenever one occurs.
     */
    String err_msg = apiObject.getErrMsg();
    /**
     * Both come from the launching intent; if the caller leaves out attribute_name, the title
     * reads Edit null.
     */
    String AttributeId, AttributeName;
    ImageView redirect_home;
    EditText attribute_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product_attribute);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the home screen on top of this one; this screen stays on the stack.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        AttributeId = intent.getStringExtra("attribute_id");
        AttributeName = intent.getStringExtra("attribute_name");
        // The title shows the old name; for example, attribute_name Size gives Edit Size.
        getSupportActionBar().setTitle("Edit " + AttributeName);

        attribute_title = findViewById(R.id.attribute_title);
        // The field starts with the current name, so saving without edits sends the same name
        // again.
        attribute_title.setText(AttributeName);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Click handler for the save button. It posts the trimmed title as attribute_name, with
     * attribute_id, to add_edit_attribute.php.
     */
    public void EditAttribute(View view) {
        // Shown before validation, so the empty-title branch has to dismiss it as well.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        // Trimmed, so a title made only of spaces counts as empty. Declared final because
        // getParams reads it when Volley builds the body.
        final String NewName = attribute_title.getText().toString().trim();
        url = baseUrl + "add_edit_attribute.php";
        RequestQueue queue = Volley.newRequestQueue(this);

        if (NewName.isEmpty()) {
            validate = false;
            msg = "Please Enter Attribute Title.";
        } else {
            validate = true;
        }
        if (validate) {
            StringRequest request_url = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A missing success or message key throws, and the catch shows the
                        // exception text instead.
                        request_status = responseObject.getBoolean("success");
                        msg = responseObject.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if (request_status) {
                            Intent intent = new Intent(getApplicationContext(), ManageProductAttributesActivity.class);
                            // The list opens without this screen being finished, so Back returns
                            // here.
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        err_msg = ex.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the parsed path and the failed-parse path.
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("attribute_name", NewName);
                    // The id is sent exactly as it came from the intent extra.
                    params.put("attribute_id", AttributeId);
                    return params;
                }
            };
            queue.add(request_url);
        } else {
            // Nothing was queued, so the dialog is closed before the message is shown.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
