/*
 * Shows cashback wallet entries, requested with wallet_type=2, in a list that grows in pages of 20
 * as the user scrolls. get_cash_back sends the page request and parses each JSON row into a
 * WalletInfoList added to arrayList, which the adapter displays. The loading flag ties the scroll
 * listener to the replies: only a full page of 20 sets it, and the listener clears it before
 * asking for the next page, so each end-of-list reach sends one request. A footer spinner, a
 * static view on WalletManagementActivity, is shown when a page is requested and hidden when a
 * reply comes. If nothing has loaded and a reply has no rows or fails, the layout is replaced by
 * the server's message.
 */
package u.smartlook;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class CashBackWalletInfoFragment extends Fragment {
    /**
     * Outer container whose children are all replaced by a message TextView when there is nothing
     * to list.
     */
    LinearLayout walletList;
    /**
     * Rows shared with the adapter; a new list is made only when a request with limit "0" starts.
     */
    ArrayList<WalletInfoList> arrayList;
    /**
     * Made on the first page's reply and only notified for later pages.
     */
    WalletInfoListAdapter adapter;
    ListView wallet_list;
    String url, msg, image_url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    /**
     * Offset of the last requested page: 0, 20, 40 and so on.
     */
    int limit = 0;
    /**
     * True only while the last reply held a full page and no further request is pending.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cash_back_wallet_info, container, false);
        walletList = rootView.findViewById(R.id.walletList);
        wallet_list = rootView.findViewById(R.id.wallet_list);
        // Reset on every view creation, so a recreated view starts again from the first page and
        // does not page on from the earlier view's rows: setting the scroll listener below calls
        // it at once, on the still empty list.
        limit = 0;
        loading = false;
        // The first page is requested before the scroll listener exists.
        get_cash_back(limit + "");
        wallet_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // load the next page of 20 entries once the end of the list is reached
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    // E.g. 20 rows, first visible 12 and 8 visible: 12 + 8 >= 20, so the page at
                    // limit 20 is requested; clearing loading first stops further scroll callbacks
                    // from sending duplicates before the reply.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loading = false;
                        WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.VISIBLE);
                        limit += 20;
                        get_cash_back(limit + "");

                    }
                }
            }
        });
        return rootView;
    }

    private void get_cash_back(String limit) {
        // The parameter hides the field of the same name, so this compares the text sent for this
        // request.
        if (limit.equals("0")) {
            arrayList = new ArrayList<WalletInfoList>();
        }
        url = baseUrl + "get_wallet_info.php?wallet_type=2&limit=" + limit;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Replies arriving after the fragment is detached are dropped, since
                        // getContext() then returns null.
                        if (!isAdded()) return;
                        JSONObject myobj;
                        try {
                            request_status = response.getBoolean("success");
                            // A successful reply with no rows takes the same way as a failed one
                            // below.
                            if (request_status && response.getJSONArray("result").length() > 0) {
                                JSONArray itemList = response.getJSONArray("result");
                                int i;
                                if (itemList.length() > 0) {
                                    for (i = 0; i < itemList.length(); i++) {
                                        myobj = itemList.getJSONObject(i);
                                        WalletInfoList wallet_info = new WalletInfoList();
                                        wallet_info.setWalletId(myobj.getString("wallet_id"));
                                        wallet_info.setCustomerId(myobj.getString("customer_id"));
                                        wallet_info.setCustomerSymbol(myobj.getString("customer_symbol"));
                                        wallet_info.setCustomerName(myobj.getString("customer_name"));
                                        wallet_info.setEmail(myobj.getString("email"));
                                        wallet_info.setMobileNumber(myobj.getString("mobile_no"));
                                        wallet_info.setTotalReferAmount(myobj.getString("total_refer_amount"));
                                        wallet_info.setTotalCashBackAmount(myobj.getString("total_cashback_amount"));
                                        wallet_info.setReferWalletBalance(myobj.getString("refer_wallet_balance"));
                                        wallet_info.setCashbackWalletBalance(myobj.getString("cashback_wallet_balance"));
                                        // Every row is tagged with type "2", matching the
                                        // wallet_type in the request.
                                        wallet_info.setWalletType("2");
                                        arrayList.add(wallet_info);
                                    }

                                    // A short page ends paging; e.g. 13 rows leave loading false.
                                    // Exactly 20 rows allow one more request, which may come back
                                    // empty.
                                    if (itemList.length() < 20) {
                                        loading = false;
                                    } else {
                                        loading = true;
                                    }

                                    // Later pages only refresh the existing adapter, at once; the
                                    // footer spinner stays 3 s more.
                                    if (!limit.equals("0")) {
                                        adapter.notifyDataSetChanged();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                                            }
                                        }, 3000);
                                    } else {
                                        // The first page hides the footer at once and binds a new
                                        // adapter over arrayList.
                                        WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);

                                        adapter = new WalletInfoListAdapter(getContext(), R.layout.wallet_info_list_custom_layout, arrayList);
                                        wallet_list.setAdapter(adapter);
                                    }

                                }
                            } else {
                                // A reply without "message" throws here and goes to the catch.
                                msg = response.getString("message");
                                loading = false;
                                // With no rows loaded, the whole container, list included, is
                                // replaced by the message in 30sp text, centred.
                                if (arrayList.size() == 0) {
                                    walletList.removeAllViews();
                                    TextView info = new TextView(getContext());
                                    info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    info.setTextSize(30);
                                    info.setText(msg);
                                    info.setTextColor(Color.BLACK);
                                    info.setGravity(Gravity.CENTER_VERTICAL);
                                    info.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    walletList.addView(info);
                                } else {
                                    // With rows already shown, the list stays and only the footer
                                    // is hidden after 3 s.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure stops paging, hides the footer and shows the
                            // exception text.
                            msg = e.getMessage();
                            loading = false;
                            WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {// implement error listener to handle any error of the http request
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Volley errors also stop paging; the toast shows Volley's message for the
                        // error.
                        msg = error.getMessage();
                        loading = false;
                        WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
        queue.add(jsonObjectRequest);
    }
}
