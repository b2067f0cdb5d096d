/*
 * Shows wishlist entries fetched from the server in a single-column RecyclerView, loading them in
 * pages of 20. onCreate requests the first page at offset 0. A scroll listener requests the next
 * offset when the user scrolls down to the end of the list, and load_data appends each page's rows
 * to the shared arrayList that the adapter displays. The loading flag links the two: a response
 * sets it true only when a full page came back, and the listener clears it before each request so
 * the same page is not asked for twice. A swipe to refresh opens a fresh copy of this activity.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

public class WishlistManagementActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl=apiObject.getBaseurl();
    String url,msg;
    Boolean request_status;
    Boolean validate = true;
    String err_msg=apiObject.getErrMsg();
    LinearLayout WishListData;
    RecyclerView wish_lilst_data;
    WishListDataAdapter adapter;
    ArrayList<WishListData> arrayList;
    LinearLayout linear_endless_progress;
    /**
     * Offset of the most recently requested page; it grows by 20 for each page the scroll listener
     * asks for.
     */
    int limit=0;
    /**
     * True only while a further page may exist and no page request is in flight; it starts false
     * and is set by load_data's response.
     */
    boolean loading=false;
    ImageView redirect_home;
    String image_url;
    private SwipeRefreshLayout swipeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linear_endless_progress=findViewById(R.id.linear_endless_progress);
        redirect_home=findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });
        swipeView = findViewById(R.id.swipe_view);

        wish_lilst_data=findViewById(R.id.wish_lilst_data);
        WishListData=findViewById(R.id.WishListData);

        // A span count of 1 lays items out as a plain vertical list, and the manager also supplies
        // the positions used by the end-of-list check below.
        final GridLayoutManager layoutManager = new GridLayoutManager(this,1);
        wish_lilst_data.setLayoutManager(layoutManager);

        // Offset "0" makes load_data reset arrayList and build the adapter, so the first page has
        // to go through it.
        limit=0;
        load_data("0");

        // Load the next page of 20 items once the end of the list is reached
        wish_lilst_data.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list; upward movement is ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem=layoutManager.findFirstVisibleItemPosition();

                    if(loading)
                    {
                        // True once the last item is on screen: with 20 items loaded, the first
                        // visible at position 15 and 5 visible, 15 + 5 = 20 reaches the total.
                        if((visibleItemCount +firstVisibleItem)>=totalItemCount)
                        {
                            // Cleared before the request so further scroll events don't ask for
                            // the same page again until the response sets it.
                            loading=false;
                            linear_endless_progress.setVisibility(View.VISIBLE);
                            // After the first page this takes limit from 0 to 20, so the request
                            // asks for offset 20.
                            limit=limit+20;
                            load_data(String.valueOf(limit));
                        }
                    }
                }
            }
        });

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second pause, shows the refresh spinner and opens a new instance of
                // this activity, which loads the list from offset 0 again.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        Intent intent=new Intent(getApplicationContext(),WishlistManagementActivity.class);
                        startActivity(intent);
                    }
                }, 1000);
            }
        });

    }

    /**
     * Requests one page starting at the given offset and adds its rows to arrayList. The parameter
     * hides the limit field, so the checks below use the string passed in. Offset "0" starts a new
     * list and creates the adapter; any other offset appends to the existing list and only
     * notifies the adapter.
     */
    private void load_data(String limit) {

        if(limit.equals("0")){
            arrayList=new ArrayList<>();
        }

        // The offset is sent as the limit query parameter; the POST carries no JSON body.
        url=baseUrl+"wishlist_data.php?limit="+limit;

        RequestQueue requestQueue = Volley.newRequestQueue(WishlistManagementActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if(request_status)
                    {
                        JSONArray result = response.getJSONArray("result");
                        for(int i=0;i<result.length();i++)
                        {
                            JSONObject obj=result.getJSONObject(i);

                            WishListData app_data=new WishListData();

                            app_data.setCustomerName(obj.getString("customer_name"));
                            app_data.setEmail(obj.getString("email"));
                            app_data.setPhoneNo(obj.getString("phone_no"));
                            app_data.setProductName(obj.getString("product_name"));
                            app_data.setProductImage(obj.getString("product_image"));
                            app_data.setProduct_code(obj.getString("product_code"));

                            // Rows from every page go into the same list the adapter holds, so
                            // later pages appear after earlier ones.
                            arrayList.add(app_data);
                        }

                        // A page shorter than 20 is taken as the last one, so scrolling stops
                        // asking for more; a full page of exactly 20 leaves paging open even if
                        // nothing follows.
                        if(result.length()<20)
                        {
                            loading=false;
                        }else{
                            loading=true;
                        }

                        if(!limit.equals("0"))
                        {
                            // Later pages hide the footer progress and refresh the adapter after a
                            // three-second delay rather than at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linear_endless_progress.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            }, 3000);
                        }else{
                            linear_endless_progress.setVisibility(View.GONE);
                            // The adapter is created only for offset 0; later pages rely on it
                            // already existing.
                            adapter = new WishListDataAdapter(WishlistManagementActivity.this,R.layout.wishlist_data_custom_listview,arrayList);
                            wish_lilst_data.setAdapter(adapter);
                        }
                    }else{
                        msg = response.getString("message");
                        loading=false;
                        // With nothing loaded yet, the list area is replaced with the server's
                        // message in large centered text; otherwise only the footer progress is
                        // hidden, again after three seconds.
                        if(arrayList.size() == 0) {

                            WishListData.removeAllViews();

                            Context context = getApplicationContext();
                            TextView valueTV = new TextView(context);
                            valueTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            valueTV.setTextSize(30);
                            valueTV.setText(msg);
                            valueTV.setTextColor(Color.BLACK);
                            valueTV.setGravity(Gravity.CENTER_VERTICAL);
                            valueTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            WishListData.addView(valueTV);

                        }else{
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linear_endless_progress.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                    // Parse errors and network errors both end paging, so scrolling requests no
                    // further page.
                    loading=false;
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                loading=false;
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }
}
