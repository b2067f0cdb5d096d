/*
 * Shows the contacts of one list, whose id and title arrive as intent extras, loading them with a
 * single POST to the server when the activity is created. On a successful reply the action bar
 * title gains the server's contact total, for example "Friends (12)". Each result entry becomes a
 * ContactList row in a ContactListAdapter whose per-row popup menu view is hidden. When the server
 * reports failure or returns no entries, the container is emptied and replaced by a large centred
 * TextView holding the server's message, and JSON and network errors show their exception message
 * in a toast.
 */
package u.smartlook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListContactsActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    /**
     * list_id and list_title are filled from the launching intent and stay null if the extras are
     * absent.
     */
    String msg,url,list_title,list_id,image_url;
    ListView contact_list;
    LinearLayout contactList;
    ArrayList<ContactList> arrayList;
    ContactListAdapter adapter;
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contacts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent in = getIntent();
        list_id = in.getStringExtra("list_id");
        list_title = in.getStringExtra("list_title");

        contact_list=findViewById(R.id.contact_list);
        // This LinearLayout field is what the message branches clear and refill. Inside the
        // parsing loop the same name refers to a local ContactList instead.
        contactList=findViewById(R.id.contactList);

        arrayList = new ArrayList<>();

        // The id is appended to the query string as is, so a null extra becomes the literal text
        // null in the URL.
        url = baseUrl + "get_list_contacts.php?list_id=" + list_id;

        RequestQueue queue = Volley.newRequestQueue(ListContactsActivity.this);
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if(request_status) {
                        final JSONArray resultarr=response.getJSONArray("result");
                        // The title is set before the result length is checked, so an empty list
                        // still shows its total. A missing total_contact throws and skips the rest
                        // of this branch.
                        getSupportActionBar().setTitle(list_title + " ("+response.getString("total_contact")+")");
                        if(resultarr.length()>0){

                            for(int i=0;i<resultarr.length();i++){
                                JSONObject res = resultarr.getJSONObject(i);

                                // This local hides the LinearLayout field for the rest of the loop
                                // body only.
                                ContactList contactList=new ContactList();
                                contactList.setContactID(res.getString("contact_id"));
                                contactList.setContactName(res.getString("contact_name"));
                                contactList.setContactNo(res.getString("contact_no"));
                                contactList.setContactSymbol(res.getString("contact_symbol"));
                                arrayList.add(contactList);
                            }


                            adapter = new ContactListAdapter(ListContactsActivity.this, R.layout.contacts_list_custom_layout, arrayList){
                                @Override
                                public View getView(int position,View view,ViewGroup viewGroup) {
                                    // super builds or recycles the row. Hiding the popup view on
                                    // every call keeps recycled rows hidden as well.
                                    View view1=super.getView(position,view,viewGroup);
                                    TextView viewMore=view1.findViewById(R.id.popupmenu);
                                    viewMore.setVisibility(View.GONE);
                                    return view1;
                                }
                            };
                            contact_list.setAdapter(adapter);
                        }
                        else{
                            msg = response.getString("message");
                            // Removes every child of the container before adding the message, so
                            // the message takes the whole area.
                            contactList.removeAllViews();
                            TextView textView=new TextView(getApplicationContext());
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setTextSize(30);
                            textView.setText(msg);
                            textView.setTextColor(Color.BLACK);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            contactList.addView(textView);
                        }

                    }
                    else{
                        // Same message view as the empty-result branch, used here when success is
                        // false.
                        msg = response.getString("message");
                        contactList.removeAllViews();
                        TextView textView=new TextView(getApplicationContext());
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setTextSize(30);
                        textView.setText(msg);
                        textView.setTextColor(Color.BLACK);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        contactList.addView(textView);
                    }
                } catch (JSONException e) {
                    // Shows the raw parse error text rather than the shared err_msg.
                    msg = e.getMessage();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(request);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, returning to whichever
        // screen started this one.
        onBackPressed();
        return true;
    }

}
