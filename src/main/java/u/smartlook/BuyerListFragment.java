/*
 * Shows the seller's buyers in a one-column RecyclerView loaded from get_buyers.php, and asks for
 * further pages when the user scrolls to the end while loading is true. Its static arrayList,
 * check_all and sms_status are shared with BuyerListAdapter. A menu action on
 * ManageCustomersActivity turns on selection mode, check_all marks every record, and the adapter's
 * checkboxes mark single ones. The broadcast dialog joins the selected contact numbers into
 * comma-separated batches and posts each through send, and only the call flagged as last hides the
 * progress bar and shows the result. onPause leaves selection mode and clears every selection.
 */
package u.smartlook;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerListFragment extends Fragment {

    RecyclerView buyer_list;
    Boolean request_status;
    String msg, image_url;
    String url;
    LinearLayout buyerlist;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();    //error message from the API configuration class
    /**
     * Static so the adapter can read and update selection flags by position. It is replaced with a
     * new empty list whenever the first page is requested.
     */
    static ArrayList<BuyerList> arrayList;
    BuyerListAdapter adapter;

    Button btn_send_broadcast_sms;
    /**
     * Static so the adapter can read its state during binding and clear it when a single row is
     * unticked.
     */
    static CheckBox check_all;

    /**
     * Offset of the last page asked for; it grows by 20 for each further page.
     */
    int limit = 0;
    /**
     * True only after a full page of 20 arrived, meaning more may exist. It is cleared before each
     * further request so repeated scroll events cannot start a second one.
     */
    boolean loading = false;
    /**
     * Broadcast selection mode flag. The adapter reads it to show or hide the row checkboxes.
     */
    static Boolean sms_status=false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyer_list, container, false);

        buyer_list = view.findViewById(R.id.buyer_list);
        buyerlist = view.findViewById(R.id.buyerlist);
        btn_send_broadcast_sms = view.findViewById(R.id.btn_send_broadcast_sms);
        check_all = view.findViewById(R.id.check_all);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),1);
        buyer_list.setLayoutManager(layoutManager);

        // A recreated view starts again from the first page, and getBuyer("0") also builds a new
        // list and adapter.
        limit = 0;
        getBuyer("0");

        buyer_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can trigger another page.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // load the next page of 20 when scrolled to the end
                    if (loading) {
                        // True once the last item is on screen. For example, with 20 items, the
                        // first visible at 12 and 8 visible, 12 + 8 >= 20, so limit goes from 0 to
                        // 20 and getBuyer("20") runs.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            loading = false;
                            ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            getBuyer(String.valueOf(limit));
                        }
                    }
                }
            }
        });


        // Registered on the activity's static button each time this view is created. The adapter
        // exists only after a first page with at least one buyer has arrived.
        ManageCustomersActivity.send_broadcast_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms_status=true;
                btn_send_broadcast_sms.setVisibility(View.VISIBLE);
                check_all.setVisibility(View.VISIBLE);
                if (adapter != null) adapter.notifyDataSetChanged();

                // Re-set on every tap of the menu action; each setOnClickListener replaces the
                // previous listener, so it never stacks.
                check_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isChecked() already reflects the toggle that caused this click, so every
                        // record gets the new state before the rows are redrawn.
                        for (int i = 0 ; i < arrayList.size() ; i++){
                            if (check_all.isChecked()){
                                arrayList.get(i).setSelected(true);
                            } else {
                                arrayList.get(i).setSelected(false);
                            }
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });

                btn_send_broadcast_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send_broadcast_sms();
                    }
                });
                // Closes ManageCustomersActivity.ffMenu once selection mode is on.
                ManageCustomersActivity.ffMenu.close(true);
            }
        });

        return view;
    }

    /**
     * userLimit is the offset sent as the query's limit; "0" also resets the list first and makes
     * the result build a new adapter instead of refreshing the existing one.
     */
    private void getBuyer(final String userLimit) {
        if (userLimit.equals("0")) {
            arrayList = new ArrayList<>();
        }
        url = baseUrl + "get_buyers.php?limit=" + userLimit;

        RequestQueue mRequestQueue = Volley.newRequestQueue(getContext());
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray result = response.getJSONArray("result");
                        if (result.length()>0){
                            for (int i = 0; i < result.length() ; i++){
                                JSONObject jsonObject = result.getJSONObject(i);
                                BuyerList buyerList = new BuyerList();
                                buyerList.setBuyerName(jsonObject.getString("buyer_name"));
                                buyerList.setBuyerSymbol(jsonObject.getString("buyer_symbol"));
                                buyerList.setTotalOrders(jsonObject.getString("total_order"));
                                buyerList.setOrderTotals(jsonObject.getString("order_total"));
                                buyerList.setContactNo(jsonObject.getString("contact_no"));
                                buyerList.setBuyerId(jsonObject.getString("buyer_id"));

                                // New records take the master box's state, so "select all" also
                                // covers pages loaded after it was ticked.
                                if (check_all.isChecked()){
                                    buyerList.setSelected(true);
                                }else {
                                    buyerList.setSelected(false);
                                }

                                arrayList.add(buyerList);

                            }
                            // A page shorter than 20 is taken as the last one and stops further
                            // loading.
                            if (result.length() < 20) {
                                loading = false;
                            } else {
                                loading = true;
                            }

                            // For later pages the records are already in the shared list; the
                            // redraw comes at once and the hiding of the progress bar waits 3000 ms.
                            if (!userLimit.equals("0")) {
                                adapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            } else {
                                // The first page creates the adapter over the shared list, and
                                // later pages only notify it.
                                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                adapter = new BuyerListAdapter(getContext(),R.layout.buyer_custom_list_layout,arrayList);
                                buyer_list.setAdapter(adapter);
                            }
                        }else {
                            // An empty page stops paging; when nothing is listed yet, the
                            // server's message replaces everything inside buyerlist.
                            loading = false;
                            ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                            if (arrayList.size() > 0) return;
                            msg = response.getString("message");
                            buyerlist.removeAllViews();

                            TextView textView = new TextView(getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(params);
                            textView.setTextSize(30);
                            textView.setText(msg);
                            textView.setTextColor(Color.BLACK);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            buyerlist.addView(textView);
                        }
                    } else {
                        // When success is false, the message is shown in place of the list only if
                        // nothing has been loaded yet. Otherwise only the progress bar is hidden,
                        // after 3000 ms.
                        msg = response.getString("message");
                        loading = false;
                        if (arrayList.size() == 0) {
                            buyerlist.removeAllViews();

                            TextView textView = new TextView(getContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(params);
                            textView.setTextSize(30);
                            textView.setText(msg);
                            textView.setTextColor(Color.BLACK);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            buyerlist.addView(textView);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or a wrong type in the reply shows the generic configured
                    // message and stops paging.
                    msg = err_msg;
                    loading = false;
                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                // Network or HTTP failures also stop paging, so a later scroll will not retry
                // until a page succeeds.
                msg = err_msg;
                loading = false;
                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        mRequestQueue.add(objectRequest);
    }

    public void send_broadcast_sms(){
        final Dialog d = new Dialog(getContext());
        d.setCanceledOnTouchOutside(false);
        // Starts from the dialog window's own attributes with the width widened to full screen.
        // These are applied only after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = d.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.setContentView(R.layout.dialog_send_broadcast_single);

        final Button btn_send_broadcast = d.findViewById(R.id.btn_send_broadcast);
        final EditText edt_send_broadcast = d.findViewById(R.id.edt_send_broadcast);

        btn_send_broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edt_send_broadcast.getText().toString().trim().equals("")){
                    // An empty or blank message only marks the field with an error, and nothing is
                    // sent.
                    edt_send_broadcast.setError("Please Add Message");
                }else {

                    ManageCustomersActivity.linear_progress_manage_customer.setVisibility(View.VISIBLE);
                    // number collects the comma-joined contacts of the current batch, and value
                    // counts rows since the last flush. With an empty arrayList the loop never
                    // runs, so nothing is sent and the dialog stays open.
                    String number = "";
                    int value = 0 ;
                    // selected numbers are sent in batches, the last batch closes the progress
                    for (int i = 0 ; i < arrayList.size() ; i++){
                        // Only selected rows with a non-blank contact number go into a batch.
                        if (arrayList.get(i).isSelected() && arrayList.get(i).getContactNo().trim().length()>0) {
                            if (number.length() == 0) {
                                number = arrayList.get(i).getContactNo();
                            } else {
                                number = number + "," + arrayList.get(i).getContactNo();
                            }
                        }
                        // value counts rows visited, selected or not, and restarts at 1 after a
                        // flush. With 600 rows, flushes happen at i = 250 (rows 0–250) and i = 499
                        // (rows 251–499), and the final call at i = 599 sends rows 500–599.
                        if (value == 250){
                            send(number,edt_send_broadcast.getText().toString().trim(),false);
                            number = "";
                            value = 0;
                        }
                        value++;
                        // The last row always sends whatever remains, even an empty string when no
                        // row in that stretch was selected, with stop set to true, then dismisses
                        // the dialog.
                        if (arrayList.size() == i+1){
                            send(number,edt_send_broadcast.getText().toString().trim(),true);
                            d.dismiss();
                        }
                    }
                }
            }
        });

        d.show();
        d.getWindow().setAttributes(lp);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends selection mode: all flags are cleared, the master box is
        // unticked and hidden, and the adapter stops showing checkboxes on its next bind.
        for (int i = 0 ; i < arrayList.size() ; i++) {
            arrayList.get(i).setSelected(false);
        }
        btn_send_broadcast_sms.setVisibility(View.GONE);
        check_all.setChecked(false);
        check_all.setVisibility(View.GONE);
        sms_status=false;
    }

    /**
     * Sends both values in the query string of a POST with no body. Uri.encode escapes characters
     * such as spaces and commas so a multi-number list stays one parameter.
     */
    public void send_sms(final String mobile , String offer){
        url = baseUrl + "send_offer_sms.php?offer_content="+ Uri.encode(offer) +"&mobile_no="+Uri.encode(mobile);

        RequestQueue mRequestQueue = Volley.newRequestQueue(getContext());
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    // "success" decides between a fixed confirmation and the server's own message.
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
                    Log.e("ubm url", "error", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                msg = err_msg;
                Log.e("ubm url", "Volleyerror", error);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        mRequestQueue.add(objectRequest);
    }

    /**
     * Posts one batch, where mobile_no may hold several comma-separated numbers. stop marks the
     * final batch, the only one whose outcome hides the progress bar and reaches the user.
     */
    public void send(final String mobile_no, final String offer_content, final boolean stop){

        RequestQueue mRequestQueue = Volley.newRequestQueue(getContext());
        mRequestQueue.addRequestFinishedListener(finished -> mRequestQueue.stop());
        url = baseUrl + "send_offer_sms.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    JSONObject obj = new JSONObject(response);
                    request_status = obj.getBoolean("success");
                    msg = obj.getString("message");
                    // Replies to earlier batches only update request_status and msg, and nothing
                    // is shown for them.
                    if (stop){
                        ManageCustomersActivity.linear_progress_manage_customer.setVisibility(View.GONE);
                        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    err_msg = e.getMessage();
                    if (stop){
                        ManageCustomersActivity.linear_progress_manage_customer.setVisibility(View.GONE);
                        Toast.makeText(getContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (stop){
                    ManageCustomersActivity.linear_progress_manage_customer.setVisibility(View.GONE);
                    Toast.makeText(getContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
                // err_msg is overwritten only after the toast above has been shown.
                err_msg = error.getMessage();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {

                // Volley sends these as form fields in the POST body.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("offer_content",offer_content);
                params.put("mobile_no", mobile_no);
                return params;
            }
        };
        mRequestQueue.add(stringRequest);
    }

}
