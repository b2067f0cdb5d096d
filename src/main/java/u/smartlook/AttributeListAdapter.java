/*
 * Shows each AttributeList as a row with its symbol and name, plus edit, view-terms and delete
 * controls. Edit and view terms start their activities with attribute_name and attribute_id
 * extras. Delete first asks for confirmation in a dialog and then calls removeAttribute, which
 * sends the id to the server. On success it shows the message and opens
 * ManageProductAttributesActivity instead of removing the item from this adapter's list.
 */
package u.smartlook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeListAdapter extends ArrayAdapter<AttributeList> {

    /**
     * baseUrl is read once when the adapter is built; url, msg and request_status are overwritten
     * by each remove request.
     */
    APIConfiguration apiObject=new APIConfiguration();
    String baseUrl=apiObject.getBaseurl();

    String url,msg;
    Boolean request_status,validate=true;
    String err_msg=apiObject.getErrMsg();

    Context context;
    int resource;
    ArrayList<AttributeList> attributes_list;

    ImageView category_image;

    /**
     * The context is kept for starting activities and building dialogs, and the list goes to the
     * superclass, so getItem reads from it.
     */
    public AttributeListAdapter(@NonNull Context context, int resource, ArrayList<AttributeList> attributes_list) {
        super(context, resource, attributes_list);

        this.context = context;
        this.resource = resource;
        this.attributes_list = attributes_list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A recycled row is reused when one is given, and inflation happens only when it is null;
        // the child views are still looked up again on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_attribute_custom_list_layout, null, true);
        }

        // Final so the listeners below can capture it. Each bind sets new listeners, replacing
        // those left on a recycled row, so clicks act on the attribute now at this position.
        final AttributeList attribute = getItem(position);

        final ImageView edit_attribute,remove_attribute;
        TextView Attribute_symbol;
        TextView Attribute_name;
        Button view_term;

        Attribute_symbol = convertView.findViewById(R.id.attribute_symbol);
        Attribute_name = convertView.findViewById(R.id.attribute_name);
        edit_attribute = convertView.findViewById(R.id.edit_attribute);
        remove_attribute = convertView.findViewById(R.id.remove_attribute);
        view_term = convertView.findViewById(R.id.view_term);

        Attribute_symbol.setText(attribute.getAttributeSymbol());
        Attribute_name.setText(attribute.getAttributeName());

        edit_attribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,EditProductAttributeActivity.class);
                i.putExtra("attribute_name", attribute.getAttributeName());
                i.putExtra("attribute_id", attribute.getAttributeId());
                context.startActivity(i);
            }
        });

        view_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, ManageAttributeTermsActivity.class);
                i.putExtra("attribute_name", attribute.getAttributeName());
                i.putExtra("attribute_id", attribute.getAttributeId());
                context.startActivity(i);
            }
        });

        remove_attribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Are you sure you want to Delete Attribute?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        removeAttribute(attribute.getAttributeId());
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do; the dialog just closes.
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Touches outside the dialog don't dismiss it, so only Yes or No, or the back key,
                // close it.
                alertDialog.setCanceledOnTouchOutside(false);
            }
        });
        return convertView;
    }

    /**
     * Sends the attribute id in the query string of a POST with no body, using a new queue on each
     * call. Success and a false success both toast the server message, and only success opens the
     * attribute list screen. Parse and network errors toast the exception's own message.
     */
    protected void removeAttribute(String attribute_id)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        url = baseUrl +"remove_attribute.php?attribute_id="+attribute_id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if(request_status)
                    {
                        msg=response.getString("message");
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getContext(), ManageProductAttributesActivity.class);
                        context.startActivity(i);
                    }else
                    {
                        msg=response.getString("message");
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e)
                {  msg = e.getMessage();
                    Toast.makeText(getContext(), msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                Toast.makeText(getContext(), msg,Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

}
