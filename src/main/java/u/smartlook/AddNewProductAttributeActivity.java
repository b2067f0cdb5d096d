/*
 * Lets the user name a new product attribute and posts it as the form field attribute_name to
 * add_edit_attribute.php. onCreate sets up the toolbar, a home shortcut and a pull-to-refresh that
 * reopens this screen. AddNewAttribute reads the title, checks that it is not empty and sends a
 * Volley StringRequest. The reply text is parsed into JSON by hand: its message is toasted and,
 * when success is true, ManageProductAttributesActivity is opened. The progress dialog raised at
 * the start of AddNewAttribute is closed on the invalid path, after a handled reply, and on a
 * network error.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddNewProductAttributeActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl   = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    String msg,url;
    Boolean request_status;
    String err_msg = apiObject.getErrMsg();
    private SwipeRefreshLayout swipeView;
    ImageView redirect_home;
    EditText attribute_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_product_attribute);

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

        swipeView = findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the spinner is switched on and a fresh instance of this
                // activity is started; this instance is not finished here.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        Intent intent = new Intent(getApplicationContext(), AddNewProductAttributeActivity.class);
                        startActivity(intent);
                    }
                }, 1000);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    public void AddNewAttribute(View view) {
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        // Looked up on each submit; the trimmed text is held in a final local so the getParams
        // override below can capture it.
        attribute_title   = findViewById(R.id.attribute_title);
        final String AttributeName = attribute_title.getText().toString().trim();
        url = baseUrl + "add_edit_attribute.php";
        RequestQueue queue = Volley.newRequestQueue(this);

        if (AttributeName.isEmpty()) {
            validate = false;
            msg = "Please Enter Attribute Title.";
        } else{
            validate = true;
        }
        if (validate) {
            // A StringRequest is used so the attribute travels as a form-encoded body built by
            // getParams rather than in the URL.
            StringRequest request_url = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Invalid JSON, or a missing success or message key, lands in the catch
                        // below, which shows the exception's message.
                        JSONObject responseObject = new JSONObject(response);
                        request_status = responseObject.getBoolean("success");
                        msg            = responseObject.getString("message");
                        // The server's message is shown whether or not success is true; only
                        // success leads on to the attributes list.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if(request_status){
                            Intent intent = new Intent(getApplicationContext(), ManageProductAttributesActivity.class);
                            startActivity(intent);
                        }
                    }catch (Exception ex){
                        err_msg = ex.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }

                    // Reached after both the success path and the caught-failure path, so the
                    // dialog closes once a reply has been handled.
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("attribute_name",AttributeName);
                    return params;
                }
            };
            queue.add(request_url);
        }else{
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
