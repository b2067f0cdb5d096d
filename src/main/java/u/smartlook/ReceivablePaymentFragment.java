/*
 * Shows payments of type 2 from get_payment_info.php: on view creation it posts one request that
 * fills the list and the receivable total, and the search button posts another filtered by mobile
 * number, order id or user name. Each request gets its own Volley queue, which stops itself once
 * that request finishes. Both response handlers return early when the fragment is detached, and
 * they show the configured error text in a toast on a network error or a missing JSON key. The
 * fields url, arrayList, adapter and emptyview are shared by the handlers and rewritten by each
 * search, so the screen follows the latest response handled.
 */
package u.smartlook;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivablePaymentFragment extends Fragment {

    /**
     * url holds the request address; the initial load sets it, and every search overwrites it
     * starting from the base address.
     */
    String url,image_url, msg;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    /**
     * getSymbol() without a locale uses the device's default locale, so the prefix before each
     * total can differ between devices.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    Button btn_search;
    EditText search_text;
    ListView payment_info;
    LinearLayout payment_section;
    TextView received_amount;
    /**
     * arrayList backs the adapter shown; each search swaps in a fresh list rather than clearing
     * the old one.
     */
    ArrayList<PaymentList> arrayList;
    PaymentListAdapter adapter;
    /**
     * emptyview keeps the message view added after a failed search, so the next response can find
     * and remove it.
     */
    TextView emptyview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_receivable_payment, container, false);

        // payment_section is the parent that the failure message view is added to and removed
        // from.
        payment_section = view.findViewById(R.id.payment_section);
        payment_info = view.findViewById(R.id.payment_info);

        received_amount = view.findViewById(R.id.received_amount);

        arrayList = new ArrayList<PaymentList>();
        search_text = view.findViewById(R.id.search_text);

        btn_search = view.findViewById(R.id.btn_search);

        // The query asks for payment_type 2, the same value stamped on every row built below.
        url = baseUrl+"get_payment_info.php?payment_type=2";

        // The listener stops this queue when its only request finishes, whether it succeeded,
        // failed or was cancelled.
        final RequestQueue payment_queue = Volley.newRequestQueue(getContext());
        payment_queue.addRequestFinishedListener(finished -> payment_queue.stop());
        // The POST carries no body; every parameter travels in the URL's query string.
        JsonObjectRequest payment_request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A detached fragment has no context to build toasts or adapters with, so a late
                // response is dropped.
                if (!isAdded()) return;

                try {

                    // A missing success key throws JSONException, which ends in the error toast.
                    request_status = response.getBoolean("success");

                    if (request_status){
                        JSONArray data = response.getJSONArray("result");

                        // The total is set before the row count is checked, so it shows even when
                        // result is empty.
                        received_amount.setText(currency_symbol+response.getString("total_receivable_amt"));

                        // With no rows no adapter is set, and the list stays empty.
                        if (data.length() > 0){
                            for (int i=0;i<data.length();i++){
                                JSONObject payment_object = data.getJSONObject(i);

                                final PaymentList payment_list = new PaymentList();

                                // Every key is read with getString, so one missing key in any row
                                // aborts the load; rows parsed before it sit in arrayList but are
                                // never shown, because the adapter is only set after the loop.
                                payment_list.setOrderId(payment_object.getString("order_id"));
                                payment_list.setUserName(payment_object.getString("user_name"));
                                payment_list.setUserMobile(payment_object.getString("user_mobile"));
                                payment_list.setRecievedAmount(payment_object.getString("recieved_amount"));
                                payment_list.setRecievableAmount(payment_object.getString("recievable_amount"));
                                payment_list.setProductImage(payment_object.getString("product_img_url"));
                                payment_list.setTotalProducts(payment_object.getString("total_products"));
                                payment_list.setOrder_id(payment_object.getString("OrderId"));
                                payment_list.setPaymentInfoType("2");
                                arrayList.add(payment_list);

                            }

                            adapter = new PaymentListAdapter(getContext(),R.layout.payment_list_custom_layout,arrayList);

                            payment_info.setAdapter(adapter);

                        }
                    }

                } catch (JSONException e) {
                    // Bad JSON and network errors show the same configured message.
                    msg = err_msg;
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                msg = err_msg;
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

            }
        });

        payment_queue.add(payment_request);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed text picks the filter: "9876543210" (exactly 10 digits) gives
                // &mobile_no=9876543210, "4512" (fewer digits) gives &order_id=4512, and
                // "12345678901" (11 digits) or any text with a non-digit goes to user_name.
                String searchString = search_text.getText().toString().trim();
                // Starting again from the base address keeps the filter of an earlier search out
                // of this one.
                url = baseUrl+"get_payment_info.php?payment_type=2";

                boolean isInt =  TextUtils.isDigitsOnly(searchString);

                if (searchString != null) {

                    if (isInt && searchString.length() == 10) {
                        url = url+"&mobile_no="+searchString;
                    } else if (isInt && searchString.length() < 10) {
                        url = url+"&order_id="+searchString;
                    } else {
                        // Spaces become underscores before encoding, so "ab cd" is sent as
                        // user_name=ab_cd.
                        searchString = searchString.replace(" ","_");
                        url = url+"&user_name="+Uri.encode(searchString);
                    }

                }

                // A new list per search; the previous adapter keeps its own list until it is
                // replaced below.
                arrayList = new ArrayList<PaymentList>();
                // As with the initial load, this queue stops after its single request.
                final RequestQueue receive_payment = Volley.newRequestQueue(getContext());
                receive_payment.addRequestFinishedListener(finished -> receive_payment.stop());
                JsonObjectRequest payment_request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {

                            // The message of an earlier failed search goes.
                            payment_section.removeView(emptyview);
                            // Shown again because a failed search sets the list to GONE.
                            payment_info.setVisibility(View.VISIBLE);
                            request_status = response.getBoolean("success");

                            if (request_status){
                                JSONArray data = response.getJSONArray("result");

                                received_amount.setText(currency_symbol+response.getString("total_receivable_amt"));

                                if (data.length() > 0){
                                    for (int i=0;i<data.length();i++){
                                        JSONObject payment_object = data.getJSONObject(i);

                                        PaymentList payment_list = new PaymentList();

                                        payment_list.setOrderId(payment_object.getString("order_id"));
                                        payment_list.setUserName(payment_object.getString("user_name"));
                                        payment_list.setUserMobile(payment_object.getString("user_mobile"));
                                        payment_list.setRecievedAmount(payment_object.getString("recieved_amount"));
                                        payment_list.setRecievableAmount(payment_object.getString("recievable_amount"));
                                        // Search rows set only six fields plus the type; image and
                                        // product count are not read here, unlike the initial load.
                                        payment_list.setOrder_id(payment_object.getString("OrderId"));
                                        payment_list.setPaymentInfoType("2");
                                        arrayList.add(payment_list);

                                    }

                                }
                                // A search with no matching rows shows its own empty list, not the
                                // rows of the search before.
                                adapter = new PaymentListAdapter(getContext(),R.layout.payment_list_custom_layout,arrayList);

                                payment_info.setAdapter(adapter);
                            }else {

                                // When success is false, the message key supplies the text shown
                                // in place of the list; a missing message or total key ends in the
                                // error toast instead, with the list already made visible above.
                                msg = response.getString("message");

                                received_amount.setText(currency_symbol+response.getString("total_receivable_amt"));

                                // The list is hidden, not cleared, so its old adapter stays behind
                                // the message.
                                payment_info.setVisibility(View.GONE);

                                // A new view is built on each failure; since every response first
                                // removes the one the field points to, repeated failures leave a
                                // single message on screen.
                                emptyview = new TextView(getContext());
                                emptyview.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                // The size of 30 is in scaled pixels, the unit setTextSize(float)
                                // uses.
                                emptyview.setTextSize(30);
                                emptyview.setText(msg);
                                emptyview.setTextColor(Color.BLACK);
                                emptyview.setGravity(Gravity.CENTER_VERTICAL);
                                emptyview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                                // The next search removes this message view.
                                payment_section.addView(emptyview);
                            }

                        } catch (JSONException e) {
                            msg = err_msg;
                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        msg = err_msg;
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

                    }
                });

                // Volley sends the request once it is added and delivers both callbacks on the
                // main thread.
                receive_payment.add(payment_request);
            }
        });

        // The view is returned before any response arrives; the handlers fill it in later.
        return view;
    }

}
