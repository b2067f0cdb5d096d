/*
 * Binds promoter contact lists to rows that show a symbol, a title and a contact count, with a
 * view icon and a remove icon. The view icon opens ListContactsActivity for that list, and the
 * remove icon asks for confirmation before calling removeList. removeList posts the list id on its
 * own short-lived Volley queue. On a success reply it removes the matching item from contact_list,
 * the list given to the ArrayAdapter, and refreshes the rows; failures appear as toasts.
 */
package u.smartlook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotersContactListAdapter extends ArrayAdapter<PromotersContactList> {
    /**
     * This is the same ArrayList passed to super, so removals from it change what the adapter
     * shows.
     */
    ArrayList<PromotersContactList> contact_list;
    String url,msg,image_url,baseUrl;
    APIConfiguration apiObject = new APIConfiguration();
    Boolean validate = true;
    Boolean request_status;
    /**
     * Lets the anonymous Volley listener call notifyDataSetChanged on this adapter.
     */
    protected PromotersContactListAdapter adapter;
    Context context;
    int resource;
    String err_msg = apiObject.getErrMsg();
    /**
     * The rupee symbol is looked up once per adapter, using the default locale.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    public PromotersContactListAdapter(Context context, int resource, ArrayList<PromotersContactList> contact_list) {
        super(context, resource,contact_list);
        this.baseUrl = apiObject.getBaseurl();
        this.context = context;
        this.resource = resource;
        this.contact_list = contact_list;
        this.adapter = this;
    }
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated with a null root; reused rows skip this and are rebound
            // below.
            convertView = inflater.inflate(R.layout.promoters_contact_list_custom_layout, null);
        }
        final PromotersContactList promoters = getItem(position);
        // A null item leaves the row unbound, so a recycled row keeps its previous text and
        // listeners.
        if (promoters!=null){
            TextView list_symbol = convertView.findViewById(R.id.list_symbol);
            TextView list_title = convertView.findViewById(R.id.list_title);
            TextView total_contact = convertView.findViewById(R.id.total_contacts);
            ImageView view_list = convertView.findViewById(R.id.view_list);
            ImageView remove_list = convertView.findViewById(R.id.remove_list);
            list_symbol.setText(promoters.getListSymbol());
            list_title.setText(promoters.getListName());
            // For example, a count of "12" shows as 12 Contact(s).
            total_contact.setText(promoters.getTotalContact()+" Contact(s)");

            view_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the list id and name as the list_id and list_title extras.
                    Intent intent = new Intent(getContext(), ListContactsActivity.class);
                    intent.putExtra("list_id", promoters.getListId());
                    intent.putExtra("list_title", promoters.getListName());
                    getContext().startActivity(intent);
                }
            });
            remove_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is removed until Yes is pressed; No just dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Are you sure you want to delete List?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list's id decides which item is removed locally after the
                            // server confirms; earlier removals may have moved its position.
                            removeList(promoters.getListId(),position);


                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

        }
        return convertView;
    }
    public void removeList(String id, final Integer pos){
        // The id is appended to the query string unchanged, so id 7 gives baseUrl followed by
        // remove_list.php?list_id=7; the POST has no body.
        this.url = this.baseUrl +"remove_list.php?list_id=" + id;
        RequestQueue rq = Volley.newRequestQueue(context);
        // Each call makes its own queue, and this listener stops it once its single request
        // finishes, with success or error, so the queue's threads are released.
        rq.addRequestFinishedListener(finished -> rq.stop());
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-boolean success value throws into the catch below.
                            request_status = response.getBoolean("success");
                            if(request_status){
                                msg = response.getString("message");
                                // Matches by list id rather than pos and removes only the first
                                // match.
                                for (int i = 0; i < contact_list.size(); i++) {
                                    if (contact_list.get(i).getListId().equals(id)) {
                                        contact_list.remove(i);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();

                            }else {
                                msg = response.getString("message");
                                Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Unlike the product adapter, this toast shows the exception's own
                            // message rather than err_msg.
                            msg = e.getMessage();
                            Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and error status codes land here, and the list is left
                        // as it was.
                        msg = error.getMessage();
                        Toast.makeText (context,msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        rq.add(objRequest);
    }
}
