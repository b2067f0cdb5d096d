/*
 * Edits one contact. The contact's id, name and number arrive as intent extras, and the name and
 * number fill two text fields. UpdateContact posts the edited values, with the same id, to
 * edit_contact.php. Both fields must be non-empty after trimming. On a successful reply the
 * server's message is shown and ManageCustomersActivity is opened; otherwise the message or error
 * text is only shown.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class EditContactActivity extends AppCompatActivity {

    String msg,image_url;
    Boolean request_status;
    String url;
    EditText contact_name,contact_no;
    /**
     * Values from the starting intent. ContactId is never shown and is only sent back with the
     * update so the server knows which contact to change.
     */
    String ContactId,ContactName,ContactNo;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl() ;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        ContactId = intent.getStringExtra("contact_id");
        ContactName = intent.getStringExtra("contact_name");
        ContactNo = intent.getStringExtra("contact_no");

        contact_name = findViewById(R.id.contact_name);
        contact_no = findViewById(R.id.contact_no);

        contact_name.setText(ContactName);
        contact_no.setText(ContactNo);
    }


    /**
     * Takes a View so it can serve as a click handler. It trims both fields and checks the name
     * before the number, so with both empty only the name message shows. It then sends a form
     * POST; nothing is sent when either field is empty.
     */
    public void UpdateContact(View view){

        contact_name = findViewById(R.id.contact_name);
        contact_no = findViewById(R.id.contact_no);

        String contactName = contact_name.getText().toString().trim();
        String contactNo = contact_no.getText().toString().trim();


        final RequestQueue queue = Volley.newRequestQueue(this);

        url = baseUrl+"edit_contact.php";

            if(contactName.isEmpty()){
                msg = "Please Enter Contact Name";
                validate = false;
            }
            else if (contactNo.isEmpty()){
                msg = "Please Enter Contact No";
                validate = false;
            }
            else {
                validate = true;
            }
        if(validate){
            final String finalContactName = contactName;
            final String finalContactNo = contactNo;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        // The body is parsed as JSON; text that is not JSON, or that lacks success
                        // or message, ends in the catch below.
                        JSONObject obj = new JSONObject(response);
                        request_status = obj.getBoolean("success");
                        msg = obj.getString("message");
                        if(request_status){
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(),ManageCustomersActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                        }

                    }catch(Exception e){
                        // err_msg starts as the generic message from APIConfiguration but is
                        // overwritten here with the exception's text, which later uses of err_msg
                        // then see.
                        err_msg = e.getMessage();
                        Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("contact_id",ContactId);
                    params.put("contact_name",finalContactName);
                    params.put("contact_no",finalContactNo);

                    return params;
                }
            };
            queue.add(stringRequest);
        }else{
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
