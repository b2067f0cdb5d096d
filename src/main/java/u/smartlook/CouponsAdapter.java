/*
 * Renders each coupon as a list row and wires the row's controls to server calls. getView binds
 * dates, code and discount text, sets the switch from the coupon's status, and attaches listeners
 * for sharing, deleting and switching status. Deleting and switching both go through a confirm
 * dialog whose Yes button calls changeStatus with a numeric code: 3 for delete, 1 or 2 for status.
 * changeStatus posts that code and, on success, starts CouponManagementActivity. url, msg and
 * request_status are shared fields that each call overwrites.
 */
package u.smartlook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

public class CouponsAdapter extends ArrayAdapter<CouponList> {

    /**
     * Used to build the confirm dialogs; the other calls reach the same context through
     * ArrayAdapter's getContext().
     */
    Context context;
    int resource;
    ArrayList<CouponList> coupons_list;
    String url, msg, image_url;
    Boolean request_status;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    /**
     * Looked up once per adapter from the "INR" currency code, in the symbol form for the device's
     * default locale.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();

    public CouponsAdapter(Context context, int resource, ArrayList<CouponList> couponsList) {
        super(context, resource, couponsList);
        this.context = context;
        this.resource = resource;
        this.coupons_list = couponsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a view is inflated only when none is offered, so every visibility or
        // state change below must be set on both branches of each case.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the attach flag has no effect and the view comes back
            // detached.
            convertView = layoutInflater.inflate(R.layout.active_coupons_custom_layout, null, true);
        }

        // getItem reads from the list handed to the constructor.
        final CouponList coupon = getItem(position);

        LinearLayout coupon_image = convertView.findViewById(R.id.coupon_image);

        TextView voucherUsed = convertView.findViewById(R.id.voucher_used);
        TextView startDate = convertView.findViewById(R.id.start_date);
        TextView endDate = convertView.findViewById(R.id.end_date);
        TextView couponDiscount = convertView.findViewById(R.id.coupon_discount);
        TextView couponCode = convertView.findViewById(R.id.coupon_code);
        TextView expiryDate = convertView.findViewById(R.id.expiry_date);
        final Switch coupon_status = convertView.findViewById(R.id.coupon_status);
        ImageView removeCoupon = convertView.findViewById(R.id.remove_coupon);
        ImageView facebookLink = convertView.findViewById(R.id.facebook_link);
        ImageView whatsappLink = convertView.findViewById(R.id.wattsapp_link);

        whatsappLink.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                PackageManager packageManager;

                packageManager =  getContext().getPackageManager();

                // getLaunchIntentForPackage returns null when a package has no launchable
                // activity, so a non-null intent serves only as the check that the app is present.
                Intent tempWatsAppintent = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");
                Intent tempAppintent = packageManager.getLaunchIntentForPackage("com.whatsapp");

                // WhatsApp Business is preferred over regular WhatsApp
                if (tempWatsAppintent != null) {
                    Intent whatsAppIntent = new Intent();
                    // The coupon text goes as EXTRA_TEXT with a text/plain type, pinned to the
                    // chosen package and then wrapped in a chooser.
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, coupon.getCouponContent());
                    whatsAppIntent.setType("text/plain");
                    whatsAppIntent.setPackage("com.whatsapp.w4b");
                    getContext().startActivity(Intent.createChooser(whatsAppIntent, "Send To"));
                } else if (tempAppintent != null) {
                    Intent whatsAppIntent = new Intent();
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, coupon.getCouponContent());
                    whatsAppIntent.setType("text/plain");
                    whatsAppIntent.setPackage("com.whatsapp");
                    getContext().startActivity(Intent.createChooser(whatsAppIntent, "Send To"));
                } else {
                    Toast.makeText(getContext(), "Please Install Wattsapp First", Toast.LENGTH_LONG).show();
                }
            }
            });

        // Display type "3" hides the delete, share and status controls; the else branch restores
        // them because a recycled row may have been hidden earlier.
        if(coupon.getCouponDisplayType().equals("3")){
            removeCoupon.setVisibility(View.GONE);
            facebookLink.setVisibility(View.GONE);
            whatsappLink.setVisibility(View.GONE);
            coupon_status.setVisibility(View.GONE);
        }else{
            removeCoupon.setVisibility(View.VISIBLE);
            facebookLink.setVisibility(View.VISIBLE);
            whatsappLink.setVisibility(View.VISIBLE);
            coupon_status.setVisibility(View.VISIBLE);
        }

        voucherUsed.setText(coupon.getCouponLimit());
        startDate.setText(coupon.getStartDate());
        endDate.setText(coupon.getEndDate());
        couponCode.setText(coupon.getCouponCode());
        expiryDate.setText("Valid till " + coupon.getExpiryDate());

        // Type "1" puts the currency symbol first, e.g. discount "50" reads "Save " + symbol +
        // "50"; type "2" gives "Save 50%"; any other type leaves the text as it was.
        if (coupon.getCouponType().toString().equals("1")) {
            couponDiscount.setText("Save " + currency_symbol + coupon.getDiscount());
        } else if (coupon.getCouponType().toString().equals("2")) {
            couponDiscount.setText("Save " + coupon.getDiscount() + "%");
        }

        // A recycled row still carries the previous coupon's listener and state
        coupon_status.setOnCheckedChangeListener(null);
        // The check is set while no listener is attached, so binding a row never opens a dialog.
        if (coupon.getCouponStatus().toString().endsWith("Active")) {
            coupon_status.setChecked(true);
        } else {
            coupon_status.setChecked(false);
        }

        removeCoupon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Are you sure you want to Delete Coupon?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 3 is sent only after Yes; No leaves the coupon and the row
                        // unchanged.
                        changeStatus(3,coupon.getCouponId());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // Touches outside the dialog don't dismiss it, so the user must pick Yes or No.
                dialog.setCanceledOnTouchOutside(false);
            }
        });

        coupon_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Traced by case: switched on with display type "2" asks and sends code 1;
                // switched off with display type "1" falls to the else branch and sends code 2;
                // switched on with type "1", or off with any type but "1", does nothing.
                if (b || !coupon.getCouponDisplayType().equals("1")) {
                    if (b && coupon.getCouponDisplayType().equals("2")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        if (b) {
                            builder.setTitle("Are you sure you want to Active Coupon?");
                        } else {
                            builder.setTitle("Are you sure you want to Inactive Coupon?");
                        }

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeStatus(1, coupon.getCouponId());
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reverting fires this listener again with b false; for display
                                // type "2" that passes the outer test but not the inner one, so no
                                // second dialog opens.
                                coupon_status.setChecked(false);
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                } else if (coupon.getCouponDisplayType().equals("1")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    if (b) {
                        builder.setTitle("Are you sure you want to Active Coupon?");
                    } else {
                        builder.setTitle("Are you sure you want to Inactive Coupon?");
                    }

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeStatus(2, coupon.getCouponId());
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverting fires the listener with b true, which passes the outer
                            // test but not the type "2" check, so it returns without a dialog.
                            coupon_status.setChecked(true);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);


                }
            }
        });

        return convertView;
    }



    protected void changeStatus(Integer couponStatus, String couponId) {


        // Coupon id and status code go in the query string; the POST carries no body.
        url = baseUrl + "update_coupon_status.php?coupon_id=" + couponId + "&coupon_status=" + couponStatus;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {

                    request_status = response.getBoolean("success");

                    // success is read before message, so a response lacking message reaches the
                    // catch with request_status already set.
                    msg = response.getString("message");

                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                    if (request_status) {


                        // On success the coupon screen is started again instead of this adapter's
                        // list being updated in place.
                        Intent intent = new Intent(getContext(), CouponManagementActivity.class);
                        getContext().startActivity(intent);


                    }

                } catch (JSONException e) {

                    // A malformed response shows the generic error text from APIConfiguration, not
                    // the parser's message.
                    msg = err_msg;

                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                msg = error.getMessage();

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        queue.add(request);


    }
}
