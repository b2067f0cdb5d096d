/*
 * Shows wallet rows fetched from the server in a list, 20 at a time. onCreateView resets the
 * paging state and asks get_wallet for offset 0; the list's scroll listener asks for the next
 * offset once the last row is on screen. get_wallet posts one request, turns each result row into
 * a WalletInfoList and appends it to arrayList, and the first page builds the adapter around that
 * list. The fields limit and loading are shared by the listener and the reply handler: only a
 * reply of 20 rows sets loading true, and the listener clears it before each further request, so
 * one page is pending at a time.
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

public class ReferEarnWalletInfoFragment extends Fragment {
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg(),msg,url,image_url;
    /**
     * When nothing has been loaded and the reply is a failure or has no rows, all children of this
     * container are removed and a single message text is put in their place.
     */
    LinearLayout walletList;

    ListView wallet_list;
    ArrayList<WalletInfoList> arrayList;
    WalletInfoListAdapter adapter;
    /**
     * Offset of the last page asked for. It grows by 20 per page, so the third request sends 40.
     */
    int limit = 0;
    /**
     * Gate for the scroll listener. It is true only while the last reply was a full page of 20
     * rows and no later page has been asked for yet.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View rootview =  inflater.inflate(R.layout.fragment_refer_earn_wallet_info, container, false);
        walletList = rootview.findViewById(R.id.walletList);
        wallet_list = rootview.findViewById(R.id.wallet_list);
        arrayList = new ArrayList<>();
        // The fragment's fields can outlive an earlier view, so paging starts again from the first
        // page.
        limit = 0;
        // A recreated view must not page on from the earlier view's rows: setting the scroll
        // listener below calls it at once, on the still empty list.
        loading = false;
        get_wallet(String.valueOf(0));
        wallet_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleItemCount + firstVisibleItem reaches totalItemCount when the last row is
                // on screen. For example, rows 14 to 19 of 20 give 14 + 6 = 20.
                if (loading && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                    // Cleared before the request, so the scroll callbacks that follow while it is
                    // pending don't ask for the same page again.
                    loading = false;
                    // The footer progress view is a static field of WalletManagementActivity. It
                    // is shown here, and the reply handlers hide it.
                    WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.VISIBLE);
                    limit += 20;
                    get_wallet(String.valueOf(limit));
                }
            }
        });


        return rootview;
    }

    private void get_wallet(final String limit) {

        // Offset 0 starts a fresh list. Any other offset appends to the list the adapter already
        // holds.
        if (limit.equals("0")) {
            arrayList = new ArrayList<WalletInfoList>();
        }

        // wallet_type is fixed at 1 and the offset goes in the query string. The POST itself
        // carries no body.
        url = baseUrl+"get_wallet_info.php?wallet_type="+1+"&limit="+limit;

        // A queue is built for each call and stopped once its single request finishes, so its
        // dispatcher threads end with it.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive after the fragment is detached are dropped, because
                // getContext would then return null.
                if (!isAdded()) return;
                try {
                    // If success is missing or not a boolean, getBoolean throws, and the catch
                    // below shows the exception text.
                    request_status = response.getBoolean("success");

                    // A successful reply with no rows takes the same way as a failed one below.
                    if(request_status && response.getJSONArray("result").length() > 0){

                        JSONArray jsonArray = response.getJSONArray("result");

                        if (jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                WalletInfoList walletInfoList = new WalletInfoList();

                                walletInfoList.setWalletId(jsonObject.getString("wallet_id"));
                                walletInfoList.setCustomerId(jsonObject.getString("customer_id"));
                                walletInfoList.setCustomerSymbol(jsonObject.getString("customer_symbol"));
                                walletInfoList.setCustomerName(jsonObject.getString("customer_name"));
                                walletInfoList.setEmail(jsonObject.getString("email"));
                                walletInfoList.setMobileNumber(jsonObject.getString("mobile_no"));
                                walletInfoList.setTotalReferAmount(jsonObject.getString("total_refer_amount"));
                                walletInfoList.setTotalCashBackAmount(jsonObject.getString("total_cashback_amount"));
                                walletInfoList.setReferWalletBalance(jsonObject.getString("refer_wallet_balance"));
                                walletInfoList.setCashbackWalletBalance(jsonObject.getString("cashback_wallet_balance"));
                                 // Every row is tagged with type 1, matching the wallet_type sent
                                 // in the request.
                                 walletInfoList.setWalletType("1");

                                arrayList.add(walletInfoList);
                            }

                            // A page shorter than 20 rows is taken as the last. For example, 7
                            // rows at offset 20 stop paging. Exactly 20 rows keep it on, so one
                            // more page, possibly empty, can be asked for.
                            if (jsonArray.length() < 20) {
                                loading = false;
                            } else {
                                loading = true;
                            }

                            // Later pages go into the list the adapter already holds, so it is
                            // notified at once. Only the first page creates and attaches the
                            // adapter. The footer progress view stays 3000 ms more.
                            if (!limit.equals("0")) {

                                adapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);

                                    }
                                }, 3000);


                            } else {

                                WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);

                                // The adapter holds arrayList itself, which is why later pages
                                // only add to that list and call notifyDataSetChanged.
                                adapter = new WalletInfoListAdapter(getContext(),R.layout.wallet_info_list_custom_layout, arrayList);
                                wallet_list.setAdapter(adapter);

                            }
                        }
                    }else{
                        // A missing message key throws here and ends in the catch below.
                        msg = response.getString("message");
                        loading = false;
                        // Only when no rows have been loaded is the list area replaced by the
                        // message. An empty page after full ones keeps the rows and just hides the
                        // footer.
                        if (arrayList.size() == 0) {

                            walletList.removeAllViews();
                            TextView txt_false = new TextView(getContext());
                            txt_false.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                            txt_false.setTextSize(30);
                            txt_false.setText(msg);
                            txt_false.setTextColor(Color.BLACK);
                            txt_false.setGravity(Gravity.CENTER_VERTICAL);
                            txt_false.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            walletList.addView(txt_false);

                        } else {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);

                                }
                            }, 3000);
                        }

                    }
                } catch (JSONException exception) {
                    // A missing or mistyped key in any row ends parsing here. Rows added before
                    // the failing one stay in arrayList.
                    msg = exception.getMessage();
                    WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                msg = error.getMessage();
                // Paging stops here, as after a failed reply; the footer progress view goes.
                WalletManagementActivity.linear_endless_progress_wallet.setVisibility(View.GONE);
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        queue.add(objectRequest);

    }

}
