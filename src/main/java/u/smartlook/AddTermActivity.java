/*
 * Adds a term to one product attribute by posting term_name and attribute_id to
 * add_edit_terms.php. The attribute's id and name arrive as intent extras, which onCreate reads
 * once and keeps in fields. The name titles the toolbar, and both values are passed on when the
 * screen refreshes and after a term is added, so the next screen stays on the same attribute.
 * AddNewTerm checks that the trimmed term is not empty, shows a progress dialog and sends a Volley
 * StringRequest whose form body comes from getParams. When the JSON reply has success true,
 * ManageAttributeTermsActivity is opened; the reply's message is toasted either way.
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

public class AddTermActivity extends AppCompatActivity {
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl   = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    /**
     * AttributeId and AttributeName are set from the intent in onCreate and read later by the
     * refresh, the request parameters and the success navigation.
     */
    String msg,url,AttributeId,AttributeName;
    Boolean request_status;
    String err_msg = apiObject.getErrMsg();
    private SwipeRefreshLayout swipeView;
    ImageView redirect_home;
    EditText term_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_term);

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

        // Both extras are read before the title and the refresh listener use them; for example,
        // attribute_name "Size" gives the title "Add Size Term".
        Intent intent = getIntent();
        AttributeId   = intent.getStringExtra("attribute_id");
        AttributeName = intent.getStringExtra("attribute_name");

        getSupportActionBar().setTitle("Add "+AttributeName+" Term");

        swipeView = findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second a new instance of this screen is started with the same two
                // extras, so it shows the same attribute; this instance is not finished.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        Intent intent = new Intent(getApplicationContext(), AddTermActivity.class);
                        intent.putExtra("attribute_id",AttributeId);
                        intent.putExtra("attribute_name",AttributeName);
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

    public void AddNewTerm(View view) {
        // Shown before validation, so the invalid branch at the end must dismiss it as well.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        term_name   = findViewById(R.id.term_name);
        final String TermName = term_name.getText().toString().trim();
        // url is reassigned on each call; the values go in the form body, not in the URL.
        url = baseUrl + "add_edit_terms.php";
        RequestQueue queue = Volley.newRequestQueue(this);

        if (TermName.isEmpty()) {
            validate = false;
            msg = "Please Enter Term Name.";
        } else{
            validate = true;
        }
        if (validate) {
            StringRequest request_url = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Bad JSON, or a missing success or message key, goes to the catch below,
                        // whose toast shows the exception's message.
                        JSONObject responseObject = new JSONObject(response);
                        request_status = responseObject.getBoolean("success");
                        msg            = responseObject.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // The extras are forwarded so the terms list opens for the attribute that
                        // was just extended.
                        if(request_status){
                            Intent intent = new Intent(getApplicationContext(), ManageAttributeTermsActivity.class);
                            intent.putExtra("attribute_id",AttributeId);
                            intent.putExtra("attribute_name",AttributeName);
                            startActivity(intent);
                        }
                    }catch (Exception ex){
                        err_msg = ex.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }

                    // Runs after both the handled reply and the caught failure, so the dialog
                    // closes once a reply has arrived.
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
                    params.put("term_name",TermName);
                    params.put("attribute_id",AttributeId);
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
