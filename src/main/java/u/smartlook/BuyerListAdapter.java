/*
 * Binds each buyer record to a row showing its symbol, name, order count and rupee-prefixed order
 * total, and lets the user send that buyer an offer SMS or open MarketYourProductActivity. Row
 * selection for broadcast SMS is shared with BuyerListFragment through its static sms_status,
 * check_all and arrayList. Binding reads these to show and check each row's box, and toggling a
 * box writes the selected flag back into arrayList. The per-row SMS button opens a text dialog,
 * and sendOfferMessage posts any non-empty input to send_offer_sms.php, then shows the server's
 * message as a toast.
 */
package u.smartlook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuyerListAdapter extends RecyclerView.Adapter<BuyerListAdapter.ViewHolder>{

    /**
     * Used to inflate rows, build the offer dialog, start activities, create Volley queues and
     * show toasts.
     */
    Context context;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean request_status;
    String msg;
    String url, image_url;
    Boolean validate = true;
    /**
     * Overwritten in sendOfferMessage with the message of a parse or network failure, so later
     * toasts from this adapter show the most recent error.
     */
    String err_msg = apiObject.getErrMsg();   //error message from the API configuration class
    int resource;
    ArrayList<BuyerList> buyer_list;
    /**
     * getSymbol() formats for the device's default locale, so the prefix may be a currency sign or
     * the code itself.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();

    /**
     * The list is kept by reference, not copied. BuyerListFragment passes its static arrayList, so
     * pages it appends later appear here after notifyDataSetChanged.
     */
    public BuyerListAdapter(Context context, int resource, ArrayList<BuyerList> buyer_list) {
        this.context = context;
        this.resource = resource;
        this.buyer_list = buyer_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.buyer_custom_list_layout, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Held final so the dialog and checkbox listeners below act on the record bound at this
        // position.
        final BuyerList buyer = buyer_list.get(position);

        holder.contact.setText("SMS");
        holder.buyer_symbol.setText(buyer.getBuyerSymbol());
        holder.buyer_name.setText(buyer.getBuyerName());
        holder.total_order.setText(" " + buyer.getTotalOrders());
        holder.order_total.setText(" " + currency_symbol+buyer.getOrderTotals());
        // The checkbox has no visible label. The buyer id is kept only as its hint, and the blank
        // text clears whatever a previous bind left.
        holder.list_buyer_id.setHint(buyer.getBuyerId());
        holder.list_buyer_id.setText(" ");

        // Checkboxes are shown only while the fragment is in broadcast selection mode.
        if(BuyerListFragment.sms_status == true){
            holder.list_buyer_id.setVisibility(View.VISIBLE);
        }else {
            holder.list_buyer_id.setVisibility(View.GONE);
        }
        // When the master box is ticked, every row displays as checked whatever its own flag.
        // Otherwise the record's selected flag decides.
        if (BuyerListFragment.check_all.isChecked()) {
            holder.list_buyer_id.setChecked(true);
            } else {
            if (buyer.isSelected()) {
                holder.list_buyer_id.setChecked(true);
            } else {
                holder.list_buyer_id.setChecked(false);
            }
        }

        // Attached after the checked state is set above, so that setChecked call does not run this
        // new listener. It writes by position into BuyerListFragment.arrayList, which is the same
        // list as buyer_list when the fragment built this adapter.
        holder.list_buyer_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.list_buyer_id.isChecked()) {
                    BuyerListFragment.arrayList.get(position).setSelected(true);
                } else {
                    // Unticking one row clears the master box. setChecked does not fire
                    // check_all's click listener, so the other rows keep their selection.
                    BuyerListFragment.check_all.setChecked(false);
                    BuyerListFragment.arrayList.get(position).setSelected(false);
                }
            }
        });

        holder.contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Enter Offer Message");

                // The message field is built in code and given three lines minimum, so the dialog
                // needs no layout resource.
                final EditText input = new EditText(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setPadding(10,10,10,10);
                input.setTextSize(20);
                input.setMinLines(3);
                builder.setView(input);

                builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so a message of only spaces counts as empty and is
                        // rejected with a toast.
                        String OfferContent=input.getText().toString().trim();

                        if(OfferContent.isEmpty()){
                            Toast.makeText(context,"Please Enter Offer Message first",Toast.LENGTH_LONG).show();
                        }else{
                            sendOfferMessage(buyer.getContactNo(),OfferContent);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; nothing is sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();

            }
        });

        // Every row opens the same screen with no extras, so the activity is not told which buyer
        // was tapped.
        holder.market_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MarketYourProductActivity.class);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return buyer_list.size();
    }

    // each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools recycled holders by view type, so with one type per position a holder
        // is reused only for that same position.
        return position;
    }

    /**
     * Caches a row's views; list_buyer_id is the broadcast selection checkbox.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView buyer_symbol, buyer_name, total_order, order_total;
        Button contact, market_product;
        final CheckBox list_buyer_id;

        public ViewHolder(View itemView) {
            super(itemView);
            buyer_symbol = itemView.findViewById(R.id.buyer_symbol);
            buyer_name = itemView.findViewById(R.id.buyer_name);
            total_order = itemView.findViewById(R.id.total_order);
            order_total = itemView.findViewById(R.id.order_total);
            contact = itemView.findViewById(R.id.contact);
            market_product = itemView.findViewById(R.id.market_product);
            list_buyer_id = itemView.findViewById(R.id.list_buyer_id);
        }
    }

    /**
     * Checks the number and message again, then posts both as form fields. The reply is expected
     * to be JSON with "success" and "message", and the message is toasted whatever success says.
     */
    public void sendOfferMessage(String MobileNo, String OfferContent){
        if(MobileNo.isEmpty()){

            Toast.makeText(context,"Mobile Number Not Set Yet.",Toast.LENGTH_LONG).show();
        }else if(OfferContent.isEmpty()){
            Toast.makeText(context,"Please Enter Offer Message first",Toast.LENGTH_LONG).show();
        }else{
            // A fresh request queue is created for each send.
            RequestQueue mRequestQueue = Volley.newRequestQueue(context);

             url = baseUrl + "send_offer_sms.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A body that is not JSON or lacks either key throws into the catch below,
                        // which toasts the exception text instead.
                        JSONObject obj = new JSONObject(response);
                        request_status = obj.getBoolean("success");
                        msg = obj.getString("message");
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        err_msg = e.getMessage();
                        Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers network failures and error HTTP statuses; the toast shows the error's
                    // own message.
                    err_msg = error.getMessage();
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                }
            }){
                // Volley calls this to build the form-encoded POST body.
                @Override
                protected Map<String, String> getParams()
                {

                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("mobile_no", MobileNo);
                    params.put("offer_content", OfferContent);
                    return params;
                }
            };
            mRequestQueue.add(stringRequest);
        }
    }
}
