/*
 * Shows the transactions of type 1 for one wallet, under the name of the customer who owns it. The
 * wallet type, wallet id and customer name come from the fragment's arguments when the view is
 * created. One POST then fetches the rows. On success they fill a ListView through a
 * WalletTransactionsAdapter. When the server reports failure, the whole transactions area is
 * replaced by a large centred text with the server's message.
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

public class DepositWalletTransactionsFragment extends Fragment {
    ListView deposit_transaction;
    WalletTransactionsAdapter adapter;
    TextView customer_name;
    ArrayList<WalletTransactionsList> arrayList;
    APIConfiguration apiObject = new APIConfiguration();
    String url;
    String msg;
    String image_url;
    String WalletType;
    String WalletId;
    String CustomerName;
    String TranType;
    Boolean validate = true;
    Boolean request_status;
    String err_msg = apiObject.getErrMsg();
    String baseUrl = apiObject.getBaseurl();
    LinearLayout transactions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_deposit_wallet_transactions, container, false);
        // The arguments bundle must be set before the fragment is shown. getArguments() returning
        // null would throw here.
        WalletType = getArguments().getString("wallet_type");
        WalletId = getArguments().getString("wallet_id");
        CustomerName = getArguments().getString("customer_name");
        // Fixed to "1", so this fragment only ever asks for one transaction type.
        TranType = "1";
        transactions = view.findViewById(R.id.transactions);
        deposit_transaction = view.findViewById(R.id.deposit_transaction);
        customer_name =view.findViewById(R.id.customer_name);
        arrayList = new ArrayList<>();
        customer_name.setText(CustomerName);

        // For wallet type "2" and id "15", the URL ends in
        // get_wallet_transactions.php?wallet_type=2&wallet_id=15&tran_type=1.
        url = baseUrl+"get_wallet_transactions.php"+"?wallet_type="+WalletType+"&wallet_id="+WalletId+"&tran_type="+TranType;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips the callback if the fragment is no longer attached, because getContext
                // would then be null.
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if(request_status){
                        JSONArray result = response.getJSONArray("result");
                        // An empty successful result sets no adapter and shows no message, so the
                        // list simply stays empty.
                        if(result.length()>0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                WalletTransactionsList walletTransactionsList = new WalletTransactionsList();
                                walletTransactionsList.setTransactionId(object.getString("tran_id"));
                                walletTransactionsList.setWalletId(object.getString("wallet_id"));
                                walletTransactionsList.setTransactionType(object.getString("tran_type"));
                                walletTransactionsList.setTransactionTypeSymbol(object.getString("tran_type_symbol"));
                                walletTransactionsList.setTransactionAmount(object.getString("tran_amount"));
                                walletTransactionsList.setAmountType(object.getString("amount_type"));
                                walletTransactionsList.setOrderId(object.getString("order_id"));
                                walletTransactionsList.setTransactionDate(object.getString("tran_date"));
                                arrayList.add(walletTransactionsList);

                            }
                            // The adapter is created once with the fully filled list.
                            adapter = new WalletTransactionsAdapter(getContext(), R.layout.wallet_transaction_list_custom_layout,arrayList);
                            deposit_transaction.setAdapter(adapter);
                        }
                    }
                    else{
                        msg = response.getString("message");
                        // Every child of the transactions layout is removed, so the message takes
                        // the whole area in place of the list.
                        transactions.removeAllViews();

                        TextView textView = new TextView(getContext());
                        // The text view fills the cleared layout in both directions.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        ));
                        textView.setTextSize(30);
                        textView.setText(msg);
                        textView.setTextColor(Color.BLACK);
                        // Vertical centring comes from gravity and horizontal centring from the
                        // text alignment, so the message sits in the middle of the area.
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        transactions.addView(textView);
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the parser's own message as a long toast.
                    msg = e.getMessage();
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Network errors show the message carried by the Volley error itself, not err_msg.
                msg = error.getMessage();
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

            }
        });
        queue.add(sr);
        return view;
    }
}
