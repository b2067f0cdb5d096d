/*
 * Lists offline orders for a chosen month, year and payment mode, and lets the user text a message
 * to the customers of selected rows. onCreateView fills the three spinners, defaulting to the
 * current month and year, and wires the filter button and payment spinner to getOrders. getOrders
 * requests the orders and rebuilds the static arrayList and the RecyclerNewFragAdapter over it.
 * The floating button turns on selection mode through the static sms_status flag and the
 * select-all box, and onPause turns that mode off again. send_broadcast_sms gathers selected
 * numbers in batches and hands each to send, which posts them as form fields, while send_sms puts
 * a single number in the URL.
 */
package u.smartlook;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineOrderFragment extends Fragment {
    Spinner months, years, spinner_offline_data;
    Button btnfilter;
    FloatingActionButton fab_offline_order;

    RecyclerView recycler_frag_offline_order;

    String msg;
    Boolean request_status;

    /**
     * Static, and replaced by each getOrders call before its reply arrives; the adapter, the
     * select-all box, the floating button and the SMS dialog all read whichever list it holds at
     * that moment.
     */
    static ArrayList<OrderDetails> arrayList;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String url;
    String image_url;

    Boolean validate = true;
    Button btn_send_broadcast_sms_offline;

    /**
     * Static selection-mode flag: the floating button sets it before redrawing the rows, and
     * onPause clears it.
     */
    static boolean sms_status = false;
    static CheckBox offline_select_all;
    TextView txt_false_offline;
    String err_msg = apiObject.getErrMsg();

    String currency_symbol = Currency.getInstance("INR").getSymbol();
    String whatsappLink = "";

    RecyclerNewFragAdapter adapter;
    private SwipeRefreshLayout swipeView;

    /**
     * Built with the add-note layout in onCreateView; send_broadcast_sms declares its own local
     * dialog under the same name.
     */
    Dialog d;
    TextView label_note_final;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offline_order, container, false);

        months = view.findViewById(R.id.months);
        years = view.findViewById(R.id.years);
        btnfilter = view.findViewById(R.id.btnfilter);
        fab_offline_order = view.findViewById(R.id.fab_offline_order);

        btn_send_broadcast_sms_offline = view.findViewById(R.id.btn_send_broadcast_sms_offline);


        recycler_frag_offline_order = view.findViewById(R.id.recycler_frag_offline_order);

        offline_select_all = view.findViewById(R.id.offline_select_all);

        txt_false_offline = view.findViewById(R.id.txt_false_offline);


        spinner_offline_data = view.findViewById(R.id.spinner_offline_data);

        // With an ArrayAdapter the item id equals the position, so All is 0 and Cash, Online and
        // Credit are 1, 2 and 3; those ids are what the listeners below send as payment_mode.
        String[] paymentSource = {"All", "Cash", "Online", "Credit"};
        ArrayAdapter<String> source = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, paymentSource);
        spinner_offline_data.setAdapter(source);

        recycler_frag_offline_order.setLayoutManager(new GridLayoutManager(getContext(), 1));


        d = new Dialog(getContext());
        d.setContentView(R.layout.dialog_add_note);

        String[] monthList = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};


        // Calendar.MONTH is zero-based, hence the +1: in March it gives 2, so month becomes 3.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        ArrayAdapter monthAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, monthList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(monthAdapter);


        // Single-digit months need a leading zero to match an entry: 3 becomes "03", found at
        // position 2, while 11 is used as is and found at position 10.
        if (String.valueOf(month).length() == 2) {
            int spinnerPosition = monthAdapter.getPosition(String.valueOf(month));
            months.setSelection(spinnerPosition);
        } else {
            int spinnerPosition = monthAdapter.getPosition("0" + String.valueOf(month));
            months.setSelection(spinnerPosition);
        }


        List<String> yearList = new ArrayList<String>();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Builds the list from 2005 up to the current year, as plain digits in every locale.
        for (double i = 2005; i <= year; i++) {
            yearList.add(String.valueOf((int) i));
        }

        ArrayAdapter yearAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        years.setAdapter(yearAdapter);
        // The entries are written as String.valueOf(year) is, so the current year is found.
        int spinnerPosition = yearAdapter.getPosition(String.valueOf(year));
        years.setSelection(spinnerPosition);

        try {
            btnfilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 (All) sends an empty payment_mode; any other choice sends its
                    // position as a digit string, for example Credit sends "3".
                    if (spinner_offline_data.getSelectedItemId() == 0) {
                            getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), "");
                    } else {
                        getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(spinner_offline_data.getSelectedItemId()));
                    }
                }
            });

        } catch (Exception e) {

        }

        // Spinners report a selection when their adapter is set, so this fires on first layout and
        // loads the initial list, for the month and year the spinners show (the current ones at
        // first).
        spinner_offline_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinner_offline_data.getSelectedItemId() == 0) {
                    getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), "");
                } else {
                    getOrders(months.getSelectedItem().toString(), years.getSelectedItem().toString(), String.valueOf(spinner_offline_data.getSelectedItemId()));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btn_send_broadcast_sms_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_broadcast_sms();
            }
        });

        fab_offline_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode is entered only when the last fetch returned rows, in which case
                // getOrders has also set the adapter; the redraw then shows the rows with
                // sms_status already true.
                if (arrayList.size() > 0) {
                    sms_status = true;
                    offline_select_all.setVisibility(View.VISIBLE);
                    btn_send_broadcast_sms_offline.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "Sorry, Data Not Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        offline_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the box's new checked state onto every row of the current list, then
                // redraws; rows fetched later take the same state in getOrders.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (offline_select_all.isChecked()) {
                        arrayList.get(i).setSelect(true);
                    } else {
                        arrayList.get(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });


        return view;
    }

    public void getOrders(String month, String year, String payment_mode) {

        // The filters go in the query string of a POST with no body; month and year are the
        // spinner strings, such as 03 and the four-digit year, and payment_mode is empty for All.
        url = baseUrl + "get_offline_orders.php?month=" + month + "&year=" + year + "&payment_mode=" + payment_mode;
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // Each call makes its own queue and stops it once its request finishes, so the queue's
        // dispatcher threads end with that request.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // The list is replaced before the request is sent, so until the reply arrives the
        // select-all box and floating button see an empty list; a reply that comes after the
        // fragment is detached is dropped by the isAdded checks.
        arrayList = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {

                    request_status = response.getBoolean("success");

                    // An empty successful result takes the no-rows path below, as a failure does.
                    if (request_status && response.getJSONArray("result").length() > 0) {


                        JSONArray jsonArray = response.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            try {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    OrderDetails orderDetails = new OrderDetails();

                                    orderDetails.setCustomer_id(object.getString("customer_id"));
                                    orderDetails.setEncode_customer_id(object.getString("encode_customer_id"));
                                    orderDetails.setEncode_id(object.getString("encode_id"));
                                    orderDetails.setMobile_number(object.getString("mobile_number"));
                                    orderDetails.setOrder_date(object.getString("order_date"));
                                    orderDetails.setOrder_id(object.getString("order_id"));
                                    orderDetails.setOrder_note(object.getString("order_note"));
                                    orderDetails.setOrder_status(object.getString("order_status"));
                                    orderDetails.setOrder_total(object.getString("order_total"));
                                    orderDetails.setOrderId(object.getString("OrderId"));
                                    orderDetails.setProduct_image(object.getString("product_image"));
                                    orderDetails.setWaybill_link(object.getString("waybill_link"));
                                    orderDetails.setReceived_amount(object.getString("received_amount"));
                                    orderDetails.setPayment_method(object.getString("payment_method"));


                                    // New rows follow the select-all box, so while it is checked
                                    // every refreshed row starts out selected.
                                    if (offline_select_all.isChecked()) {
                                        orderDetails.setSelect(true);
                                    } else {
                                        orderDetails.setSelect(false);
                                    }

                                    // Clears any earlier no-data message once rows are being
                                    // parsed.
                                    txt_false_offline.setText("");

                                    arrayList.add(orderDetails);
                                }
                                adapter = new RecyclerNewFragAdapter(getContext(), arrayList, "offline");
                                recycler_frag_offline_order.setAdapter(adapter);
                            } catch (Exception e) {

                            }
                        }

                    } else {
                        msg = response.getString("message");

                        txt_false_offline.setText(msg);

                        // Sets an adapter over the new, empty list so that earlier rows are
                        // cleared when the server reports failure or no rows.
                        adapter = new RecyclerNewFragAdapter(getContext(), arrayList, "offline");
                        recycler_frag_offline_order.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // A malformed reply, or a failure reply without a message key, shows the
                    // shared generic text from APIConfiguration.
                    msg = err_msg;
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends selection mode: every row is unselected, the box is unchecked
        // and hidden, and the send button is hidden.
        for (int i = 0; i < arrayList.size(); i++) {
            arrayList.get(i).setSelect(false);
        }
        btn_send_broadcast_sms_offline.setVisibility(View.GONE);
        offline_select_all.setChecked(false);
        offline_select_all.setVisibility(View.GONE);
        sms_status = false;
    }


    public void send_broadcast_sms() {

        // This local d is separate from the field d. The width and height set in lp are applied
        // only after show(), at the end of this method.
        Dialog d = new Dialog(getContext());
        d.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        d.setContentView(R.layout.dialog_send_broadcast_single);


        Button button = d.findViewById(R.id.btn_send_broadcast);
        EditText edt_send_broadcast = d.findViewById(R.id.edt_send_broadcast);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A blank message only marks the field with an error; the dialog stays open and
                // nothing is sent.
                if (edt_send_broadcast.getText().toString().trim().equals("")) {
                    edt_send_broadcast.setError("Please Add Message");
                } else {


                    // Selected numbers are sent in batches
                    String number = "";
                    // k counts rows scanned since the last batch and j counts all rows scanned,
                    // selected or not. With 600 rows, batches go out at i=250 (rows 0–250) and
                    // i=500 (rows 251–500), and the final one at i=599 (rows 501–599). With an
                    // empty list the loop never runs, so nothing is sent and the dialog stays
                    // open.
                    int k = 0;
                    int j = 0;
                    for (int i = 0; i < arrayList.size(); i++) {

                        if (arrayList.get(i).isSelect()) {
                            if (number.equals("")) {
                                number = arrayList.get(i).getMobile_number();
                            } else {
                                number = number + "," + arrayList.get(i).getMobile_number();
                            }
                        }
                        if (k == 250) {
                            k = 0;
                            send(number, edt_send_broadcast.getText().toString().trim(), false);
                            number = "";
                        }
                        k++;
                        j++;
                        // Only the last row triggers the final batch, flagged true, which may
                        // carry an empty number string when no selected row came after the
                        // previous batch.
                        if (arrayList.size() == j) {
                            send(number, edt_send_broadcast.getText().toString().trim(), true);
                            d.dismiss();
                        }
                    }
                }
            }
        });


        d.show();
        d.getWindow().setAttributes(lp);

    }

    public void send_sms(String customerMobile, String sms_content) {
        // The message is encoded with Uri.encode so it survives the query string (a space becomes
        // %20), and the POST carries no body.
        url = baseUrl + "send_offer_sms.php?mobile_no=" + customerMobile + "&offer_content=" + Uri.encode(sms_content);

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        // Logs the full URL, message included, at error level under the tag ubm url.
        Log.e("ubm url", url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        Toast.makeText(getContext(), "SMS Sended Successfully", Toast.LENGTH_SHORT).show();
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
                if (!isAdded()) return;
                msg = err_msg;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);

    }


    /**
     * Posts a batch. The flag b marks the last batch, and only that one hides the order screen's
     * progress bar and shows a toast.
     */
    public void send(String customer_numbers, String sms_content, boolean b) {

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // Unlike send_sms, the message and comma-joined numbers go as form fields from getParams,
        // so nothing is added to the URL here.
        url = baseUrl + "send_offer_sms.php";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            // This is a StringRequest, so the reply is parsed by hand; a body that
                            // is not JSON, or one missing success or message, lands in the catch.
                            JSONObject object = new JSONObject(response);
                            request_status = object.getBoolean("success");

                            msg = object.getString("message");

                            if (b) {
                                // The progress view is a static field on ManageOrderActivity and
                                // is reached without an instance of that activity.
                                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);

                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Kept apart from the shared err_msg, which later generic error toasts
                            // still show.
                            msg = e.getMessage();

                            if (b) {
                                ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // The shared generic text, left as it is for later error toasts.
                        msg = err_msg;
                        if (b) {
                            ManageOrderActivity.linear_endless_progress_manage_order.setVisibility(View.GONE);
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body; the values come from this call's
                // arguments, so each batch sends its own numbers.
                Map<String, String> params = new HashMap<>();
                params.put("offer_content", sms_content);
                params.put("mobile_no", customer_numbers);
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

}
