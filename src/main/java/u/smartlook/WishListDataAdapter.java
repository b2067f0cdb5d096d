package u.smartlook;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rows of the wishlist: the product and the customer who saved it, with an offer SMS to that
 * customer, as CartDataAdapter does for carts.
 */
public class WishListDataAdapter extends RecyclerView.Adapter<WishListDataAdapter.ViewHolder> {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Context context;
    int resource;
    ArrayList<WishListData> wish_list_data;
    String url;
    Boolean request_status;
    String msg, err_msg;

    public WishListDataAdapter(Context context, int resource, ArrayList<WishListData> wish_list_data) {
        this.context = context;
        this.resource = resource;
        this.wish_list_data = wish_list_data;
    }

    @Override
    public WishListDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WishListData wish = wish_list_data.get(position);
        holder.product_name.setText(wish.getProductName());
        Picasso.get().load(wish.getProductImage()).resize(200, 200).onlyScaleDown().into(holder.product_image);
        holder.customer_name.setText(wish.getCustomerName());
        holder.customer_phone.setText(wish.getPhoneNo());
        holder.customer_email.setText(wish.getEmail());

        holder.send_offer_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Enter Offer Message");

                final EditText input = new EditText(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setPadding(10, 10, 10, 10);
                input.setTextSize(20);
                input.setMinLines(3);
                alert.setView(input);

                alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String offer = input.getText().toString().trim();
                        if (offer.isEmpty()) {
                            Toast.makeText(context, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
                        } else {
                            sendOfferMessage(wish.getPhoneNo(), offer);
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wish_list_data.size();
    }

    // method to send offer message by seller
    public void sendOfferMessage(final String MobilNo, final String OfferContent) {
        if (MobilNo.isEmpty()) {
            Toast.makeText(context, "Mobile Number Not Set Yet.", Toast.LENGTH_LONG).show();
        } else {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            url = baseUrl + "send_offer_sms.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        request_status = object.getBoolean("success");
                        msg = object.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                        Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    err_msg = apiObject.getErrMsg();
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile_no", MobilNo);
                    map.put("offer_content", OfferContent);
                    return map;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image, send_offer_sms;
        TextView product_name, customer_name, customer_phone, customer_email;

        public ViewHolder(View itemView) {
            super(itemView);
            product_image = itemView.findViewById(R.id.product_image);
            product_name = itemView.findViewById(R.id.product_name);
            customer_name = itemView.findViewById(R.id.customer_name);
            customer_phone = itemView.findViewById(R.id.customer_phone);
            customer_email = itemView.findViewById(R.id.customer_email);
            send_offer_sms = itemView.findViewById(R.id.send_offer_sms);
        }
    }
}
