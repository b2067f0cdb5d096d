/*
 * Fetches the product attribute list from the server once, when the screen opens, and shows it in
 * a ListView. A Volley POST with no body goes to get_attributes.php under the configured base URL.
 * When the success flag is true, each result entry becomes an AttributeList with id, name and
 * symbol, bound through AttributeListAdapter. When it is false, the attributes layout is emptied
 * and replaced by one large centered TextView holding the server's message. Parse errors and
 * network failures show the configured error message as a toast instead, and the add button opens
 * AddNewProductAttributeActivity.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

public class ManageProductAttributesActivity extends AppCompatActivity {
    ListView product_attributes;
    LinearLayout attributes;
    AttributeListAdapter adapter;
    ArrayList<AttributeList> arrayList;
    APIConfiguration apiObject=new APIConfiguration();
    /**
     * Field initializers run in declaration order, so apiObject exists before baseUrl and err_msg
     * are read from it.
     */
    String baseUrl =apiObject.getBaseurl(),msg,url,err_msg=apiObject.getErrMsg();
    Boolean request_status,validate=true;
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_product_attributes);
        Toolbar toolbar= findViewById(R.id.toolbar);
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
        attributes=findViewById(R.id.attributes);
        product_attributes=findViewById(R.id.product_attributes);
        arrayList=new ArrayList<>();
        url=baseUrl+"get_attributes.php";
        // Volley delivers the callbacks below on the main thread, so they can change views and
        // show toasts directly.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    // request_status is unboxed here after getBoolean; a missing or non-boolean
                    // success key throws JSONException and lands in the catch block.
                    if (request_status == true) {
                        JSONArray jsonArray=response.getJSONArray("result");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject json=jsonArray.getJSONObject(i);
                            AttributeList attribute = new AttributeList();
                            attribute.setAttributeId(json.getString("attribute_id"));
                            attribute.setAttributeName(json.getString("attribute_name"));
                            attribute.setAttributeSymbol(json.getString("attribute_symbol"));
                            arrayList.add(attribute);
                        }
                        // The adapter is bound once after all entries are read, with the activity
                        // as its context; an empty result array binds an empty list.
                        adapter=new AttributeListAdapter(ManageProductAttributesActivity.this,R.layout.product_attribute_custom_list_layout,arrayList);
                        product_attributes.setAdapter(adapter);
                    } else if (request_status == false) {
                        msg = response.getString("message");
                        // Every child of the attributes layout is removed before the message view
                        // is added, so the message becomes its only content.
                        attributes.removeAllViews();
                        Context context=getApplicationContext();
                        TextView tv= new TextView(context);
                        // MATCH_PARENT in both directions, with vertical gravity and centered
                        // alignment, puts the 30 sp text in the middle of the emptied layout.
                        LinearLayout.LayoutParams lparams =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                        tv.setLayoutParams(lparams);
                        tv.setTextSize((float) 30.0);
                        tv.setText(msg);
                        tv.setTextColor(Color.BLACK);
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        attributes.addView(tv);
                    }
                } catch (final JSONException e) {
                    msg=err_msg;
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection or an error status, shows the same
                // general message and leaves the layout as it was.
                msg=err_msg;
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Ignores the clicked view and opens the form for a new attribute; the list is fetched only in
     * onCreate, so it does not reload when this screen is shown again.
     */
    public void AddNewAttribute(View v){
        Intent i=new Intent(ManageProductAttributesActivity.this,AddNewProductAttributeActivity.class);
        startActivity(i);
    }

    /**
     * The toolbar's up arrow acts as a back press and the event is reported handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
}
