/*
 * Shows contacts in a ListView that fills 20 at a time from the server as the user scrolls.
 * onCreateView resets the offset and fetches the first page, and the scroll listener asks for each
 * next page once the last row is visible and the loading flag allows it. getContact appends parsed
 * rows to the shared arrayList and sets loading from the page size. It then either builds the
 * adapter (first page) or refreshes it after a delay (later pages). When nothing can be listed,
 * the contactList container is replaced by a centered message, and the progress bar is a static
 * view held by ManageCustomersActivity.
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

public class ContactListFragment extends Fragment {

    LinearLayout contactList, buyerlist;

    ContactListAdapter adapter;

    ListView contact_list, buyer_list;

    String url, msg;
    Boolean request_status;
    ArrayList<ContactList> arrayList;

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl(), image_url;
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    /**
     * Offset of the next page, grown by 20 per scroll-triggered request, so successive requests
     * send 0, 20, 40 and so on.
     */
    int limit = 0;
    /**
     * True only when the last page came back full and no request is pending; the scroll listener
     * clears it before asking again, so the list end staying on screen doesn't fire a second
     * request.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View viewRoot = inflater.inflate(R.layout.fragment_contact_list, container, false);

        contact_list = viewRoot.findViewById(R.id.contact_list);
        contactList = viewRoot.findViewById(R.id.contactList);

        // Restarts paging from the top each time the view is created, since the fragment's fields
        // outlive its view; setting the scroll listener below calls it at once, on the still empty
        // list, so it must not page on from the earlier view's rows.
        limit = 0;
        loading = false;
        getContact("0");

        contact_list.setOnScrollListener(new AbsListView.OnScrollListener(){
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

                // firstVisibleItem + visibleItemCount reaching totalItemCount means the last row
                // is on screen, e.g. rows 15 to 19 visible out of 20 gives 15 + 5 >= 20.
                if(loading == true && (firstVisibleItem + visibleItemCount >= totalItemCount)){

                    loading = false;
                    // End of the list reached: load the next page of 20 contacts
                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.VISIBLE);
                    limit += 20;
                    getContact(String.valueOf(limit));
                }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }
    });

        return viewRoot;
    }

    private void getContact(final String limit) {

        // A first-page request starts a fresh list and drops contacts from any earlier load; later
        // pages append to the same list the adapter already wraps.
        if (limit.equals("0")) {
            arrayList = new ArrayList<>();
        }

        // The offset travels as a query parameter while the POST itself carries no body.
        url = baseUrl + "get_contacts.php?limit=" + limit;
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(finished -> queue.stop());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        if (!isAdded()) return;

                        try {

                            request_status = result.getBoolean("success");

                            if (request_status) {

                                JSONArray transactionArray = result.getJSONArray("result");

                                if (transactionArray.length() > 0) {

                                    for (int i = 0; i < transactionArray.length(); i++) {

                                        JSONObject transactionObject = transactionArray.getJSONObject(i);

                                        ContactList contact = new ContactList();
                                        contact.setContactID(transactionObject.getString("contact_id"));
                                        contact.setContactName(transactionObject.getString("contact_name"));
                                        contact.setContactNo(transactionObject.getString("contact_no"));
                                        contact.setContactSymbol(transactionObject.getString("contact_symbol"));

                                        arrayList.add(contact);

                                    }

                                    // A short page marks the end: a page of 20 rows keeps paging
                                    // on, a page of 7 stops it.
                                    if (transactionArray.length() < 20) {
                                        loading = false;
                                    } else {
                                        loading = true;
                                    }

                                    // Later pages reuse the adapter built for page 0, which shares
                                    // arrayList, so a notify at once is enough to show the appended
                                    // rows; hiding the progress bar waits 3000 ms.
                                    if (!limit.equals("0")) {

                                        adapter.notifyDataSetChanged();
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                            }
                                        }, 3000);

                                    } else {
                                        ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                        // The adapter wraps arrayList itself, which is why later
                                        // pages only need notifyDataSetChanged.
                                        adapter = new ContactListAdapter(getContext(), R.layout.contacts_list_custom_layout, arrayList);
                                        contact_list.setAdapter(adapter);
                                    }


                                } else {

                                    // An empty result array means no more rows, so paging stops
                                    // and, when nothing is listed yet, every child of contactList
                                    // is replaced by the server's message.
                                    loading = false;

                                    ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                    if (arrayList.size() > 0) return;

                                    msg = result.getString("message");

                                    contactList.removeAllViews();
                                    TextView textView = new TextView(getContext());

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT
                                    );
                                    textView.setLayoutParams(layoutParams);
                                    textView.setTextSize(30);
                                    textView.setText(msg);
                                    textView.setTextColor(Color.BLACK);
                                    textView.setGravity(Gravity.CENTER_VERTICAL);
                                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    contactList.addView(textView);
                                }

                            } else {

                                msg = result.getString("message");

                                loading = false;

                                // With rows already listed, the list stays and only the progress
                                // bar is hidden after the same 3000 ms delay; with none, the
                                // message takes the container's place.
                                if (arrayList.size() == 0) {

                                    contactList.removeAllViews();
                                    TextView textView = new TextView(getContext());

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT
                                    );
                                    textView.setLayoutParams(layoutParams);
                                    textView.setTextSize(30);
                                    textView.setText(msg);
                                    textView.setTextColor(Color.BLACK);
                                    textView.setGravity(Gravity.CENTER_VERTICAL);
                                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    contactList.addView(textView);

                                } else {

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);
                                        }
                                    }, 3000);

                                }

                            }

                        } catch (JSONException e) {

                            // A malformed response also stops paging until the view is created
                            // again.
                            loading = false;
                            ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);

                            msg = e.getMessage();

                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                msg = error.getMessage();

                // Clearing the flag keeps the scroll listener from asking for the failed page
                // again.
                loading = false;
                ManageCustomersActivity.linear_endless_progress_contact_customer.setVisibility(View.GONE);

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        queue.add(request);

    }



}
