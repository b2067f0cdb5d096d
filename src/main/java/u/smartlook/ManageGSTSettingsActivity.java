/*
 * Loads GST settings from the server once, when the screen opens, and shows them in a list. A
 * Volley POST with no body goes to gst_settings.php under the configured base URL. When the
 * success flag is true, each entry of the result array becomes a GSTSettingList with id,
 * percentage and status, and the collected list is bound through GSTSettingsAdapter. A false flag
 * shows the server's message, while a parse problem or a network failure shows the configured
 * error message. Pulling to refresh restarts the activity, and the add button opens
 * AddGSTSettingsActivity.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGSTSettingsActivity extends AppCompatActivity {

    ListView gst_settings;
    ArrayList<GSTSettingList> arrayList;
    GSTSettingsAdapter adapter;
    /**
     * Field initializers run in declaration order, so apiObject exists before baseUrl and err_msg
     * are read from it.
     */
    APIConfiguration apiObject=new APIConfiguration();
    String baseUrl=apiObject.getBaseurl();
    Boolean request_status,validate=true;
    String msg,image_url,url,err_msg=apiObject.getErrMsg();
    ImageView redirect_home;
    private SwipeRefreshLayout swipeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_gstsettings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        redirect_home=findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(i);
            }
        });
        gst_settings=findViewById(R.id.gst_settings);
        arrayList=new ArrayList<>();
        swipeView = findViewById(R.id.swipe_view);
        url=baseUrl+"gst_settings.php";
        // A new queue for each activity instance; Volley delivers the callbacks below on the main
        // thread, so they can set adapters and show toasts directly.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    // request_status is a Boolean filled from getBoolean, so this comparison
                    // unboxes it; a missing or non-boolean success key throws JSONException and
                    // goes to the catch block instead.
                    if (request_status == true) {
                        JSONArray jsonArray=response.getJSONArray("result");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject json=jsonArray.getJSONObject(i);
                            GSTSettingList gsTSettingList = new GSTSettingList();
                            gsTSettingList.setSettingId(json.getString("setting_id"));
                            gsTSettingList.setGstPercentage(json.getString("gst_percentage"));
                            gsTSettingList.setSettingStatus(json.getString("status"));
                            arrayList.add(gsTSettingList);
                        }
                        // The adapter is built once after the loop from the whole list; an empty
                        // result array binds an empty list.
                        adapter=new GSTSettingsAdapter(getApplicationContext(),R.layout.gst_settings_listview,arrayList);
                        gst_settings.setAdapter(adapter);
                    } else if (request_status == false) {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (final JSONException e) {
                    msg=err_msg;
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg=err_msg;
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing waits 1000 ms, then starts a new instance of this activity in place of
                // the current one, which finishes, instead of reloading this list.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        Intent i=new Intent(getApplicationContext(),ManageGSTSettingsActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Ignores the clicked view and opens the form for a new setting; the list is fetched only in
     * onCreate, so it shows new data only after the refresh gesture or a new instance.
     */
    public void AddGSTSetting(View v){
        Intent i=new Intent(ManageGSTSettingsActivity.this,AddGSTSettingsActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
}
