/*
 * Collects a category name and an image from the gallery picker, posts them as form fields to the
 * server, and opens the category list on success. onCreate sets up the toolbar, the home shortcut
 * and the image tap. onActivityResult loads the picked image into category_bitmap, which
 * SaveCategory later encodes as Base64 JPEG. CategoryId switches the form between create and edit:
 * when it is set, the image becomes optional and the id is sent along. The validation step, the
 * request and its callbacks share the msg, validate, request_status and progress fields.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for creating a product category: a name and an image picked from the gallery, posted to
 * add_edit_category.php. On success it opens ProductCategoryActivity. EditProductCategoryActivity
 * reuses it with the category's id.
 */
public class CreateProductCategoryActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Server root; each endpoint name is appended to it.
     */
    String baseUrl = apiObject.getBaseurl();
    Boolean validate = true;
    ProgressDialog progress;
    String msg, url;
    Boolean request_status;
    /**
     * Starts as the configured error text; the callbacks overwrite it with exception or Volley
     * messages.
     */
    String err_msg = apiObject.getErrMsg();
    ImageView redirect_home, category_image;
    EditText category_name;
    /**
     * Stays null until an image is picked. It decides both whether validation passes and whether
     * category_image is sent.
     */
    Bitmap category_bitmap;
    /**
     * Null while creating; the edit screen sets it, so the same request renames the category.
     */
    String CategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_form);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar returns the toolbar set just above, so these calls act on it.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the home screen on top of this one; this screen is not finished.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });

        category_name = findViewById(R.id.category_name);
        category_image = findViewById(R.id.category_image);
        category_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 links this pick to the check in onActivityResult.
                startActivityForResult(i, 2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored, so any
        // earlier bitmap stays in place.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Decodes the picked image at full size; the same bitmap is shown now and encoded
                // when saving.
                category_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                category_image.setImageBitmap(category_bitmap);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and returns to the previous screen instead of a fixed parent.
        onBackPressed();
        return true;
    }

    /**
     * Click handler for the save button. It posts category_name, the image (when one was picked) and
     * category_id (when editing) as form fields to add_edit_category.php.
     */
    public void SaveCategory(View view) {
        // A new non-cancelable dialog is created on each tap. A callback dismisses it, or the
        // validation branch does when nothing is sent.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);

        // Declared final so that getParams, which Volley calls later, sends the name as it was
        // when save was tapped.
        final String CategoryName = category_name.getText().toString().trim();
        url = baseUrl + "add_edit_category.php";
        RequestQueue queue = Volley.newRequestQueue(this);

        // The name is checked first, so when both name and image are missing only the name message
        // shows. With CategoryId set, no image is required, and no category_image field is sent
        // unless one was picked.
        if (CategoryName.isEmpty()) {
            validate = false;
            msg = "Please Enter Category Name.";
        } else if (CategoryId == null && category_bitmap == null) {
            validate = false;
            msg = "Please Select Category Image.";
        } else {
            validate = true;
        }
        if (validate) {
            // getParams is overridden, so Volley sends the map as a form-encoded POST body.
            StringRequest request_url = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // getBoolean and getString throw if a key is missing, which drops into the
                        // catch and shows the exception text instead.
                        request_status = responseObject.getBoolean("success");
                        msg = responseObject.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if (request_status) {
                            Intent intent = new Intent(getApplicationContext(), ProductCategoryActivity.class);
                            // The list opens without this screen being finished, so Back returns
                            // to the filled form.
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        err_msg = ex.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after both the parsed path and the parse-failure path.
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    err_msg = error.getMessage();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("category_name", CategoryName);
                    if (category_bitmap != null) {
                        // The bitmap is encoded only when Volley builds the body, reading
                        // category_bitmap at that moment.
                        params.put("category_image", imageToString(category_bitmap));
                    }
                    if (CategoryId != null) {
                        params.put("category_id", CategoryId);
                    }
                    return params;
                }
            };
            queue.add(request_url);
        } else {
            // No request was queued, so the dialog is dismissed here.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which wrap lines every
     * 76 characters. For example, 3000 bytes of JPEG become 4000 characters plus line breaks.
     */
    public String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
