/*
 * Lists deals 20 at a time, with the query's limit value used as a row offset. onCreate loads
 * offset 0. A pull-to-refresh reloads from 0, and scrolling down to the last row loads the next
 * 20. Each get_deals call sends one POST. Its callbacks append rows to the shared arrayList,
 * rebuild or notify the adapter, and hide the spinners. They also set the loading flag and the
 * limit field, which together decide whether the next scroll may fetch again.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

public class DealsManagementActivity extends AppCompatActivity {

    /**
     * Both err_msg and baseUrl below are read from this object once, when the activity instance is
     * built. err_msg is the text shown when a request fails at the network level.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String url;
    Boolean request_status;
    String msg;
    String image_url;
    Boolean validate = true;
    ArrayList<DealsDetails> arrayList;
    RecyclerDealsAdapter adapter;
    ImageView redirect_home;

    String err_msg = apiObject.getErrMsg();
    String baseUrl = apiObject.getBaseurl();
    RecyclerView deals_list;
    /**
     * Offset of the most recently requested page. It moves in steps of 20, is reset to 0 on
     * refresh, and is stepped back by 20 when a later page fails.
     */
    int limit = 0;
    /**
     * True only while the last page came back full (20 rows) or a later page failed, which means
     * another page may exist; the scroll listener clears it before fetching so one scroll triggers
     * one request.
     */
    boolean loading = false;
    /**
     * Full-screen spinner. It is shown for the first load and for refreshes, and hidden once any
     * response arrives.
     */
    static  LinearLayout linearLayout;
    /**
     * Footer spinner, shown only while a later page is being fetched.
     */
    LinearLayout linear_endless_progress_deals;

    SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_management);
        linear_endless_progress_deals = findViewById(R.id.linear_endless_progress_deals);

        deals_list=findViewById(R.id.deals_list);
        refresh = findViewById(R.id.deals_refresh);
        linearLayout= findViewById(R.id.linear_progress_deals_main);
        // A one-column grid, which lays the rows out as a single vertical list. The scroll
        // listener reads its child count and positions.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        deals_list.setLayoutManager(layoutManager);
        // The main spinner is shown before the first request, so the screen is never blank while
        // offset 0 loads.
        linearLayout.setVisibility(View.VISIBLE);
        limit = 0;
        get_deals(String.valueOf(0));
        redirect_home =findViewById(R.id.redirect_home);


        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                        linearLayout.setVisibility(View.VISIBLE);
                        refresh.setRefreshing(true);
                        // Refresh resets the running offset too. Paging after a refresh then
                        // starts again from 20.
                        limit =0;
                        get_deals(String.valueOf(0));

            }
        });


        //on scrolling of recyclerview in deals list
        deals_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging, so scrolling back up never starts a
                // request.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The first visible position plus the number of visible rows reaches the
                        // item count once the last row is on screen. For example, with 20 rows
                        // loaded, first visible 15 and 5 children, 15 + 5 = 20 >= 20.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared before the request is sent, so further scroll events during
                            // the request do nothing until a callback sets the flag again.
                            loading = false;

                            linear_endless_progress_deals.setVisibility(View.VISIBLE);
                            limit = limit + 20;
                            get_deals(String.valueOf(limit));
                        }
                    }
                }
            }
        });

    }
    /**
     * Opens the add-deal screen. The passed view is not used.
     */
    public void AddNewDeal(View v){
        Intent intent = new Intent(this,AddDealsActivity.class);
        startActivity(intent);
    }



    //Get deal list using API
    public void get_deals(final String limit) {
        // Offset 0 starts a fresh list. Later offsets append to the list the current adapter
        // already holds, which is why notifyDataSetChanged is enough for them.
        if(limit.equals("0")){
            arrayList = new ArrayList<>();
        }
        // The offset travels in the query string, for example get_deals.php?limit=40 for the third
        // page. The POST body is null.
        url = baseUrl+"get_deals.php?limit="+limit;
        // Builds a new Volley queue on every call, stopped once its one request is done.
        RequestQueue queue = Volley.newRequestQueue(DealsManagementActivity.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing success, result or message key throws a JSONException, which lands
                    // in the catch block below.
                    request_status = response.getBoolean("success");
                    if(request_status){
                        JSONArray deals = response.getJSONArray("result");
                        if(deals.length()>0) {
                            for (int i = 0; i < deals.length(); i++) {
                                // These run once per row, but their effect is that the spinners
                                // stop as soon as a non-empty page arrives.
                                linearLayout.setVisibility(View.GONE);
                                refresh.setRefreshing(false);
                                JSONObject object = deals.getJSONObject(i);
                                DealsDetails dealsList = new DealsDetails();
                                dealsList.setDeal_id(object.getString("deal_id"));
                                dealsList.setStart_date(object.getString("start_date"));
                                dealsList.setEnd_date(object.getString("end_date"));
                                dealsList.setNotes(object.getString("notes"));
                                dealsList.setEntry_date(object.getString("entry_date"));
                                dealsList.setUpdated_date(object.getString("updated_date"));
                                dealsList.setEntry_by(object.getString("entry_by"));
                                dealsList.productsList.setProductImage(object.getString("product_image"));
                                arrayList.add(dealsList);
                            }
                            // A page with fewer than 20 rows is treated as the last one. For
                            // example, 7 rows leaves loading false, so no further scroll fetches.
                            if (deals.length() < 20) {
                                loading = false;
                            }
                            else{
                                loading = true;
                            }
                            if(!limit.equals("0")){
                                // Later pages update the adapter at once; the footer spinner is
                                // hidden after a fixed 3000 ms delay.
                                adapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        linear_endless_progress_deals.setVisibility(View.GONE);
                                    }
                                }, 3000);

                            }
                            else{
                                linear_endless_progress_deals.setVisibility(View.GONE);
                                // Offset 0 needs a new adapter because arrayList was replaced at
                                // the start of get_deals.
                                adapter = new RecyclerDealsAdapter(DealsManagementActivity.this, arrayList);
                                deals_list.setAdapter(adapter);
                            }

                        }
                        else{
                            // An empty successful page ends paging and shows the server message;
                            // at offset 0 the adapter is bound to the new, empty list.
                            if(limit.equals("0")){
                                adapter = new RecyclerDealsAdapter(DealsManagementActivity.this, arrayList);
                                deals_list.setAdapter(adapter);
                            }
                            loading = false;
                            linearLayout.setVisibility(View.GONE);
                            refresh.setRefreshing(false);
                            msg = response.getString("message");
                            linear_endless_progress_deals.setVisibility(View.GONE);

                            Toast.makeText(DealsManagementActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // When the server reports failure, paging stops and the limit field is not
                        // stepped back.
                        linearLayout.setVisibility(View.GONE);
                        refresh.setRefreshing(false);
                        msg = response.getString("message");
                        loading = false;

                        // The message is shown only when nothing is listed yet, over an adapter
                        // bound to the new, empty list; with rows already on screen only the
                        // footer spinner is hidden.
                        if(arrayList.size()==0){
                            adapter = new RecyclerDealsAdapter(DealsManagementActivity.this, arrayList);
                            deals_list.setAdapter(adapter);
                            Toast.makeText(DealsManagementActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                        else{
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linear_endless_progress_deals.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the parser's message. Paging stops and the main
                    // spinner and refresh indicator are cleared.
                    msg = e.getMessage();
                    linearLayout.setVisibility(View.GONE);
                    refresh.setRefreshing(false);
                    loading = false;
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg =err_msg;
                linearLayout.setVisibility(View.GONE);
                refresh.setRefreshing(false);
                loading =false;
                linear_endless_progress_deals.setVisibility(View.GONE);
                // The parameter limit is this request's offset as text. The field reached through
                // DealsManagementActivity.this is the running offset. For example, if the page at
                // 40 fails, the field goes back to 20, and the next scroll to the end raises it to
                // 40 and asks again.
                if(!limit.equals("0")){
                    // A later page that failed steps the offset back, so the next scroll asks for it again.
                    DealsManagementActivity.this.limit = DealsManagementActivity.this.limit - 20;
                    loading = true;
                }
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();

            }
        });
        // Adding the request starts it. Volley delivers both callbacks on the main thread, so they
        // may touch views directly.
        queue.add(sr);
    }
}
