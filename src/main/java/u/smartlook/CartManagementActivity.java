/*
 * Shows a paged list of cart entries from the server, 20 rows per page, passing the row offset as
 * the limit query parameter. onCreate loads offset 0; the scroll listener asks for the next offset
 * when the end of the list is visible and the loading flag is set; load_data appends each page to
 * the shared arrayList that the adapter displays. The loading flag gates paging: it is set only
 * after a full page of 20 arrives, and cleared when a request starts, and on a short page, a
 * failed response or a parse error. Pull-to-refresh starts a new instance of this activity instead
 * of reloading in place.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class CartManagementActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    /**
     * Shown in the toast when a network request fails.
     */
    String err_msg = apiObject.getErrMsg();
    ArrayList<CartData> arrayList;
    CartDataAdapter adapter;
    /**
     * Inside this class the field CartData hides the CartData type wherever a bare name is used as
     * a value, so CartData.removeAllViews() acts on this layout, while type positions such as "new
     * CartData()" still mean the class.
     */
    LinearLayout linear_endless_progress_cart, CartData;
    ListView cart_data;
    ImageView redirect_home;
    String url;
    Boolean request_status;
    String msg;
    String image_url;
    private SwipeRefreshLayout swipeView;
    // to manage the pagination methods
    int limit = 0;
    /**
     * True only while another page can be requested, which means the last page was full and no
     * request is pending.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_management);

        // set back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // take instances
        linear_endless_progress_cart = findViewById(R.id.linear_endless_progress_cart);
        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home screen on top of this activity without finishing it.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });
        cart_data = findViewById(R.id.cart_data);
        CartData = findViewById(R.id.CartData);

        // swipe view instance
        swipeView = findViewById(R.id.swipe_view);
        // load cart data
        limit = 0;
        // Offset "0" makes load_data start a new list and create the adapter.
        load_data(String.valueOf(0));

        // method for ScrollViewListener
        cart_data.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // swipe view not enabled until scroll on top of list view
                int topRowVerticalPosition =
                        (cart_data == null || cart_data.getChildCount() == 0) ?
                                0 : cart_data.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only at the very top, so dragging down inside a
                // scrolled list scrolls it instead of refreshing.
                swipeView.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                if (loading) {
                    // onScroll fires many times per gesture, so loading is cleared before the
                    // request to send only one request per page. For example, with 20 rows, a
                    // first visible row of 12 and 8 visible rows, 12 + 8 >= 20 triggers the
                    // request for offset 20.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // not loading more data until data load successfully
                        loading = false;
                        // show Progress upto data loading and add recycler view item
                        linear_endless_progress_cart.setVisibility(View.VISIBLE);
                        // new data load process
                        limit += 20;
                        load_data(String.valueOf(limit));
                    }

                }
            }

        });

        // refresh view action
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay this relaunches the activity to reload from offset 0;
                // the current instance is not finished.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        Intent intent = new Intent(getApplicationContext(), CartManagementActivity.class);
                        startActivity(intent);
                    }
                }, 1000);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    // method for load cart details
    private void load_data(final String limit) {

        // The offset is compared as a string, so only the first page drops the previous rows.
        if (limit.equals("0")) {
            arrayList = new ArrayList<>();
        }

        // The offset travels in the query string, while the POST request itself has no JSON body.
        url = baseUrl + "cart_data.php?limit=" + limit;
        // A new request queue is built on every page load, and stopped once its request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(CartManagementActivity.this);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A reply without "success" throws here and goes to the catch block.
                            request_status = response.getBoolean("success");

                            if (request_status) {

                                JSONArray jsonArray = response.getJSONArray("result");

                                // getString throws on any missing key, which ends parsing of the
                                // rest of the page in the catch block; rows added before that stay
                                // in arrayList.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    CartData cart = new CartData();
                                    cart.setCustomerName(object.getString("customer_name"));
                                    cart.setEmail(object.getString("email"));
                                    cart.setPhoneNo(object.getString("phone_no"));
                                    cart.setProductName(object.getString("product_name"));
                                    cart.setProductImage(object.getString("product_image"));
                                    cart.setProduct_colour(object.getString("product_colour"));
                                    cart.setProduct_size(object.getString("product_size"));
                                    cart.setProduct_code(object.getString("product_code"));

                                    arrayList.add(cart);
                                }

                                // keep paginating only while full pages arrive
                                if (jsonArray.length() < 20) {
                                    // For example, a page of 7 rows stops paging, while a page of
                                    // exactly 20 keeps the flag set, even if the next page turns
                                    // out empty.
                                    loading = false;

                                } else {
                                    loading = true;
                                }

                                // Later pages only append to the list the adapter already holds
                                // and refresh it at once, the progress going after a 3 second
                                // delay; the first page creates and sets the adapter. A later page
                                // therefore needs the adapter from the first page to exist.
                                if (!limit.equals("0")) {

                                    adapter.notifyDataSetChanged();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            linear_endless_progress_cart.setVisibility(View.GONE);
                                        }
                                    }, 3000);

                                } else {
                                    linear_endless_progress_cart.setVisibility(View.GONE);
                                    // The adapter holds the same arrayList object, so rows that
                                    // later pages append show up after notifyDataSetChanged.
                                    adapter = new CartDataAdapter(CartManagementActivity.this, R.layout.cart_data_custom_listview, arrayList);
                                    cart_data.setAdapter(adapter);
                                }

                            } else {
                                // A reply with success false must carry a "message"; it is shown
                                // here or ends paging.
                                msg = response.getString("message");
                                loading = false;

                                // show the message in place of the list when there is no data
                                if (arrayList.size() == 0) {
                                    // Every child of the container is replaced by one centred text
                                    // view holding the server's message.
                                    CartData.removeAllViews();
                                    Context context = getApplicationContext();
                                    TextView valueTV = new TextView(context);
                                    // FILL_PARENT is the older name for MATCH_PARENT.
                                    valueTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                                    valueTV.setTextSize(30);
                                    valueTV.setText(msg);
                                    valueTV.setTextColor(Color.BLACK);
                                    valueTV.setGravity(Gravity.CENTER_VERTICAL);
                                    valueTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    CartData.addView(valueTV);
                                } else {
                                    // With rows already shown, the reply only means the data has
                                    // run out, so the list stays and the progress row is hidden
                                    // after 3 seconds.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            linear_endless_progress_cart.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }

                            }

                        } catch (JSONException e) {

                            msg = err_msg;
                            // The exception text replaces the configured error text that was set
                            // on the line before.
                            msg = e.getMessage();

                            Log.e("ubm url", " error ", e);
                            loading = false;
                            linear_endless_progress_cart.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },

 new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {

         // Network and HTTP failures show the configured error text, not Volley's message.
         msg = err_msg;
         // On a network error, paging stops until a refresh, and the progress bar shown for the
         // pending page is hidden.
         loading = false;
         linear_endless_progress_cart.setVisibility(View.GONE);
         Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
     }
 }
        );


        // Volley runs the listeners above on the main thread, which is why they can change views
        // directly.
        requestQueue.add(jsonObjectRequest);
    }

}
