/*
 * Turns the create-category screen into an edit screen. After the parent builds the form, it sets
 * CategoryId, fetches the full category list, and fills in the name and image of the entry whose
 * id matches. Picasso fills only the ImageView and leaves category_bitmap null. So saving sends no
 * category_image unless a new image is picked, and the parent skips the image requirement because
 * CategoryId is set.
 */
package u.smartlook;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the category whose id comes as the "category_id" extra: its current name and image are
 * read from product_categories.php, and saving renames it (and replaces the image when a new one
 * was picked) through the create screen's request.
 */
public class EditProductCategoryActivity extends CreateProductCategoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before the save button can be tapped, so SaveCategory sees
        // the id.
        CategoryId = getIntent().getStringExtra("category_id");
        getSupportActionBar().setTitle("Edit Category");

        // Reuses the inherited url field; SaveCategory later overwrites it with the save endpoint.
        url = baseUrl + "product_categories.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject category = jsonArray.getJSONObject(i);
                            // Ids are compared as strings. If none matches, the form stays empty;
                            // after a match, the loop still checks the remaining entries.
                            if (category.getString("category_id").equals(CategoryId)) {
                                category_name.setText(category.getString("category_name"));
                                // Scales the image down to fit 200 by 200; onlyScaleDown leaves
                                // smaller images at their own size.
                                Picasso.get().load(category.getString("category_image")).resize(200, 200)
                                        .onlyScaleDown().into(category_image);
                            }
                        }
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Shows the generic error text rather than the parse exception message.
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(request);
    }
}
