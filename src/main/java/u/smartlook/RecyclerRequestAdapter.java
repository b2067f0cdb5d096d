/*
 * Lists customers' point requests and lets an admin approve or reject pending ones, view a bill
 * image, or open WhatsApp to the customer's number. onBindViewHolder fills each row from a
 * CustomerDetails entry, chooses which views show from its status, and attaches click listeners.
 * Approve and reject first ask for confirmation, then call update_request, which posts the new
 * status to the server. On success update_request updates the model entry and the row, calls
 * send_notification to push a message to the customer's device token, and puts a fresh
 * AllRequestFragment in place. The RewardsActivity progress bar is shown before update_request and
 * hidden by whichever callback ends the chain, and the fields d, url, msg and request_status are
 * shared by all rows.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each row is bound from arrayList by position. The list is held by reference, so the edits
 * update_request makes on success change the caller's entries in place.
 */
public class RecyclerRequestAdapter extends RecyclerView.Adapter<RecyclerRequestAdapter.ViewHolder> {
    /**
     * Used for inflating, dialogs, toasts and Volley queues, and cast to RewardsActivity in
     * update_request, so the success path there needs a RewardsActivity context.
     */
    Context context;
    /**
     * Rejection-reason dialog. It is replaced on every onBindViewHolder call, opened by the reject
     * button, and dismissed by update_request when a response or parse failure arrives.
     */
    Dialog d;
    ArrayList<CustomerDetails> arrayList;
    /**
     * Rebuilt by update_request and send_notification on each call, so it only ever holds the URL
     * built most recently.
     */
    String url;
    String baseUrl;
    /**
     * Last server or error text. Only update_request's unsuccessful-response and network-error
     * paths show it in a toast.
     */
    String msg;
    /**
     * Holds the "success" flag from whichever response, request or notification, was parsed last.
     */
    Boolean request_status;
    /**
     * Supplies baseUrl, read once in the constructor. Both endpoints are formed by appending a
     * script name to it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    public RecyclerRequestAdapter(Context context, ArrayList<CustomerDetails> arrayList) {
        baseUrl = apiObject.getBaseurl();

        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.recycler_request_single,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct view type. RecyclerView then hands a
        // recycled holder back only to that same position, so the listeners and visibility states
        // set on it stay with their row.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new rejection dialog is built on each bind and stored in the shared field d, which the
        // reject handler and update_request later use.
        d = new Dialog(context);
        d.setContentView(R.layout.rejection_reason_dialog);

        SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String per_point_value = pref.getString("settings","");
        // The "settings" preference must hold a numeric string: the points given per 100 of
        // amount, as the formula below shows. An empty or non-numeric value makes parseDouble
        // throw, and the bind fails.
        final double int_point = Double.parseDouble(per_point_value);

        //set all value into view.
        holder.name.setText(arrayList.get(position).getFirst_name()+" "+arrayList.get(position).getLast_name());
        holder.amount.setText(arrayList.get(position).getRequested_amount());
        holder.status.setText(arrayList.get(position).getStatus());
        holder.customer_month_mobile.setText(arrayList.get(position).getMobile_no());
        holder.customer_requested_date.setText(arrayList.get(position).getRequested_date());
        holder.customer_billing_date.setText(arrayList.get(position).getBill_date());
        holder.customer_billing_number.setText(arrayList.get(position).getBill_no());
        holder.customer_city.setText(arrayList.get(position).getCity_id());

        // The literal string "null" marks a customer without points. It is displayed as "-", and
        // the approve and reject handlers test for that "-" to decide whether to send only the new
        // points or a summed total.
        if(arrayList.get(position).getPoint().equals("null")){
            holder.point.setText("-");
        }else{
            holder.point.setText(arrayList.get(position).getPoint());
        }

        //square shape for amount field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            holder.amount.setBackgroundResource(R.drawable.shape);
        }

        //profile image by gender.
        if(arrayList.get(position).getGender().equals("Male")) {
            holder.user_profile.setImageResource(R.drawable.man_profile);
        }else{
            holder.user_profile.setImageResource(R.drawable.woman_profile);
        }

        //view bill button.
        if(arrayList.get(position).getBill_image().equals("")){
            holder.btn_view_bill.setVisibility(View.GONE);
        }else{
            holder.btn_view_bill.setVisibility(View.VISIBLE);
        }

        //approve,redeem and reject text view display at transaction.
        if(arrayList.get(position).getStatus().equals("Pending")){
            holder.btn_approve.setVisibility(View.VISIBLE);
            holder.btn_reject.setVisibility(View.VISIBLE);
            holder.amount.setVisibility(View.VISIBLE);
            holder.request_amount_approve.setVisibility(View.GONE);

            // The preview reads the amount back from the EditText just filled from
            // getRequested_amount, so that value must parse as a number. Example: amount 250 with
            // int_point 4 gives 250/100*4 = 10, shown as "10". The pattern has no fraction digits,
            // so a result of 3.75 is rounded to "4".
            double amount = Double.parseDouble(holder.amount.getText().toString());
            DecimalFormat format = new DecimalFormat("######");
            String point_amount = format.format((amount/100)*int_point);
            holder.request_given_point.setText(point_amount);

            holder.linear_request_amount.setVisibility(View.VISIBLE);
            holder.linear_request_given_point.setVisibility(View.VISIBLE);
            holder.redeem_name.setVisibility(View.GONE);
            holder.lineear_request.setVisibility(View.VISIBLE);
        }else if(arrayList.get(position).getStatus().equals("Redeem")){
            holder.linear_request_amount.setVisibility(View.GONE);
            holder.linear_request_given_point.setVisibility(View.GONE);
            holder.amount.setVisibility(View.GONE);
            holder.request_amount_approve.setVisibility(View.VISIBLE);
            holder.request_amount_approve.setText(arrayList.get(position).getRequested_amount());
            holder.request_given_point.setText(arrayList.get(position).getGiven_point());
            holder.lineear_request.setVisibility(View.GONE);
            holder.customer_approve_date.setText(arrayList.get(position).getUpdated_date());
            holder.customer_given_point.setText(arrayList.get(position).getGiven_point());
            holder.customer_requested_amount.setText(arrayList.get(position).getRequested_amount());

            //show remark only when a rejection reason is present.
            if(!arrayList.get(position).getRejection_reason().trim().equals("null")){
                holder.redeem_remark.setText("Congratulations You Got " +arrayList.get(position).getRejection_reason());
                holder.linear_redeem_remark.setVisibility(View.VISIBLE);
            }
            holder.redeem_name.setText("Remark : ");

            holder.linear_customer_requested_amount.setVisibility(View.VISIBLE);
            holder.linear_customer_approve_date.setVisibility(View.GONE);
            holder.linear_customer_given_point.setVisibility(View.GONE);
            holder.linear_billing_number.setVisibility(View.GONE);
            holder.linear_billing_date.setVisibility(View.GONE);
            // For Redeem rows only the requested amount stays visible among the customer detail
            // rows. The request date label is retitled because this date is shown as the redeem
            // date.
            holder.request_date.setText("Redeem Date");
        }else if(arrayList.get(position).getStatus().equals("Rejected")){
            holder.linear_request_amount.setVisibility(View.GONE);
            holder.linear_request_given_point.setVisibility(View.GONE);
            holder.amount.setVisibility(View.GONE);
            holder.request_amount_approve.setVisibility(View.VISIBLE);
            holder.request_amount_approve.setText(arrayList.get(position).getRequested_amount());
            holder.request_given_point.setText(arrayList.get(position).getGiven_point());
            // INVISIBLE rather than GONE keeps the buttons' space in the layout while making them
            // unusable.
            holder.btn_approve.setVisibility(View.INVISIBLE);
            holder.btn_reject.setVisibility(View.INVISIBLE);
            holder.customer_approve_date.setText(arrayList.get(position).getUpdated_date());
            holder.customer_given_point.setText(arrayList.get(position).getGiven_point());
            holder.customer_requested_amount.setText(arrayList.get(position).getRequested_amount());
            holder.redeem_name.setText("Reject Reason : ");

            holder.linear_customer_requested_amount.setVisibility(View.VISIBLE);
            holder.linear_customer_approve_date.setVisibility(View.VISIBLE);
            holder.linear_customer_given_point.setVisibility(View.GONE);
            holder.lineear_request.setVisibility(View.VISIBLE);

            // Only Rejected rows relabel the approve date field and always show the reason, even
            // when it is the literal "null".
            holder.approve_date.setText("Rejected Date");
            holder.redeem_remark.setText(arrayList.get(position).getRejection_reason());
            holder.linear_redeem_remark.setVisibility(View.VISIBLE);
        }else{
            holder.linear_request_amount.setVisibility(View.GONE);
            holder.linear_request_given_point.setVisibility(View.GONE);
            holder.amount.setVisibility(View.GONE);
            holder.request_amount_approve.setVisibility(View.VISIBLE);
            holder.request_amount_approve.setText(arrayList.get(position).getRequested_amount());
            holder.request_given_point.setText(arrayList.get(position).getGiven_point());
            holder.btn_approve.setVisibility(View.INVISIBLE);
            holder.btn_reject.setVisibility(View.INVISIBLE);
            holder.redeem_name.setVisibility(View.GONE);
            holder.customer_approve_date.setText(arrayList.get(position).getUpdated_date());
            holder.customer_given_point.setText(arrayList.get(position).getGiven_point());
            holder.customer_requested_amount.setText(arrayList.get(position).getRequested_amount());

            holder.linear_customer_requested_amount.setVisibility(View.VISIBLE);
            holder.linear_customer_approve_date.setVisibility(View.VISIBLE);
            holder.linear_customer_given_point.setVisibility(View.VISIBLE);
            holder.lineear_request.setVisibility(View.VISIBLE);
        }

        //status color
        if(arrayList.get(position).getStatus().equals("Approve")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }
        else if(arrayList.get(position).getStatus().equals("Redeem")) {
            holder.linear_billing_date.setVisibility(View.GONE);
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
            holder.redeem_remark.setTextColor(context.getResources().getColor(R.color.green));
        }
        else if(arrayList.get(position).getStatus().equals("Rejected")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
            holder.redeem_remark.setTextColor(context.getResources().getColor(R.color.red));
        }
        else if(arrayList.get(position).getStatus().equals("Pending")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.yellow));
        }

        // Recomputes the point preview while a Pending amount is edited. Unlike the bind-time
        // value, this uses String.valueOf, so 250 with int_point 4 shows "10.0". Input that does
        // not parse, such as an emptied field, is ignored, and the previous preview stays. The
        // preview text is what approve and reject send as the given points.
        holder.amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    double amount = Double.parseDouble(holder.amount.getText().toString());
                    String point_amount = String.valueOf((amount / 100) * int_point);
                    holder.request_given_point.setText(point_amount);
                }catch(Exception e){}
            }
        });

        //view bill button is clicked.
        //show bill on dialog.
        holder.btn_view_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog shadows the field d, so the bill viewer is separate from the
                // rejection dialog.
                final Dialog d = new Dialog(context);
                d.setContentView(R.layout.bill_dialog_single);
                WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                // Starts from the window's current attributes and only changes the size to wrap
                // the image. The attributes are applied after show().
                p.copyFrom(d.getWindow().getAttributes());
                p.width = WindowManager.LayoutParams.WRAP_CONTENT;
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;

                ImageView photo_view;
                Button btn_close_dialog;

                photo_view = d.findViewById(R.id.photo_view);
                btn_close_dialog = d.findViewById(R.id.btn_close_dialog);
                try{
                    // Picasso loads the image asynchronously into photo_view. Exceptions raised
                    // while starting the load are swallowed, and the image stays empty.
                    Picasso.get().load(arrayList.get(position).getBill_image()).into(photo_view);
                }catch (Exception e){}

                btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
                d.getWindow().setAttributes(p);
            }
        });

        //reject button is clicked.
        //change status to reject.
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on whichever rejection dialog the field d holds when the button is
                // pressed. The copied attributes, set to full width, are applied after d.show().
                WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                p.copyFrom(d.getWindow().getAttributes());
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;

                final EditText edt_reason = d.findViewById(R.id.edt_reason);

                //square shape for reason field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    edt_reason.setBackgroundResource(R.drawable.shape);
                }

                Button btn_reason = d.findViewById(R.id.btn_reason);

                // The listener is set again on every reject click, so the reason button always
                // acts on this row's holder and position.
                btn_reason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank or whitespace-only reason only sets an error on the field. No
                        // confirmation is shown, and no request is made.
                        if(!edt_reason.getText().toString().trim().equals("")) {
                            //reject request.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Reject Request...");
                            builder.setMessage("Sure, You Want To Reject This Request.");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //check for customer have any point.
                                    if (holder.point.getText().toString().trim().equals("-")) {
                                        //send total point.
                                        RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);

                                        //update data
                                        String message = "Your Point Request Is Rejected By ADMIN";
                                        // Arguments follow update_request's order: user id, total,
                                        // point status, position, request id, status code, given
                                        // points, amount, holder, token, message, and the trimmed
                                        // reason.
                                        update_request(arrayList.get(position).getUser_id(), holder.request_given_point.getText().toString(), "", position,
                                                arrayList.get(position).getRequest_id(), "2", holder.request_given_point.getText().toString(),
                                                holder.amount.getText().toString(), holder,arrayList.get(position).getDevice_token(),message,edt_reason.getText().toString().trim());
                                    } else {
                                        //customer already has points.
                                        double previous_point = Double.parseDouble(holder.point.getText().toString());
                                        double new_point = Double.parseDouble(holder.request_given_point.getText().toString());
                                        double total_point = previous_point + new_point;

                                        RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                                        String message = "Your Point Request Is Rejected By ADMIN";
                                        update_request(arrayList.get(position).getUser_id(), String.valueOf(total_point), "1", position,
                                                arrayList.get(position).getRequest_id(), "2", holder.request_given_point.getText().toString(),
                                                holder.amount.getText().toString(), holder,arrayList.get(position).getDevice_token(),message,edt_reason.getText().toString().trim());
                                    }
                                }
                            });

                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }else{
                            edt_reason.setError("Please Enter Reason Of Rejection.");
                        }
                    }
                });

                d.show();
                d.getWindow().setAttributes(p);
            }
        });

        //approve button is clicked.
        //change status to Approve.
        holder.btn_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //approve request.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Approve Request...");
                builder.setMessage("Sure, You Want To Approve This Request.");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //check for customer have any point.
                        if (holder.point.getText().toString().trim().equals("-")) {
                            //send total point.
                            RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);

                            //update data
                            String message = "Your Point Request Is Approved, You Received " + holder.request_given_point.getText().toString();
                            update_request(arrayList.get(position).getUser_id(), holder.request_given_point.getText().toString(), "", position,
                                    arrayList.get(position).getRequest_id(), "1", holder.request_given_point.getText().toString(),
                                    holder.amount.getText().toString(), holder,arrayList.get(position).getDevice_token(),message,"");
                        } else {
                            //customer already has points.
                            double previous_point = Double.parseDouble(holder.point.getText().toString());
                            double new_point = Double.parseDouble(holder.request_given_point.getText().toString());
                            double total_point = previous_point + new_point;

                            RewardsActivity.linear_progress_rewards.setVisibility(View.VISIBLE);
                            String message = "Your Point Request Is Approved, You Received " + holder.request_given_point.getText().toString();
                            update_request(arrayList.get(position).getUser_id(), String.valueOf(total_point), "1", position,
                                    arrayList.get(position).getRequest_id(), "1", holder.request_given_point.getText().toString(),
                                    holder.amount.getText().toString(), holder,arrayList.get(position).getDevice_token(),message,"");
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        //whatsapp button is clicked.
        holder.whatsapp_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored mobile number unchanged. whatsapp adds the country prefix.
                whatsapp(arrayList.get(position).getMobile_no());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list directly, so entries added or removed by the caller need a
        // notify call to show.
        return arrayList.size();
    }

    /**
     * Finds every row view once, when the holder is created. Binding then only sets text, colours,
     * listeners and visibility on these references.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView redeem_name,approve_date,request_date,redeem_remark,customer_city,customer_billing_number,customer_billing_date,name,point,status,customer_month_mobile,
                customer_approve_date,customer_given_point,customer_requested_date,customer_requested_amount,request_amount_approve,request_given_point;
        ImageView user_profile,whatsapp_image;
        EditText amount;
        Button btn_approve,btn_reject,btn_view_bill;
        LinearLayout linear_customer_given_point,linear_customer_approve_date,linear_customer_requested_amount,linear_request_given_point,linear_request_amount
                ,lineear_request,linear_redeem_remark,linear_billing_number,linear_billing_date;
        public ViewHolder(View itemView) {
            super(itemView);

            redeem_name = itemView.findViewById(R.id.redeem_name);
            approve_date = itemView.findViewById(R.id.approve_date);
            request_date = itemView.findViewById(R.id.request_date);
            linear_redeem_remark = itemView.findViewById(R.id.linear_redeem_remark);
            redeem_remark = itemView.findViewById(R.id.redeem_remark);
            linear_billing_number = itemView.findViewById(R.id.linear_billing_number);
            linear_billing_date = itemView.findViewById(R.id.linear_billing_date);
            customer_city = itemView.findViewById(R.id.customer_city);
            whatsapp_image = itemView.findViewById(R.id.whatsapp_image);
            customer_billing_number = itemView.findViewById(R.id.customer_billing_number);
            customer_billing_date = itemView.findViewById(R.id.customer_billing_date);
            request_amount_approve = itemView.findViewById(R.id.request_amount_approve);
            request_given_point = itemView.findViewById(R.id.request_given_point);
            btn_reject = itemView.findViewById(R.id.btn_reject);
            btn_approve = itemView.findViewById(R.id.btn_approve);
            lineear_request = itemView.findViewById(R.id.lineear_request);
            btn_view_bill = itemView.findViewById(R.id.btn_view_bill);
            name = itemView.findViewById(R.id.request_name);
            amount = itemView.findViewById(R.id.request_amount);
            point = itemView.findViewById(R.id.request_total_point);
            status  = itemView.findViewById(R.id.request_status);
            customer_month_mobile = itemView.findViewById(R.id.customer_month_mobile);
            customer_approve_date = itemView.findViewById(R.id.customer_approve_date);
            customer_given_point = itemView.findViewById(R.id.customer_given_point);
            customer_requested_date = itemView.findViewById(R.id.customer_requested_date);
            customer_requested_amount = itemView.findViewById(R.id.customer_requested_amount);

            user_profile = itemView.findViewById(R.id.user_profile);
            linear_request_amount = itemView.findViewById(R.id.linear_request_amount);
            linear_request_given_point = itemView.findViewById(R.id.linear_request_given_point);
            linear_customer_requested_amount = itemView.findViewById(R.id.linear_customer_requested_amount);
            linear_customer_approve_date = itemView.findViewById(R.id.linear_customer_approve_date);
            linear_customer_given_point = itemView.findViewById(R.id.linear_customer_given_point);
        }
    }

    //update request
    public void update_request(final String user_id,final String total_point,final String point_status,final int position,
                               final String request_id,final String status,final String given_point,final String requested_amount,ViewHolder viewHolder
            ,final String token,final String note,final String rejection_reason){
        // Sends all values as query parameters on a POST with no body. Status "1" means approve
        // and "2" means reject. Only rejection_reason, the free text typed in the dialog, goes
        // through Uri.encode, so spaces and symbols survive in the query string.
        url = baseUrl+"change_request_status.php?status="+status+"&total_point="+total_point+"&point_status="+point_status+"&user_id="+user_id+"&request_id="+request_id+"&given_point="+given_point+"&requested_amount="+requested_amount+"&rejection_reason="+Uri.encode(rejection_reason);
        // A new request queue is created for each call, and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        Log.e("ubm url",url);
        // Lets the response callback update the row that started the request.
        final ViewHolder viewHolder1 = viewHolder;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // Dismisses the shared rejection dialog for approve responses as well.
                    // Dismissing a dialog that is not showing has no effect.
                    d.dismiss();
                    // getBoolean throws when "success" is missing or not a boolean, and that is
                    // handled by the catch below.
                    request_status = response.getBoolean("success");
                    if(request_status){
                        //hide buttons
                        viewHolder1.btn_approve.setVisibility(View.INVISIBLE);
                        viewHolder1.btn_reject.setVisibility(View.INVISIBLE);

                        //get current date.
                        Calendar calendar = Calendar.getInstance();
                        // Maps the status code back to the text the bind logic and colours test
                        // for. Any other code leaves the model's status unchanged.
                        if(status.equals("1")) {
                            arrayList.get(position).setStatus("Approve");
                            viewHolder1.status.setText("Approve");
                        }else if(status.equals("2")) {
                            arrayList.get(position).setStatus("Rejected");
                            viewHolder1.status.setText("Rejected");
                        }
                        // Stores the date as day-month-year without zero padding. Calendar.MONTH
                        // counts from 0, hence the +1.
                        arrayList.get(position).setUpdated_date((calendar.get(Calendar.DATE))+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+(calendar.get(Calendar.YEAR)));
                        arrayList.get(position).setGiven_point(given_point);
                        viewHolder1.request_given_point.setText(given_point);
                        viewHolder1.amount.setVisibility(View.GONE);
                        viewHolder1.request_amount_approve.setVisibility(View.VISIBLE);
                        viewHolder1.request_amount_approve.setText(arrayList.get(position).getRequested_amount());

                        //send notification
                        send_notification(note,token);

                        AllRequestFragment allRequestFragment = new AllRequestFragment();
                        // The context must be a RewardsActivity. A failed cast throws inside the
                        // try, so the catch dismisses the dialog and hides progress, after the
                        // model and notification updates above have already run.
                        FragmentManager fragmentManager = ((RewardsActivity)context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fram_rewards,allRequestFragment,allRequestFragment.getClass().getSimpleName());
                        fragmentTransaction.addToBackStack(null);
                        // Replaces the content of fram_rewards with a new AllRequestFragment and
                        // puts the transaction on the back stack, so Back returns to the previous
                        // fragment.
                        fragmentTransaction.commit();
                    }else{
                        // When success is false, the server's "message" is shown, and the row and
                        // model are left as they were.
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // Parse or cast failures only record the message. No toast is shown for them.
                    msg = e.getMessage();
                    d.dismiss();
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                // A fixed user-facing text replaces Volley's error message before the toast.
                msg = "Something Went Wrong. Please Try After Sometime.";
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
        // The timeout is 20 seconds, with Volley's default retries before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    //Whatsapp function.
    public void whatsapp(String mobile){
        // Prepends the "+91" country code to the number as stored. The number itself is not
        // checked or reformatted.
        final String whatsapp_url = "https://api.whatsapp.com/send?phone=+91"+mobile;
        // getLaunchIntentForPackage returns null when the package is not installed, which is how
        // each app's presence is detected.
        Intent pm = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        Intent pm_business = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
        if(pm == null && pm_business == null){
            Toast.makeText(context, "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
        }else{
            if(pm != null && pm_business != null){
                //both installed.
                final CharSequence[] options = { "WhatsApp", "WhatsApp Business","Cancel" };
                final AlertDialog.Builder builder= new AlertDialog.Builder(context);
                builder.setTitle("Select Any Option.");
                // Options are matched by label text, so renaming an entry in options also needs
                // the matching comparison changed.
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("WhatsApp")){
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendIntent.setData(Uri.parse(whatsapp_url));
                            sendIntent.setPackage("com.whatsapp");
                            context.startActivity(sendIntent);
                        } else if (options[item].equals("WhatsApp Business")) {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendIntent.setData(Uri.parse(whatsapp_url));
                            sendIntent.setPackage("com.whatsapp.w4b");
                            context.startActivity(sendIntent);
                            Toast.makeText(context, "  =  "+whatsapp_url, Toast.LENGTH_SHORT).show();
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }else{
                //only one installed.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setData(Uri.parse(whatsapp_url));
                context.startActivity(sendIntent);
            }
        }
    }

    //function for send notification.
    public void send_notification(final String note,final String token){
        // Unlike update_request, this sends its values in the POST body through getParams. The
        // logged query string is only for reading the log.
        url = baseUrl+"send_notification.php";
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Each call gets its own queue, stopped once the request finishes.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        Log.e("ubm url", url+"?note="+note+"&feature=Request");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    //hide progress
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    // A false flag only records the message. Nothing is shown to the admin for a
                    // failed notification.
                    if(!request_status){
                        //hide progress
                        RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                        msg = jsonObject.getString("message");
                    }
                }catch (Exception e){
                    //hide progress
                    RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                    msg = e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progress
                RewardsActivity.linear_progress_rewards.setVisibility(View.GONE);
                msg = error.getMessage();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> param = new HashMap<>();
                param.put("note",note);
                param.put("token",token);
                param.put("feature","Request");
                return param;
            }
        };
        // Same 20 second timeout and default retry settings as the status update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
