/*
 * Renders each cart entry as a list row, filling in product and customer fields and hiding the
 * name, colour and size parts when their values are empty. Each row gets three actions: open a
 * WhatsApp link prefilled with the product link and an offer text, copy the product link to the
 * clipboard, or type an offer in a dialog that hands it to sendOfferMessage. sendOfferMessage
 * checks both inputs, posts them as form fields to the server, and shows the server's message or
 * the error as a toast. The msg, request_status and err_msg fields are overwritten by each
 * response.
 */
package u.smartlook;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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

public class CartDataAdapter extends ArrayAdapter<CartData> {

    /**
     * baseUrl is read from the configuration once, when the adapter is built, and sendOfferMessage
     * appends the script name to it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    /**
     * Starts as the configured error text, but the send callbacks replace it with the text of the
     * latest failure.
     */
    String err_msg = apiObject.getErrMsg();
    /**
     * Used for every toast, dialog, clipboard lookup and WhatsApp intent started from a row.
     */
    Context context;
    int resource;
    ArrayList<CartData> cart_data;

    String url;
    Boolean request_status;
    String msg;
    String image_url;

    public CartDataAdapter(Context context, int resource, ArrayList<CartData> cart_data) {
        super(context, resource, cart_data);
        this.context = context;
        this.resource = resource;
        this.cart_data = cart_data;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is, so every view below must be set or hidden again for the
        // new position.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cart_data_custom_listview, null, true);
        }
        // get current cart item
        final CartData cart = getItem(position);
        // fetch elements
        ImageView product_image = view.findViewById(R.id.product_image);
        TextView product_name = view.findViewById(R.id.product_name);
        TextView customer_name = view.findViewById(R.id.customer_name);
        TextView customer_phone = view.findViewById(R.id.customer_phone);
        TextView customer_email = view.findViewById(R.id.customer_email);
        Button cart_copy_link = view.findViewById(R.id.cart_copy_link);
        final TextView product_color = view.findViewById(R.id.product_color);
        final TextView product_size = view.findViewById(R.id.product_size);
        ImageView send_offer_sms = view.findViewById(R.id.send_offer_sms);
        ImageView whatsapp_chat = view.findViewById(R.id.whattsapp_chat);
        LinearLayout linear_size = view.findViewById(R.id.linear_size);
        LinearLayout linear_colour = view.findViewById(R.id.linear_colour);
        // set values in the elements
        product_name.setText(cart.getProductName());
        // set product image
        Picasso.get().load(cart.getProductImage()).resize(200, 200).onlyScaleDown().into(product_image);
        customer_name.setText(cart.getCustomerName());
        customer_phone.setText(cart.getPhoneNo());
        customer_email.setText(cart.getEmail());

        // Hidden for an empty name and shown again otherwise, since the row may be recycled.
        if (cart.getCustomerName().isEmpty()) {
            customer_name.setVisibility(View.GONE);
        } else {
            customer_name.setVisibility(View.VISIBLE);
        }

        // show colour if it is colour is available
        if (!cart.getProduct_colour().equals("")) {
            product_color.setText("Colour - " + cart.getProduct_colour());
            linear_colour.setVisibility(View.VISIBLE);
        } else {
            linear_colour.setVisibility(View.GONE);
        }

        // show size if it is size is available
        if (!cart.getProduct_size().equals("")) {
            product_size.setText("Size - " + cart.getProduct_size());
            linear_size.setVisibility(View.VISIBLE);
        } else {
            linear_size.setVisibility(View.GONE);
        }

        whatsapp_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and link are built at click time from the cart item captured for
                // this row.
                String message = "We Seen Ur Interest Of This Product ☝\n" + ".\n\nIf You Wants To Buy We Give CASH DISCOUNT OF RS. 100\n" + ".\nSELCTE ADVANCE PAYMENT MODE AND APPLY COUPEN CODE -   INSTA100 \n" + ".\nHurry Up... Before Stock Out.";
                // The stored phone number gets a +91 prefix, and the text parameter carries the
                // product link followed by the offer message.
                String url = "https://api.whatsapp.com/send?phone=+91" + cart.getPhoneNo() + "&text= https://shop.example/product.php?id=" + cart.getProduct_code() + "\n" + message;
                Log.e("ubm url", url);
                PackageManager packageManager = context.getPackageManager();
                Intent whatsapp_business_package = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");
                // Both branches start the same ACTION_VIEW intent on the web link, so the two
                // package checks only decide whether the not-installed toast is shown; the system
                // chooses which app opens the link.
                if (context.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else if (whatsapp_business_package != null) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {

                    Toast.makeText(context, "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                }
            }
        });

        cart_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the product page link built from this row's product code;
                // "code" is only the clip's label.
                ClipData clip = ClipData.newPlainText("code", "https://shop.example/product.php?id=" + cart.getProduct_code());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Url Copied successfully", Toast.LENGTH_SHORT).show();
            }
        });

        send_offer_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Enter Offer Message");

                // A new input box is built on each click and captured by the Send listener, which
                // reads its text when the button is pressed.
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

                        // Trimming makes a message of only spaces count as empty, so the toast is
                        // shown and nothing is sent.
                        String offer = input.getText().toString().trim();

                        if (offer.isEmpty()) {
                            Toast.makeText(context, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
                        } else {
                            // send offer sms to user
                            sendOfferMessage(cart.getPhoneNo(), offer);

                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                // Either button closes the dialog; Cancel only dismisses it.
                alert.create().show();
            }
        });
        return view;
    }

    // method to send offer message by seller
    public void sendOfferMessage(final String MobileNo, final String OfferContent) {
        // The phone number is checked before the offer text, so an item with no number reports
        // that first, even when the offer is also empty.
        if (MobileNo.isEmpty()) {
            Toast.makeText(context, "Mobile Number Not Set Yet.", Toast.LENGTH_LONG).show();
        } else if (OfferContent.isEmpty()) {
            Toast.makeText(context, "Please Enter Offer Message first", Toast.LENGTH_LONG).show();
        } else {
            // A new request queue is built per send rather than shared across calls, and stopped
            // once its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            url = baseUrl + "send_offer_sms.php";

            // The server reply must be a JSON object holding a boolean "success" and a string
            // "message". request_status is stored, but the toast shows only the message, whether
            // or not the send succeeded.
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
                    // For transport or HTTP failures the toast shows Volley's message for the
                    // error instead of the configured text.
                    err_msg = error.getMessage();
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these pairs as a form-encoded POST body under the keys the
                    // server script reads.
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile_no", MobileNo);
                    map.put("offer_content", OfferContent);
                    return map;
                }
            };
            requestQueue.add(stringRequest);
        }
    }
}
