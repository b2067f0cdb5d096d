/*
 * Lists product categories fetched from the server. onCreate sets up the toolbar and a home
 * shortcut, shows a blocking progress dialog, then POSTs to product_categories.php. A successful
 * reply fills arrayList with one ProductCategoryList per result entry and attaches the adapter to
 * the list view. Every reply path, including parse and network errors, dismisses the dialog, and
 * errors show a generic toast.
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

public class ProductCategoryActivity extends AppCompatActivity {

    ImageView redirect_home;
    ListView product_category;
    ArrayList<ProductCategoryList> arrayList;
    ProductCategoryListAdapter adapter;
    ProgressDialog progress;
    Boolean request_status;
    String url, msg, image_url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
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

        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        // Because the dialog is not cancelable, the screen stays blocked until a response or an
        // error dismisses it.
        progress.setCancelable(false);
        progress.show();
        // The custom layout is set after show() because the dialog installs its default view when
        // first shown, which would replace a layout set earlier.
        progress.setContentView(R.layout.progress_bar);

        product_category = findViewById(R.id.product_category);

        arrayList = new ArrayList<>();

        url = baseUrl+"product_categories.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if(request_status){
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Each entry needs category_name, category_image and category_id. A
                        // missing key throws and jumps to the error toast, and no adapter is
                        // attached.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProductCategoryList pcList = new ProductCategoryList();
                            pcList.setCategoryName(jsonObject.getString("category_name"));
                            pcList.setCategoryImage(jsonObject.getString("category_image"));
                            pcList.setCategoryId(jsonObject.getString("category_id"));
                            arrayList.add(pcList);
                        }

                        // The application context is passed here, which is why the adapter starts
                        // activities with the new-task flag.
                        adapter = new ProductCategoryListAdapter(getApplicationContext(), R.layout.product_category_listview, arrayList);
                        product_category.setAdapter(adapter);
                    } else {
                        // When success is false, the server message is stored but no toast is
                        // shown, and the list stays empty.
                        msg = response.getString("message");
                    }
                    progress.dismiss();
                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Opens the category creation screen. The View parameter lets the method be bound as a layout
     * click handler.
     */
    public void CreateProductCategory(View v){
        startActivity(new Intent(this, CreateProductCategoryActivity.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
