/*
 * Binds a list of order records to cards whose controls depend on the list kind passed as from:
 * "new" shows an add or edit note button, "readytodispatched" and "dispatched" offer a waybill
 * link, and "offline" adds payment, SMS, WhatsApp, invoice download, delete and selection
 * controls. Each bind wires listeners that capture the row position and call the network methods
 * below. Each of those methods creates its own Volley queue, sends one POST with parameters in the
 * URL or the body, stops the queue when the request finishes and reports the result in a toast. A
 * successful note or delete call changes the shared list and refreshes the whole adapter, while a
 * successful payment opens the order management screen instead. Selection flags live in the static
 * OfflineOrderFragment.arrayList at the same positions, and the fields url, msg, request_status,
 * err_msg and d are shared and overwritten by whichever call ran last.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerNewFragAdapter extends RecyclerView.Adapter<RecyclerNewFragAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so delete_order's removals also change the caller's list.
     */
    ArrayList<OrderDetails> arrayList;
    /**
     * Picks which controls onBindViewHolder shows; compared against "new", "readytodispatched",
     * "dispatched" and "offline".
     */
    String from;
    /**
     * Supplies the base URL for API calls, the root for invoice links and the default error
     * message.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * Rebuilt by each network method just before its request, so it only ever holds the most
     * recent URL.
     */
    String url;
    /**
     * Note dialog, replaced on every bind; Add_note_dialog fills and shows it, and add_note
     * dismisses it after a successful save.
     */
    Dialog d;
    /**
     * Result flag and message of the latest response, written by every network callback.
     */
    Boolean request_status;
    String msg;
    Boolean validate = true;
    /**
     * Starts as the configured default; delete_order and recieved_payment show it on failure, and
     * sendOfferMessage overwrites it with an exception or Volley message.
     */
    String err_msg = apiObject.getErrMsg();
    String image_url;

    public RecyclerNewFragAdapter(Context applicationContext, ArrayList<OrderDetails> arrayList, String from) {
        // The context must be able to start activities and show dialogs and toasts, since every
        // click handler below uses it for that.
        this.context = applicationContext;
        this.arrayList = arrayList;
        this.from = from;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every view type inflates this same row layout; ViewHolder then caches its child views.
        View view = inflater.inflate(R.layout.recycler_new_frag_single, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A fresh dialog is built here on each bind, so the one Add_note_dialog uses belongs to
        // the most recently bound row.
        d = new Dialog(context);
        d.setContentView(R.layout.dialog_add_note);
        // The currency symbol comes from the default locale, and the total string is appended
        // unchanged.
        holder.new_frag_total_amount.setText(Currency.getInstance("INR").getSymbol() + arrayList.get(position).getOrder_total());
        holder.new_frag_order_date.setText(arrayList.get(position).getOrder_date());
        holder.new_frag_order_id.setText(arrayList.get(position).getOrderId());
        Picasso.get().load(arrayList.get(position).getProduct_image()).into(holder.new_frag_image);

        if (from.equals("offline")) {
            // Only payment method "3" shows the received, receivable and payment-received views;
            // any other method hides all five.
            if (arrayList.get(position).getPayment_method().equals("3")) {
                holder.offline_recieved_amount.setText(Currency.getInstance("INR").getSymbol() + arrayList.get(position).getReceived_amount());
                holder.offline_payment_received.setVisibility(View.VISIBLE);
                holder.offline_recieved_amount_txt.setVisibility(View.VISIBLE);
                holder.offline_recieved_amount.setVisibility(View.VISIBLE);

                // Both strings must parse as numbers, or parseDouble throws NumberFormatException
                // and binding fails.
                Double order_total=Double.parseDouble(arrayList.get(position).getOrder_total());
                Double received_amount=Double.parseDouble(arrayList.get(position).getReceived_amount());

                // The difference is a Double, so it prints in Java's double form: a total of
                // "1000" with "400" received shows the symbol followed by "600.0".
                holder.offline_recievable_amount.setText(Currency.getInstance("INR").getSymbol() + (order_total-received_amount));
                holder.offline_recievable_amount.setVisibility(View.VISIBLE);
                holder.offline_recievable_amount_txt.setVisibility(View.VISIBLE);


            } else {
                holder.offline_recieved_amount_txt.setVisibility(View.GONE);
                holder.offline_recieved_amount.setVisibility(View.GONE);
                holder.offline_payment_received.setVisibility(View.GONE);
                holder.offline_recievable_amount.setVisibility(View.GONE);
                holder.offline_recievable_amount_txt.setVisibility(View.GONE);

            }

        }

        // This is attached before the setChecked calls further down, so restoring the check state
        // during bind also runs it and writes the flag into OfflineOrderFragment.arrayList;
        // unchecking one row also clears the select-all box.
        holder.offline_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.offline_check.isChecked()) {
                    OfflineOrderFragment.arrayList.get(position).setSelect(true);
                } else {
                    OfflineOrderFragment.offline_select_all.setChecked(false);
                    OfflineOrderFragment.arrayList.get(position).setSelect(false);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the order id and the list kind, so it can tell which list
                // opened it.
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("order_id", arrayList.get(position).getOrder_id());
                intent.putExtra("order_type", from);
                context.startActivity(intent);
            }
        });

        // Invoice URL built from the encoded order and customer ids; both the download and the
        // WhatsApp buttons use it.
        String whatsappLink = apiObject.getOnly_link() + "order_invoice.php?id=" + arrayList.get(position).getEncode_id() + "&user_id=" + arrayList.get(position).getEncode_customer_id() + "&order_type=2";

        holder.img_offline_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Declaring the PDF MIME type lets the system offer a PDF viewer for the invoice
                // URL.
                intent.setDataAndType(Uri.parse(whatsappLink), "application/pdf");
                context.startActivity(intent);
            }
        });

        holder.img_offline_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS itself is sent by the server; the app only posts the order id.
                sendOfferMessage(arrayList.get(position).getOrder_id());

            }
        });

        holder.img_offline_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The number gets a "+91" prefix and the invoice link becomes the URL-encoded
                    // message text of a WhatsApp send link.
                    String url = "https://api.whatsapp.com/send?phone=" + "+91" + arrayList.get(position).getMobile_number() + "&text=" + URLEncoder.encode(whatsappLink, "UTF-8");
                    PackageManager pm_obj = context.getPackageManager();
                    Intent launchIntent = pm_obj.getLaunchIntentForPackage("com.whatsapp");

                    Intent launchIntent2=pm_obj.getLaunchIntentForPackage("com.whatsapp.w4b");
                    // Either the consumer or the business package is enough; the ACTION_VIEW
                    // intent then lets the system choose the handler.
                    if (launchIntent == null &&launchIntent2==null) {
                        Toast.makeText(context, "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);


                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();


                }

            }
        });
        if (from.equals("new")) {
            holder.new_frag_add_order_note.setVisibility(View.VISIBLE);
            holder.new_frag_add_order_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Add_note_dialog(arrayList.get(position).getOrder_id(), position);
                }
            });
            // A non-empty note relabels the button "Edit Note" and shows the note with its title;
            // getOrder_note must not return null here.
            if (!arrayList.get(position).getOrder_note().equals("")) {
                holder.new_frag_add_order_note.setText("Edit Note");
                holder.new_frag_order_note.setVisibility(View.VISIBLE);
                holder.new_frag_order_note_title.setVisibility(View.VISIBLE);
                holder.new_frag_order_note.setText(arrayList.get(position).getOrder_note());


            }

        } else if (from.equals("readytodispatched") || from.equals("dispatched")) {
            // The waybill button appears only when the order has a non-empty link, which is opened
            // in whatever app handles the URL.
            if (!arrayList.get(position).getWaybill_link().equals("")) {
                holder.new_frag_add_order_note.setVisibility(View.VISIBLE);
                holder.new_frag_add_order_note.setText("Download Waybill");
                holder.new_frag_add_order_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(arrayList.get(position).getWaybill_link()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });


            }
        } else if (from.equals("offline")) {
            holder.linear_offline.setVisibility(View.VISIBLE);

            // The selection checkbox is visible only while the fragment's static sms_status flag
            // is set.
            if (OfflineOrderFragment.sms_status) {
                holder.offline_check.setVisibility(View.VISIBLE);

            } else {
                holder.offline_check.setVisibility(View.GONE);
            }
            // Select-all wins over the stored per-order flag; in both cases setChecked runs the
            // listener above, which writes the flag back.
            if (OfflineOrderFragment.offline_select_all.isChecked()) {
                holder.offline_check.setChecked(true);

            } else {
                if (arrayList.get(position).isSelect()) {
                    holder.offline_check.setChecked(true);
                } else {
                    holder.offline_check.setChecked(false);

                }
            }

        }


        holder.img_offline_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Choosing "No" does nothing beyond closing the dialog.
                builder.setTitle("Sure, You Want To Delete This Order");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Status "12" is passed through unchanged to
                        // update_offline_order_status.php.
                        delete_order("12", arrayList.get(position).getOrder_id(), position);


                    }
                });
                builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });

        holder.offline_payment_received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Show_dialog(position);
            }
        });
    }

    /**
     * Builds a fresh dialog on each call to record money received against the order at position.
     */
    private void Show_dialog(int position) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.offline_order_recieved_payment_dialog_single);

        // The layout is set after setContentView so the dialog spans the screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button offline_payment_recieved = dialog.findViewById(R.id.offline_payment_received);
        EditText offline_dialog_edt = dialog.findViewById(R.id.offline_dialog_edt);
        LinearLayout offline_dialog_linear=dialog.findViewById(R.id.offline_dialog_linear);
        Spinner offline_dialog_spinner = dialog.findViewById(R.id.offline_dialog_spinner);
        // Payment mode choice is only shown when the full pending amount is entered
        offline_dialog_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(!s.toString().equals("") && !s.toString().equals(".")){
                    Double order_total=Double.parseDouble(arrayList.get(position).getOrder_total());
                    Double received_amount=Double.parseDouble(arrayList.get(position).getReceived_amount());
                    // This matches the submit check to the paisa. With a total of 1000 and 400
                    // received, typing 600 reveals the payment mode row and any other value hides
                    // it. An empty field or a lone "." leaves the row as it was.
                    if(Math.round(Double.parseDouble(s.toString())*100)==Math.round((order_total-received_amount)*100)){
                        offline_dialog_linear.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        offline_dialog_linear.setVisibility(View.GONE);
                    }
                }


            }
        });

        // ArrayAdapter's item id equals the position, so the prompt is 0, Cash sends "1" and
        // Online sends "2".
        String payment_mode_array[] = {"Select Payment Mode", "Cash", "Online"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, payment_mode_array);
        offline_dialog_spinner.setAdapter(adapter);

        offline_payment_recieved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field or a lone "." is ignored silently, since parseDouble would reject
                // both.
                if (!offline_dialog_edt.getText().toString().equals("") && !offline_dialog_edt.getText().toString().equals(".")) {
                    double amt = Double.parseDouble(offline_dialog_edt.getText().toString());
                    Double order_total=Double.parseDouble(arrayList.get(position).getOrder_total());
                    Double received_amount=Double.parseDouble(arrayList.get(position).getReceived_amount());
                    // Only an amount equal to the pending balance (to the paisa) counts as full
                    // settlement, and only then is a payment mode required.
                    if(Math.round(amt*100)==Math.round((order_total-received_amount)*100)){

                        // Id 0 is the "Select Payment Mode" prompt, so a full payment is blocked
                        // until Cash or Online is chosen.
                        if (offline_dialog_spinner.getSelectedItemId() == 0) {
                            Toast.makeText(context, "Please Select Payment Mode", Toast.LENGTH_SHORT).show();
                        } else {
                            // The server receives the new cumulative total: with 400 already
                            // received and 600 entered, String.valueOf sends "1000.0" with mode
                            // "1" or "2".
                            recieved_payment(arrayList.get(position).getOrder_id(), String.valueOf(received_amount+amt), String.valueOf(offline_dialog_spinner.getSelectedItemId()), position);
                        }
                    }
                    else if(amt>(order_total-received_amount)){
                        Toast.makeText(context, "You Can Not Enter Amount More Than Recieved Amount", Toast.LENGTH_SHORT).show();

                    }
                    else {
                        // A partial amount needs no payment mode and is sent with mode "3":
                        // entering 250 against 400 received sends "650.0".
                        recieved_payment(arrayList.get(position).getOrder_id(), String.valueOf(received_amount+amt), "3", position);

                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Tracks the shared list, so the count drops as soon as delete_order removes an order.
        return arrayList.size();
    }

    /**
     * Widens the shared dialog d to full width, prefills any existing note and wires its save
     * button for this order.
     */
    private void Add_note_dialog(String order_id, int position) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies d's current window attributes so only the width and height are changed when they
        // are set after show.
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        EditText edt_add_note = d.findViewById(R.id.edt_add_note);
        edt_add_note.setHint("Add Note");

        Button btn_add_note = d.findViewById(R.id.btn_add_note);
        // An existing note is loaded for editing; otherwise the field keeps the "Add Note" hint.
        if (!arrayList.get(position).getOrder_note().equals("")) {
            edt_add_note.setText(arrayList.get(position).getOrder_note());
        }
        btn_add_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected with an inline error; the trimmed text is what
                // gets saved.
                if (edt_add_note.getText().toString().trim().equals("")) {
                    edt_add_note.setError("Please Add Note.");
                } else {
                    add_note(order_id, edt_add_note.getText().toString().trim(), position);
                }
            }
        });

        d.show();
        d.getWindow().setAttributes(layoutParams);

    }

    public void add_note(String order_id, String add_note, int position) {
        // Each call gets its own queue, and the finished listener stops it once its single request
        // completes.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        // The note is escaped with Uri.encode and sent as a query parameter; the POST itself
        // carries no body.
        url = baseUrl + "add_order_note.php?order_id=" + order_id + "&note=" + Uri.encode(add_note);
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // The local model is updated and every row rebound, so this row now shows
                        // the note and the "Edit Note" label without a reload.
                        arrayList.get(position).setOrder_note(add_note);
                        notifyDataSetChanged();
                        d.dismiss();
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only reuses a holder for the same view type, so a holder bound at one
        // position is never rebound at another.
        return position;
    }


    /**
     * Looks up each child view once per holder, so bind only sets text, visibility and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView new_frag_total_amount, new_frag_order_date, new_frag_order_id, new_frag_order_note, new_frag_order_note_title, offline_recieved_amount_txt, offline_recieved_amount, offline_recievable_amount, offline_recievable_amount_txt;
        Button new_frag_add_order_note, offline_payment_received;
        ImageView new_frag_image, img_offline_download, img_offline_sms, img_offline_whatsapp, img_offline_delete;
        LinearLayout linear_offline;
        CheckBox offline_check;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            offline_recievable_amount_txt = itemView.findViewById(R.id.offline_recievable_amount_txt);
            offline_recievable_amount = itemView.findViewById(R.id.offline_recievable_amount);
            offline_recieved_amount = itemView.findViewById(R.id.offline_recieved_amount);
            offline_recieved_amount_txt = itemView.findViewById(R.id.offline_recieved_amount_txt);
            offline_payment_received = itemView.findViewById(R.id.offline_payment_received);

            img_offline_delete = itemView.findViewById(R.id.img_offline_delete);
            offline_check = itemView.findViewById(R.id.offline_check);
            new_frag_add_order_note = itemView.findViewById(R.id.new_frag_add_order_note);
            new_frag_image = itemView.findViewById(R.id.new_frag_image);
            img_offline_whatsapp = itemView.findViewById(R.id.img_offline_whatsapp);
            img_offline_sms = itemView.findViewById(R.id.img_offline_sms);
            img_offline_download = itemView.findViewById(R.id.img_offline_download);
            linear_offline = itemView.findViewById(R.id.linear_offline);
            new_frag_order_note_title = itemView.findViewById(R.id.new_frag_order_note_title);
            new_frag_total_amount = itemView.findViewById(R.id.new_frag_total_amount);
            new_frag_order_date = itemView.findViewById(R.id.new_frag_order_date);
            new_frag_order_id = itemView.findViewById(R.id.new_frag_order_id);
            new_frag_order_note = itemView.findViewById(R.id.new_frag_order_note);


        }
    }

    /**
     * An empty order id shows a toast and sends nothing; otherwise the id travels in the POST form
     * body through getParams.
     */
    public void sendOfferMessage(final String order_id) {
        if (order_id.isEmpty()) {
            Toast.makeText(context, "Something Went Wrong.Please Try Again Later", Toast.LENGTH_LONG).show();
        } else {
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(finished -> queue.stop());
            url = baseUrl + "send_offline_order_sms.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The body is parsed by hand, and the server's message is shown whether
                        // "success" is true or false.
                        JSONObject response_obj = new JSONObject(response);
                        request_status = response_obj.getBoolean("success");

                        msg = response_obj.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // This overwrites the shared err_msg, which later delete and payment
                        // failures show.
                        err_msg = e.getMessage();
                        Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    err_msg = error.getMessage();
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("order_id", order_id);
                    return map;
                }
            };
            queue.add(stringRequest);
        }
    }

    /**
     * Status and order id go in the query string; on success the order is dropped from the shared
     * list.
     */
    public void delete_order(String status, String order_id, int position) {
        url = baseUrl + "update_offline_order_status.php?order_id=" + order_id + "&status=" + status;
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        // Removing at the captured position and calling notifyDataSetChanged
                        // rebinds every row, so each listener then captures its row's new
                        // position.
                        arrayList.remove(position);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Order Deleted Succesfully", Toast.LENGTH_LONG).show();
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse failures show err_msg rather than the exception text.
                    msg = err_msg;
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * recieved_amount is the cumulative amount received so far, not the amount just entered.
     */
    public void recieved_payment(String order_id, String recieved_amount, String payment_mode, int position) {
        url = baseUrl + "add_offline_order_recieve_amount.php?order_id=" + order_id + "&received_amount=" + recieved_amount + "&payment_mode=" + payment_mode;

        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        // On success the adapter's list is left untouched, and the user is sent to
                        // ManageOrderActivity with "Offline Orders" as its source.
                        Intent intent=new Intent(context,ManageOrderActivity.class);
                        intent.putExtra("from","Offline Orders");
                        context.startActivity(intent);
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }
}
