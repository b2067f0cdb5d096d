/*
 * Fetches one customer's wallet transactions for the wallet type and id given in the fragment
 * arguments, and lists them in a ListView under the customer's name. onCreateView inflates the
 * layout, sends a single POST request and returns the view at once. The response later fills the
 * list or, when the server reports failure, replaces the transactions area with its message. Each
 * view creation builds its own Volley queue, which is stopped after its one request finishes.
 */
package u.smartlook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawWalletTransactionsFragment extends Fragment {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String url, msg,WalletType,WalletId,CustomerName,TranType;
    Boolean request_status;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();
    ArrayList<WalletTransactionsList> arrayList;
    WalletTransactionsAdapter adapter;
    ListView deposit_transaction;
    TextView customer_name;
    LinearLayout transactions;
    String image_url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_wallet_transactions, container, false);

        // The fragment must be created with an arguments bundle holding these keys; without one
        // getArguments() returns null and this line throws.
        WalletType = getArguments().getString("wallet_type");
        WalletId = getArguments().getString("wallet_id");
        CustomerName = getArguments().getString("customer_name");
        // A fixed tran_type of "2" is sent with every query from this fragment.
        TranType="2";

        transactions=view.findViewById(R.id.transactions);
        deposit_transaction=view.findViewById(R.id.deposit_transaction);
        customer_name=view.findViewById(R.id.customer_name);

        // Filled only by the response; the adapter is attached after all rows are added, so the
        // ListView shows nothing until then.
        arrayList=new ArrayList<>();
        customer_name.setText(CustomerName);

        // The argument values are joined into the query string as they are, with no URL encoding.
        url = baseUrl +"get_wallet_transactions.php?wallet_type="+WalletType+"&wallet_id="+WalletId+"&tran_type="+TranType ;

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        // The queue serves only the request added below, so stopping it when that request finishes
        // ends its worker threads.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The views and toasts below need the fragment attached, so a late response is
                // dropped here just as in the error path.
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {

                        JSONArray result = response.getJSONArray("result");

                        // An empty result leaves the list blank with no text; a message appears
                        // only when success is false.
                        if (result.length() > 0) {

                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);

                                WalletTransactionsList col = new WalletTransactionsList();

                                col.setTransactionId(obj.getString("tran_id"));
                                col.setWalletId(obj.getString("wallet_id"));
                                col.setTransactionType(obj.getString("tran_type"));
                                col.setTransactionTypeSymbol(obj.getString("tran_type_symbol"));
                                col.setTransactionAmount(obj.getString("tran_amount"));
                                col.setAmountType(obj.getString("amount_type"));
                                col.setOrderId(obj.getString("order_id"));
                                col.setTransactionDate(obj.getString("tran_date"));

                                arrayList.add(col);
                            }

                            adapter = new WalletTransactionsAdapter(getContext(),R.layout.wallet_transaction_list_custom_layout,arrayList);
                            deposit_transaction.setAdapter(adapter);

                        }

                    } else {

                        msg = response.getString("message");

                        // Clears everything inside the transactions layout and puts the server's
                        // message there as large, vertically centered text.
                        transactions.removeAllViews();

                        TextView valueTV = new TextView(getContext());
                        valueTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        valueTV.setTextSize(30);
                        valueTV.setText(msg);
                        valueTV.setTextColor(Color.BLACK);
                        valueTV.setGravity(Gravity.CENTER_VERTICAL);
                        valueTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        transactions.addView(valueTV);

                    }

                } catch (JSONException e) {
                    // A reply missing an expected key or holding the wrong type ends here and
                    // shows the parser's message; any rows already added stay in arrayList, but no
                    // adapter is set.
                    msg = e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response can arrive after the fragment is detached, when getContext() is
                // null: it is dropped then.
                if (!isAdded()) return;
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);

        return view;
    }
}
