/*
 * Fetches the shop's products with a single Volley POST to get_products.php when the screen is
 * created, and shows them through ProductListAdapter. A full-screen progress dialog blocks input
 * until the reply arrives. Each of the three exits dismisses it: a successful parse, a failure
 * message from the server, or a JSON or network error. Each JSON product becomes a ProductsList
 * that the adapter binds into rows. The request runs only in onCreate, so edits made on other
 * screens show up only when the activity is created again.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

/**
 * Lists the shop's products fetched from get_products.php, each row with share, copy-link, edit and
 * delete actions. Also opens the product-creation screen.
 */
public class ManageProductsActivity extends AppCompatActivity {

    /**
     * Goes to HomeScreenActivity when tapped.
     */
    ImageView redirect_home;
    ListView product_list;
    /**
     * Filled by the response callback; the adapter is handed this same list.
     */
    ArrayList<ProductsList> arrayList;
    ProductListAdapter adapter;
    ProgressDialog progress;
    /**
     * Boxed Boolean that holds the "success" flag of the last reply; it stays null until a reply
     * is parsed.
     */
    Boolean request_status;
    /**
     * msg is reused for whichever text the next Toast shows.
     */
    String url, msg;
    /**
     * baseUrl and err_msg are read from APIConfiguration once, when the activity object is built.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_products);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Swaps the toolbar's back arrow for ic_backspace; the tap itself is handled by
        // onSupportNavigateUp.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        // Transparent window and not cancelable, so the custom progress_bar layout is all the user
        // sees and Back can't dismiss it while the request runs.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // The custom layout is set after show(), once the dialog has built its own content, so it
        // replaces that content.
        progress.setContentView(R.layout.progress_bar);

        product_list = findViewById(R.id.product_list);
        arrayList = new ArrayList<>();

        url = baseUrl + "get_products.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        // Sends a POST with no JSON body (null), so the server gets no parameters from this
        // screen.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Any missing key or non-numeric "stock" throws JSONException and jumps to
                        // the catch. Rows already added stay in arrayList, but no adapter is set,
                        // so the list stays empty on screen.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProductsList product = new ProductsList();
                            product.setProductId(jsonObject.getString("product_id"));
                            product.setProductName(jsonObject.getString("product_name"));
                            product.setProductImage(jsonObject.getString("product_image"));
                            product.setProductStock(jsonObject.getInt("stock"));
                            product.setSalePrice(jsonObject.getString("sale_price"));
                            product.setRegularPrice(jsonObject.getString("regular_price"));
                            product.setProductDescription(jsonObject.getString("product_description"));
                            product.setProductLink(jsonObject.getString("product_link"));
                            // "1" online or "2" offline, read by EditProductActivity.
                            product.setProduct_status(jsonObject.getString("product_status"));
                            arrayList.add(product);
                        }
                        // The activity is passed, as the adapter starts activities and dialogs.
                        adapter = new ProductListAdapter(ManageProductsActivity.this, R.layout.product_list_custom_layout, arrayList);
                        product_list.setAdapter(adapter);
                    } else {
                        // When "success" is false, the server's own "message" text is shown and
                        // the list is left unset.
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    // Dismissed on both the success and the message branch.
                    progress.dismiss();
                } catch (JSONException e) {
                    // A malformed reply shows the generic error text from APIConfiguration, not
                    // the server's message.
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also end in the generic error text.
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
        // Starts the request; everything above only builds it.
        queue.add(jsonObjectRequest);
    }

    /**
     * Takes a View so it can act as a click handler; it opens CreateProductActivity without
     * finishing this screen.
     */
    public void AddProduct(View v) {
        startActivity(new Intent(this, CreateProductActivity.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
