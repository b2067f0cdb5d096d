/*
 * Fills a list row for each ContactList with its symbol and name, and wires up three actions. The
 * SMS button opens a dialog for an offer text and passes the contact's number to sendOfferMessage,
 * which posts the text to send_offer_sms.php. The row's popup menu either opens
 * EditContactActivity with the contact's fields or calls RemoveContact, which posts the ID and
 * then starts ManageCustomersActivity. The promote button opens MarketYourProductActivity. All
 * requests share the url, msg, request_status and err_msg fields.
 */
package u.smartlook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from contact_list, the same list handed to ArrayAdapter, so getItem(position) returns
 * its entries.
 */
public class ContactListAdapter extends ArrayAdapter<ContactList> {

    Context context;
    int resource;
    ArrayList<ContactList> contact_list;
    ImageView category_image;
    /**
     * Every request this adapter sends overwrites url and msg.
     */
    String url,msg;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    /**
     * Fallback error text. sendOfferMessage replaces it with exception messages, so later failures
     * in RemoveContact show whatever text it last stored.
     */
    String err_msg = apiObject.getErrMsg();
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    Boolean request_status;
    public ContactListAdapter(Context context, int resource, ArrayList<ContactList> contact_list) {
        super(context, resource, contact_list);

        this.context = context;
        this.resource = resource;
        this.contact_list = contact_list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is, and only a fresh row is inflated. It is inflated with
        // no parent, since the list attaches it.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.contacts_list_custom_layout, null);
        }

        // A null item leaves the row unbound, so a recycled view keeps its old text and listeners.
        final ContactList contact = getItem(position);

        if (contact != null) {


            TextView ContactSymbol = convertView.findViewById(R.id.contact_symbol);
            TextView ContactName = convertView.findViewById(R.id.customer_name);
            TextView popupmenu = convertView.findViewById(R.id.popupmenu);
            Button contact_btn = convertView.findViewById(R.id.contact);
            Button promote_btn = convertView.findViewById(R.id.promote_store);
            CheckBox ContactID = convertView.findViewById(R.id.list_contact_id);


            ContactSymbol.setText(contact.getContactSymbol());
            ContactName.setText(contact.getContactName());

            // The ID is kept on the checkbox as its hint, and the single space set as text keeps
            // that hint from being drawn.
            ContactID.setHint(contact.getContactID());
            ContactID.setText(" ");
            contact_btn.setText("SMS");

            // The listeners are set again on every bind, so a recycled row always acts on the
            // contact it now shows.
            contact_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Enter Offer Message");

                    final EditText input= new EditText(context);
                    LinearLayout.LayoutParams editTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(editTextParam);
                    input.setPadding(10, 10, 10, 10);
                    input.setTextSize(20);
                    input.setMinLines(3);
                    alert.setView(input);

                    // Blank or whitespace-only text only shows a toast; the dialog closes either
                    // way, so the user has to open it again.
                    alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String new_offer_msg = input.getText().toString().trim();
                            if(new_offer_msg.isEmpty()){
                                Toast.makeText(context, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
                            }
                            else{
                                sendOfferMessage(contact.getContactNo(),new_offer_msg);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });
                    AlertDialog alertdialog = alert.create();
                    alertdialog.show();
                }
            });

            popupmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PopupMenu popup = new PopupMenu(getContext(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.contact_list_popup_menu, popup.getMenu());
                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {


                            int id = item.getItemId();

                            // Edit passes the contact's ID, name and number to EditContactActivity
                            // as extras, and delete sends the ID to RemoveContact. Any other item
                            // does nothing but is still reported as handled by the return true
                            // below.
                            if (id == R.id.action_edit_contact) {
                                Intent intent = new Intent(context, EditContactActivity.class);
                                intent.putExtra("contact_id", contact.getContactID());
                                intent.putExtra("contact_name", contact.getContactName());
                                intent.putExtra("contact_no", contact.getContactNo());
                                context.startActivity(intent);
                            }
                            if (id == R.id.action_delete_contact) {
                                RemoveContact(contact.getContactID());
                            }


                            return true;
                        }
                    });
                }
            });

            promote_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Opens MarketYourProductActivity without passing which contact was tapped.
                    Intent intent = new Intent(getContext(), MarketYourProductActivity.class);

                    getContext().startActivity(intent);

                }
            });
        }

        return convertView;
    }

    /**
     * Posts the contact ID to remove_contact.php in the query string, with no body. On success it
     * shows the message and starts ManageCustomersActivity; otherwise it shows the server message,
     * or err_msg on a parse or network failure.
     */
    protected void RemoveContact(final String contact_id) {


            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            url = baseUrl + "remove_contact.php?contact_id=" + contact_id;



            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        request_status = response.getBoolean("success");
                        if (request_status) {
                            msg = response.getString("message");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                            // Starting ManageCustomersActivity is what brings up the list again;
                            // this adapter's own list is not changed here.
                            Intent intent = new Intent(getContext(), ManageCustomersActivity.class);
                            context.startActivity(intent);
                        } else {
                            msg = response.getString("message");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        msg = err_msg;
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    msg = err_msg;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(request);
        }


    /**
     * Checks the number and the text again, then posts them as the form fields mobile_no and
     * offer_content to send_offer_sms.php. The server's message is shown whatever the success flag
     * says.
     */
    public void sendOfferMessage(final String MobileNo, final String OfferContent) {

            // An empty number stops here, before any request is sent.
            if (MobileNo.isEmpty()) {
                Toast.makeText(context, "Mobile Number Not Set Yet.", Toast.LENGTH_LONG).show();
            }
            else if (OfferContent.isEmpty()) {
            Toast.makeText(context, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
            }
        else{
            RequestQueue requestQueue = Volley.newRequestQueue(context);
                url=baseUrl+"send_offer_sms.php";

                // StringRequest does no JSON parsing, so the body is turned into a JSONObject
                // below; a body that is not JSON shows the parse error's text.
                StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // request_status is stored but not checked, so the toast shows the
                            // message for success and failure alike.
                            request_status = responseObject.getBoolean("success");
                            msg = responseObject.getString("message");
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e){
                            err_msg=e.getMessage();
                            Toast.makeText(context,err_msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The Volley error's own message is shown, and it is also kept in err_msg
                        // for later requests.
                        err_msg=error.getMessage();
                        Toast.makeText(context,err_msg, Toast.LENGTH_SHORT).show();

                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String,String> params=new HashMap<>();
                        params.put("mobile_no",MobileNo);
                        params.put("offer_content",OfferContent);
                        return params;
                    }
                };
                requestQueue.add(request);
            }
        }
    }
