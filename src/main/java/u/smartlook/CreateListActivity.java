/*
 * Shows the contacts and buyers handed in by the caller as one list and posts a named list built
 * from them to create_list.php. onCreate reads two maps from the intent extras "contact_list" and
 * "buyer_list" and displays their values, contacts first, while their keys are what gets sent.
 * CreateContactList checks the name and that at least one entry exists, then posts counts plus
 * indexed keys. On success it clears both maps and opens the customer management screen. A
 * non-cancelable progress dialog covers the request and is dismissed on every path.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateListActivity extends AppCompatActivity {

        /**
         * msg holds either the validation message or the server's "message" field, whichever is
         * shown next.
         */
        String msg,url,image_url;
        Boolean request_status;
        ProgressDialog progress;
        EditText list_name;
        ListView list_contacts;
        ArrayList<String> list_items;
        /**
         * Keys are what is posted; values are the text shown in the list.
         */
        Map<String, String> contact_map,buyer_map;
        /**
         * Field initializers run in order, so apiObject must precede baseUrl and err_msg.
         */
        APIConfiguration apiObject = new APIConfiguration();
        String baseUrl = apiObject.getBaseurl();
        Boolean validate = true;
        String err_msg = apiObject.getErrMsg();
        /**
         * Running indices for the contact_ and buyer_ parameter names, reset each time getParams
         * runs.
         */
        int i=0,j=0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_create_list);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            list_name = findViewById(R.id.list_name);
            list_contacts = findViewById(R.id.list_contacts);
            list_items = new ArrayList<String>();
            Intent intent = getIntent();
            // Both extras must be present as serialized maps, since their size() is called right
            // after.
            contact_map = (HashMap<String,String>) intent.getSerializableExtra("contact_list");
            buyer_map = (HashMap<String,String>) intent.getSerializableExtra("buyer_list");

            // Values are listed in each map's iteration order, all contacts before all buyers.
            if(contact_map.size()>0){
                for(Map.Entry<String,String> entry : contact_map.entrySet()){
                    list_items.add(entry.getValue().toString());
                }
            }

            if(buyer_map.size()>0){
                for(Map.Entry<String,String> entry : buyer_map.entrySet()){
                    list_items.add(entry.getValue().toString());
                }
            }

            ArrayAdapter<String> itemsAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list_items);
            list_contacts.setAdapter(itemsAdapter);
        }

        /**
         * Validates the list name and selection, then posts the list; the progress dialog is shown
         * first so each branch below must dismiss it.
         */
        public void CreateContactList(View v) {
            list_name = findViewById(R.id.list_name);
            progress = new ProgressDialog(this);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
            progress.setContentView(R.layout.progress_bar);
            final String ListName = list_name.getText().toString().trim();

            // --------------------------------------- Validations -----------------------------------//
            // List Name Validation //
            if(ListName.isEmpty()) {
                // The first failing check sets the message, so an empty name is reported even when
                // no contacts are selected.
                validate = false;
                msg = "Please enter list name.";
            }

            // Contact Selection Validation //
            else if((contact_map.size()==0)&&(buyer_map.size()==0)) {
                validate = false;
                msg = "Select at least one contact to create list.";
            }
            else {
                // The reset is needed because validate is a field that a failed earlier submit
                // left false.
                validate = true;
            }

            // ------------------------------------------ On Success ------------------------------------//
            if (validate) {
                // A new queue is created for every valid submit.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                url = baseUrl+"create_list.php";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            request_status = jsonObj.getBoolean("success");
                            msg = jsonObj.getString("message");
                            if(request_status) {
                                // ----------------------------- On Success ---------------------------------//
                                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                // After this, both maps are empty, so another submit from this
                                // screen would fail the selection check.
                                contact_map.clear();
                                buyer_map.clear();
                                Intent newIntent = new Intent(getApplicationContext(),ManageCustomersActivity.class);
                                startActivity(newIntent);
                            }
                            else{
                                // ----------------------------- On Error ---------------------------------//
                                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            }
                            // Dismissal sits inside the try, so the catch dismisses the dialog as
                            // well.
                            progress.dismiss();
                        } catch (Exception e) {
                            err_msg= e.getMessage();
                            progress.dismiss();
                            Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures land here and show the Volley error's message.
                        err_msg= error.getMessage();
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // indices restart for every request body
                        i = 0;
                        j = 0;
                        params.put("list_name",ListName);
                        // With two contacts and one buyer the body holds contact_count "2",
                        // buyer_count "1", contact_0, contact_1 and buyer_0, each carrying a map
                        // key.
                        params.put("contact_count",contact_map.size()+"");
                        params.put("buyer_count",buyer_map.size()+"");
                        if(contact_map.size()>0){
                            for(Map.Entry<String,String> entry : contact_map.entrySet()){
                                params.put("contact_"+i,entry.getKey().toString());
                                i++;
                            }
                        }
                        if(buyer_map.size()>0){
                            for(Map.Entry<String,String> entry : buyer_map.entrySet()){
                                params.put("buyer_"+j,entry.getKey().toString());
                                j++;
                            }
                        }
                        return params;
                    }
                };
                // Volley sends the request off the main thread and calls one of the listeners
                // above with the result.
                requestQueue.add(stringRequest);
            } else {
                // No request was made, so only the dialog is closed and the validation message
                // shown.
                progress.dismiss();
                Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public boolean onSupportNavigateUp() {
            // The toolbar's up arrow acts exactly like the back button.
            onBackPressed();
            return true;
        }

    }
