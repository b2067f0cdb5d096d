/*
 * Edits one GST setting. The percentage, status and setting id arrive as intent extras and fill a
 * text field and a three-entry status spinner. EditGSTSettings shows a progress dialog that blocks
 * the screen, checks the percentage and status, and if both pass sends all three as query
 * parameters of a POST to edit_gst_settings.php. A successful reply shows the server's message and
 * opens ManageGSTSettingsActivity; any other outcome shows a message and leaves this screen open.
 * The dialog cannot be cancelled by the user, so each path dismisses it.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

public class EditGSTSettingsActivity extends AppCompatActivity {

    EditText gst_percentage;
    Spinner gst_status;
    /**
     * Blocking dialog created in EditGSTSettings. It is not cancelable, so every path from there
     * must dismiss it.
     */
    ProgressDialog progress;
    List<String> status_list;
    String msg,image_url;
    Boolean request_status;
    String url;


    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl() ;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();
    ImageView redirect_home;
    /**
     * Intent extras. SettingId names the row to update and is only sent back in the URL.
     */
    String GSTPercentage,GSTStatus,SettingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gstsettings);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        // The home icon opens HomeScreenActivity directly.
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        gst_percentage = findViewById(R.id.gst_percentage);
        gst_status = findViewById(R.id.gst_status);
        status_list = new ArrayList<String>();

        Intent intent = getIntent();
        GSTPercentage = intent.getStringExtra("gst_percentage");
        GSTStatus = intent.getStringExtra("gst_status");
        SettingId = intent.getStringExtra("setting_id");

        gst_percentage.setText(GSTPercentage);
        // Position 0 is a placeholder that the checks refuse; only the other two entries are real
        // statuses.
        status_list.add("- Select Status -");
        status_list.add("Active");
        status_list.add("Inactive");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,status_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gst_status.setAdapter(adapter);
        // ArrayAdapter.getPosition compares with equals, so the gst_status extra must match
        // "Active" or "Inactive" exactly, case included, to be preselected.
        int spinnerPosition = adapter.getPosition(GSTStatus);
        gst_status.setSelection(spinnerPosition);
    }


    /**
     * Checks the form and submits it. The dialog goes up first and is taken down again in the
     * branch for invalid input, in the response listener after its try/catch, and in the error
     * listener.
     */
    public void EditGSTSettings(View view){
        progress=new ProgressDialog(this);
        // The transparent window background leaves only the progress_bar layout, set after show,
        // visible.
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        String gstPercentage = gst_percentage.getText().toString().trim();
        String gstStatus = gst_status.getSelectedItem().toString().trim();
        // Any "%" is dropped before parsing; text that is still not a number is left null and
        // refused below like a percentage out of range.
        Double gstPercentageDouble;
        try {
            gstPercentageDouble = gstPercentage.isEmpty() ? 0.0 : Double.parseDouble(gstPercentage.replace("%",""));
        } catch (NumberFormatException e) {
            gstPercentageDouble = null;
        }

        url = baseUrl+"edit_gst_settings.php?setting_id="+SettingId;

        RequestQueue queue = Volley.newRequestQueue(this);
        // The checks run in order and the first failure wins. For example, "18%" parses to 18.0
        // and passes, "120" is refused as above 100, and "abc" parses to null and gets the same
        // range message.
        if(gstPercentage.isEmpty()){
            msg = "Please Enter GST Percentage";
            validate = false;
        }else if (gstPercentageDouble == null || gstPercentageDouble > 100){
            msg = "You can entered percentage amount between 1 to 100";
            validate = false;
        }else if(gstStatus.isEmpty() || gst_status.getSelectedItemPosition() == 0){
            msg = "Please Select GST Setting Status";
            validate = false;
        }else{
            validate = true;
        }

        if(validate){

            // Any "%" is removed from the percentage before it is sent; for example, "18%" is sent
            // as 18.
            url = url+
                    "&gst_percentage="+gstPercentage.replace("%","")+
                    "&gst_status="+gstStatus;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try{
                                msg = response.getString("message");
                                request_status = response.getBoolean("success");

                                if(request_status){
                                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(getApplicationContext(),ManageGSTSettingsActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                                }

                            }
                            catch (JSONException e){
                                // A reply that lacks message or success shows the parser's own
                                // exception text.
                                msg = e.getMessage();
                                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                            }
                            // This runs after the try/catch, so the dialog closes whether or not
                            // the reply parsed.
                            progress.dismiss();
                        }

                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            progress.dismiss();
                            msg = error.getMessage();
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                        }
                    }
            );
            queue.add(jsonObjectRequest);

        }else{
            progress.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
