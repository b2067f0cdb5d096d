/*
 * Binds each payment record to a row showing the order id, customer, mobile number, product count,
 * an amount and an optional product thumbnail. The payment info type chooses which amount is shown
 * and whether a button to mark the payment received appears. Tapping that button POSTs the order
 * id to the server's payment_received endpoint. A success reply sends the user to the home screen.
 * The reply's message, a parse error or a network error is shown as a toast.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListAdapter extends ArrayAdapter<PaymentList> {

    Context context;
    int resource;
    String url, msg, image_url;
    Boolean request_status;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();
    ArrayList<PaymentList> payment_list = new ArrayList<>();
    /**
     * Currency.getSymbol gives the rupee symbol for the default locale and falls back to the
     * currency code when that locale has none. The symbol is prefixed directly onto the amount, so
     * an amount of "1500" shows as the symbol followed by 1500 with no space.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();

    public PaymentListAdapter(Context context, int resource,  ArrayList<PaymentList> payment_list) {
        super(context, resource, payment_list);
        this.context = context;
        this.resource = resource;
        this.payment_list = payment_list;
    }

    @Override
    public  View getView(final int position, View convertView, ViewGroup parent){
        PaymentList payment = getItem(position);

        // Rows are recycled, so a non-null convertView already holds the inflated layout and only
        // its child views are refilled below.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.payment_list_custom_layout, null, true);
        }

        ImageView product_image = convertView.findViewById(R.id.product_image);
        TextView order_id = convertView.findViewById(R.id.order_id);
        TextView customer_name = convertView.findViewById(R.id.customer_name);
        TextView payment_amount = convertView.findViewById(R.id.payment_amount);
        TextView mobile_no = convertView.findViewById(R.id.mobile_no);
        TextView total_products = convertView.findViewById(R.id.total_products);
        Button payment_received = convertView.findViewById(R.id.payment_received);

        order_id.setText(payment.getOrderId());
        customer_name.setText(payment.getUserName());
        mobile_no.setText(payment.getUserMobile());
        total_products.setText(payment.getTotalProducts());
        // Type "1" shows the received amount and hides the button. Type "2" shows the receivable
        // amount and shows the button. Any other type leaves the amount text and button visibility
        // as the row last had them.
        if(payment.getPaymentInfoType().toString().equals("1")){
            payment_amount.setText(currency_symbol+payment.getRecievedAmount());
            payment_received.setVisibility(View.GONE);
        } else if(payment.getPaymentInfoType().toString().equals("2")){
            payment_amount.setText(currency_symbol+payment.getRecievableAmount());
            payment_received.setVisibility(View.VISIBLE);
        }

        if(payment.getProductImage() != null){
            if(payment.getProductImage().length() > 0){
                // a recycled row may have had its image hidden
                product_image.setVisibility(View.VISIBLE);
                // With onlyScaleDown, images larger than 200 by 200 are shrunk and smaller ones
                // are not enlarged.
                Picasso.get().load(payment.getProductImage()).resize(200, 200).onlyScaleDown().into(product_image);
            } else {
                product_image.setVisibility(View.GONE);
            }
        } else {
            product_image.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled button always acts on the payment now
        // shown in its row.
        payment_received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = baseUrl+"payment_received.php?order_id="+payment.getOrder_id();
                // Each tap builds its own request queue, and the request carries the order id in
                // the query string with no JSON body.
                RequestQueue queue = Volley.newRequestQueue(getContext());
                final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a boolean "success" or a string "message" throws
                            // JSONException and falls through to the generic error toast.
                            request_status = response.getBoolean("success");
                            msg = response.getString("message");
                            if(request_status){
                                // On success the home screen is started from the adapter's
                                // context, and the server message is still shown as a toast.
                                Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                                getContext().startActivity(intent);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            } else {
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
                queue.add(jsonObjectRequest);
            }
        });

        return convertView;
    }
}
