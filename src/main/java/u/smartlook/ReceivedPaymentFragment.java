/*
 * Shows payments of type 1 from get_payment_info.php: creating the view posts one request that
 * fills the list and the received total, and the search button posts another filtered by mobile
 * number, order id or user name. Every request runs on its own Volley queue, which stops once that
 * request finishes. Both handlers drop responses that arrive after the fragment is detached, and
 * they show the configured error text in a toast when the network fails or a JSON key is missing.
 * The handlers share url, arrayList, adapter and emptyview, and each search rewrites them, so the
 * screen matches the last response handled.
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

public class ReceivedPaymentFragment extends Fragment {

    /**
     * Each search rebuilds url from the base address before adding its filter.
     */
    String url,image_url, msg;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    /**
     * With no locale given, getSymbol() follows the device's default locale, so the prefix can
     * change from device to device.
     */
    String currency_symbol = Currency.getInstance("INR").getSymbol();
    Button btn_search;
    EditText search_text;
    ListView payment_info;
    LinearLayout payment_section;
    TextView received_amount;
    /**
     * The adapter's rows; a search replaces the list object instead of emptying it.
     */
    ArrayList<PaymentList> arrayList;
    PaymentListAdapter adapter;
    /**
     * Holds the failure message view, so that the following response can take it out of
     * payment_section.
     */
    TextView emptyview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_received_payment, container, false);

        payment_section = view.findViewById(R.id.payment_section);
        payment_info = view.findViewById(R.id.payment_info);

        received_amount = view.findViewById(R.id.received_amount);

        arrayList = new ArrayList<PaymentList>();
        search_text = view.findViewById(R.id.search_text);

        btn_search = view.findViewById(R.id.btn_search);

        // payment_type 1 here matches the type "1" given to every row below.
        url = baseUrl+"get_payment_info.php?payment_type=1";

        final RequestQueue payment_queue = Volley.newRequestQueue(getContext());
        // Stopping the queue in its finished listener ends it after the one request, on success,
        // error or cancel alike.
        payment_queue.addRequestFinishedListener(finished -> payment_queue.stop());
        // No body is sent; the parameters sit in the URL.
        JsonObjectRequest payment_request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Once detached the fragment has no context for toasts or adapters, so the
                // response is ignored.
                if (!isAdded()) return;

                try {

                    request_status = response.getBoolean("success");

                    if (request_status){
                        JSONArray data = response.getJSONArray("result");

                        // total_received_amt is shown before rows are counted, so an empty result
                        // still updates the total.
                        received_amount.setText(currency_symbol+response.getString("total_received_amt"));

                        // An empty result sets no adapter, leaving the list empty.
                        if (data.length() > 0){
                            for (int i=0;i<data.length();i++){
                                JSONObject payment_object = data.getJSONObject(i);

                                 PaymentList payment_list = new PaymentList();

                                // A missing key in any row throws from getString and stops the
                                // whole load; rows already added to arrayList are never shown,
                                // since the adapter is set only after the loop.
                                payment_list.setOrderId(payment_object.getString("order_id"));
                                payment_list.setUserName(payment_object.getString("user_name"));
                                payment_list.setUserMobile(payment_object.getString("user_mobile"));
                                payment_list.setRecievedAmount(payment_object.getString("recieved_amount"));
                                payment_list.setRecievableAmount(payment_object.getString("recievable_amount"));
                                payment_list.setProductImage(payment_object.getString("product_img_url"));
                                payment_list.setTotalProducts(payment_object.getString("total_products"));
                                payment_list.setOrder_id(payment_object.getString("OrderId"));
                                payment_list.setPaymentInfoType("1");
                                arrayList.add(payment_list);

                            }

                            adapter = new PaymentListAdapter(getContext(),R.layout.payment_list_custom_layout,arrayList);

                            payment_info.setAdapter(adapter);

                        }
                    }

                } catch (JSONException e) {
                    // Parsing errors and network errors share one configured message.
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

                // Trimmed text chooses the filter: "9876543210" has 10 digits and searches
                // &mobile_no, "4512" has fewer and searches &order_id, and "12345678901" or any
                // text with a non-digit searches user_name.
                String searchString = search_text.getText().toString().trim();
                // Resetting to the base address stops an earlier search's parameter from carrying
                // over.
                url = baseUrl+"get_payment_info.php?payment_type=1";

                boolean isInt =  TextUtils.isDigitsOnly(searchString);

                if (searchString != null) {

                    if (isInt && searchString.length() == 10) {
                        url = url+"&mobile_no="+searchString;
                    } else if (isInt && searchString.length() < 10) {
                        url = url+"&order_id="+searchString;
                    } else {
                        // "ab cd" becomes "ab_cd" before Uri.encode, which leaves underscores
                        // unescaped.
                        searchString = searchString.replace(" ","_");
                        url = url+"&user_name="+Uri.encode(searchString);
                    }

                }

                // Each search starts a new list; the old adapter holds the old list until it is
                // replaced.
                arrayList = new ArrayList<PaymentList>();
                // Like the initial load, the queue stops itself after this request.
                final RequestQueue receive_payment = Volley.newRequestQueue(getContext());
                receive_payment.addRequestFinishedListener(finished -> receive_payment.stop());
                JsonObjectRequest payment_request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {

                            // The message of an earlier failed search goes.
                            payment_section.removeView(emptyview);
                            // Made visible again because a failed search sets the list to GONE.
                            payment_info.setVisibility(View.VISIBLE);
                            request_status = response.getBoolean("success");

                            if (request_status){
                                JSONArray data = response.getJSONArray("result");

                                received_amount.setText(currency_symbol+response.getString("total_received_amt"));

                                if (data.length() > 0){
                                    for (int i=0;i<data.length();i++){
                                        JSONObject payment_object = data.getJSONObject(i);

                                         PaymentList payment_list = new PaymentList();

                                        payment_list.setOrderId(payment_object.getString("order_id"));
                                        payment_list.setUserName(payment_object.getString("user_name"));
                                        payment_list.setUserMobile(payment_object.getString("user_mobile"));
                                        payment_list.setRecievedAmount(payment_object.getString("recieved_amount"));
                                        payment_list.setRecievableAmount(payment_object.getString("recievable_amount"));
                                        // Search rows here read the image and product count but
                                        // not OrderId, so setOrder_id is not called for them.
                                        payment_list.setPaymentInfoType("1");
                                        payment_list.setProductImage(payment_object.getString("product_img_url"));
                                        payment_list.setTotalProducts(payment_object.getString("total_products"));
                                        arrayList.add(payment_list);

                                    }

                                }
                                // A search with no matching rows shows its own empty list, not the
                                // rows of the search before.
                                adapter = new PaymentListAdapter(getContext(),R.layout.payment_list_custom_layout,arrayList);

                                payment_info.setAdapter(adapter);
                            }else {

                                // With success false, the message key gives the text shown instead
                                // of the list; if it or the total is missing, the error toast
                                // shows, and the list has already been made visible above.
                                msg = response.getString("message");

                                received_amount.setText(currency_symbol+response.getString("total_received_amt"));

                                // Hiding the list leaves its previous adapter in place under the
                                // message.
                                payment_info.setVisibility(View.GONE);

                                // Every failure builds a new view, but each response first removes
                                // the one emptyview points to, so only one message stays on
                                // screen.
                                emptyview = new TextView(getContext());
                                emptyview.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                // setTextSize(float) takes scaled pixels, so this is 30sp.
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

                // Adding the request sends it; Volley calls the listeners back on the main thread.
                receive_payment.add(payment_request);
            }
        });

        // The view is returned before either request answers; the callbacks fill it later.
        return view;
    }

}
