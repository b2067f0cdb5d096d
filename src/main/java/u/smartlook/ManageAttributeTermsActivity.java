/*
 * Lists the terms of one attribute, whose id and name arrive as intent extras, and offers buttons
 * to add a term or jump to the home screen. The name labels both the action bar ("Size" gives
 * "Size Terms") and the add button ("Add Size Term"). One POST to the server, sent from onCreate,
 * returns the terms. On success each entry becomes a TermsList row in a TermListAdapter; on
 * failure the container is replaced by a large centred TextView with the server's message, and
 * JSON and network errors show the configured error text in a toast.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class ManageAttributeTermsActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String msg,url;
    String AttributeName,AttributeId;
    ListView attribute_terms;
    ArrayList<TermsList> arrayList;
    LinearLayout terms;
    TermListAdapter adapter;
    Button add_term;
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg();
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_attribute_terms);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        redirect_home=findViewById(R.id.redirect_home);

        // Starts the home screen on top of this one without finishing it, so back returns here.
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        Intent in = getIntent();

        // Both extras are read before any use, and AddNewTerm forwards them unchanged to the next
        // screen.
        AttributeId = in.getStringExtra("attribute_id");
        AttributeName = in.getStringExtra("attribute_name");
        getSupportActionBar().setTitle(AttributeName+" Terms");

        add_term=findViewById(R.id.add_term);
        add_term.setText("Add "+AttributeName+" Term");

        terms=findViewById(R.id.terms);
        attribute_terms=findViewById(R.id.attribute_terms);
        arrayList = new ArrayList<>();

        // The id goes into the query string unencoded, and the POST itself has no body.
        url = baseUrl + "get_terms.php?attribute_id=" + AttributeId;
        RequestQueue queue = Volley.newRequestQueue(ManageAttributeTermsActivity.this);
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or unreadable success field throws and ends up in the toast
                    // branch.
                    request_status = response.getBoolean("success");
                    if(request_status) {

                        final JSONArray resultarr=response.getJSONArray("result");

                        for(int i=0;i<resultarr.length();i++){
                            JSONObject res = resultarr.getJSONObject(i);

                            TermsList termsList=new TermsList();
                            // Each of the three fields is required. A missing key aborts the loop,
                            // and no adapter is set.
                            termsList.setTermId(res.getString("term_id"));
                            termsList.setTermName(res.getString("term_name"));
                            termsList.setTermSymbol(res.getString("term_symbol"));
                            arrayList.add(termsList);
                        }

                        // Unlike the failure branch, an empty result array still sets an adapter,
                        // giving an empty list with no message.
                        adapter = new TermListAdapter(ManageAttributeTermsActivity.this,
                                R.layout.attribute_term_custom_layout,arrayList);
                        attribute_terms.setAdapter(adapter);
                    }
                    else{
                        msg = response.getString("message");
                        // Clears every child of the container so the message view fills it alone.
                        terms.removeAllViews();
                        Context context=getApplicationContext();
                        TextView textView=new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setTextSize(30);
                        textView.setText(msg);
                        textView.setTextColor(Color.BLACK);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        terms.addView(textView);
                    }
                } catch (JSONException e) {
                    // Parse errors show the shared err_msg rather than the exception text.
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        // The terms are fetched only here in onCreate, so returning from AddTermActivity to this
        // same instance does not reload them.
        queue.add(request);
    }

    /**
     * Hands AddTermActivity the same attribute name and id this screen received, under the same
     * extra keys.
     */
    public void AddNewTerm(View v){
        Intent intent = new Intent(ManageAttributeTermsActivity.this,AddTermActivity.class);
        intent.putExtra("attribute_name",AttributeName);
        intent.putExtra("attribute_id",AttributeId);
        startActivity(intent);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }
}
