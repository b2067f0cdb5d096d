/*
 * Lets a seller edit one existing product and send it back to the server. onCreate fills the form
 * from product_info, builds one button per attribute from get_attribute_terms, and shows the
 * server gallery as removable tiles. Selected terms live in map (attribute id to underscore-joined
 * term ids). Colour and size choices live in the *_data_* strings, and the stock of each
 * colour/size pair lives in arrayList2, which must be loaded before updateProduct will run.
 * updateProduct builds the stock table dialog, encodes stock_data and calls saveUpdate, which
 * validates the fields and posts everything, images included, as Base64 form fields. Picked images
 * pass through the cropper one at a time before they join bitmapArray.
 */
package u.smartlook;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by the network callbacks, the dialogs and the save path. Volley, Picasso and
 * the dialogs all deliver their callbacks on the main thread, so these fields are read and written
 * without locking.
 */
public class EditProductActivity extends AppCompatActivity {
    /**
     * product_image is the tap target that opens selectImage; redirect_home opens
     * HomeScreenActivity.
     */
    ImageView product_image,redirect_home;
    EditText product_name, product_stock, product_regular,
            product_sale_price, product_description;
    /**
     * product_images receives one RelativeLayout tile per image; variations receives the rows of
     * attribute buttons, or the server message when there are no attributes.
     */
    LinearLayout product_images, variations;

    /**
     * Set when the user confirms "Set This Image As Default". The same bitmap is removed from
     * bitmapArray at that moment, so saveUpdate sends it once, as product_image, and not again as
     * a gallery image.
     */
    Bitmap default_product_image;
    RadioButton rb_online , rb_offline;

    Spinner product_category;
    List<String> category_list;
    /**
     * Bitmaps downloaded from the server gallery. The same Bitmap objects are also put in
     * bitmapArray, so every removal is done on both lists, and saveUpdate uses membership in this
     * list to tell server images from newly picked ones.
     */
    ArrayList<Bitmap> oldbitmapArray;
    private static final int MY_CAMERA_PERMISSION_CODE = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Every image still shown and due to be sent, except the one moved to default_product_image.
     * The tile cross buttons refuse to shrink it below one element.
     */
    ArrayList<Bitmap> bitmapArray;
    /**
     * Per-pick batch: imageArray holds the picked URIs in pick order and main_bitmapArray the
     * cropped results in the same order. Both are replaced each time a new pick arrives.
     */
    ArrayList<Bitmap> main_bitmapArray;
    ArrayList<Uri> imageArray;

    /**
     * Attribute id to the chosen term ids joined by "_", for example "1" -> "4_7". It is filled
     * from product_info, overwritten by the Done button of a term dialog, and flattened into
     * pro_attributes by saveUpdate.
     */
    Map<String, String> map;
    /**
     * msg and request_status are written by every request callback, so they only ever hold the
     * outcome of whichever callback ran last.
     */
    String msg;
    Boolean request_status;
    /**
     * url is reassigned before each request is built. Each Volley request keeps the string it was
     * constructed with, so later reassignment does not affect a request already queued.
     */
    String url, ProductId,pro_category;

    ProgressDialog progress;

    APIConfiguration apiObject = new APIConfiguration();
    /**
     * The base URL and the generic error text both come from APIConfiguration when the activity is
     * created. saveUpdate's failure handlers overwrite err_msg with an exception message, and
     * later toasts then show that text instead.
     */
    String baseUrl = apiObject.getBaseurl();
    /**
     * Recomputed by every saveUpdate call before it decides whether to post.
     */
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();

    /**
     * Position of the next attribute button in the current row, counting 1 to 3; the count goes
     * back to 0 after the third button, so the next one starts a new row.
     */
    Integer variation_count = 0;
    /**
     * Rebuilt by saveUpdate as "id__terms" entries joined by "___".
     */
    String pro_attributes = "";

    String image_url;

    /**
     * items holds the term names of the dialog being built. TermsIds holds the term ids already
     * selected for the attribute whose dialog is opening.
     */
    String[] items;
    String[] TermsIds;

    /**
     * arrayList holds the rows updateProduct shows in the stock dialog. arrayList2 holds the
     * colour/size/stock rows as loaded from the server; it stays null until get_attribute_terms
     * answers, and updateProduct checks for that.
     */
    ArrayList<VariationDetails> arrayList;
    ArrayList<VariationDetails> arrayList2;
    /**
     * Scratch string shared by the product_info loader and the Done handlers; each use resets it
     * to "" before joining ids.
     */
    String terms_ids;
    /**
     * Colour and size terms chosen in this screen, joined by ","; each stays empty until Done is
     * pressed in the dialog for attribute "1" (colour) or "2" (size).
     */
    String color_data_id;
    String size_data_id;
    String color_data_name;
    String size_data_name;

    /**
     * Colour and size terms already assigned on the server, joined by "_", as read from
     * product_info.
     */
    String color_id;
    String size_id;
    String color_name;
    String size_name;
    /**
     * Entries of the form "colourId_sizeId_stock" joined by ",", for example "4_9_3,4_10_0".
     */
    String stock_data;
    /**
     * Index in imageArray of the image now open in the cropper.
     */
    int image_position;
    RecyclerDialogVariationAdapter adapter;

    /**
     * These fields start as empty strings because updateProduct and saveUpdate compare them with
     * equals("") or split them, so they must never be null. A product without colours (or sizes)
     * keeps color_id and color_name (or size_id and size_name) empty.
     */
    public EditProductActivity(){
        color_data_id = "";
        size_data_id = "";
        color_data_name = "";
        size_data_name = "";
        color_id = "";
        size_id = "";
        color_name = "";
        size_name = "";
        // An empty stock_data makes saveUpdate build the stock string from arrayList2 instead of
        // from the dialog.
        stock_data = "";
        image_position = 0;
    }

    /**
     * Builds the form, asks for any missing storage and camera permission, and starts two
     * independent requests. product_info fills the fields, the gallery and the terms already
     * assigned; get_attribute_terms builds the attribute buttons and the stock rows. Their answers
     * may arrive in either order. Each one writes its own fields, and updateProduct refuses to run
     * until arrayList2 exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow in the toolbar is handled by onSupportNavigateUp, which returns to
        // ManageProductsActivity.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rb_online = findViewById(R.id.rb_online_edt);
        rb_offline = findViewById(R.id.rb_offline_edt);
        redirect_home = findViewById(R.id.redirect_home);

        Intent in = getIntent();
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts HomeScreenActivity without finishing this one, so back returns here.
                Intent home_intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(home_intent);
            }
        });
        ProductId = in.getStringExtra("product_id");
        // The launching intent must carry product_status. "1" checks online and "2" checks
        // offline; any other value leaves both unchecked, and saveUpdate then rejects the form
        // with "Please Select Product Type".
        if(in.getStringExtra("product_status").equals("1")){
            rb_online.setChecked(true);
        }else if(in.getStringExtra("product_status").equals("2")){
            rb_offline.setChecked(true);
        }

        // The permission requests are made again on every creation while not granted. Their
        // answers arrive in onRequestPermissionsResult, and loading carries on here without
        // waiting for them.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
        }

        product_name = findViewById(R.id.product_name);
        product_stock = findViewById(R.id.product_stock);

        product_regular = findViewById(R.id.product_regular);
        product_sale_price = findViewById(R.id.product_sale_price);
        product_description = findViewById(R.id.product_description);
        product_category = findViewById(R.id.product_category);

        product_images = findViewById(R.id.product_images);
        product_image = findViewById(R.id.product_image);

        category_list = new ArrayList<>();
        bitmapArray = new ArrayList<>();
        oldbitmapArray = new ArrayList<>();
        map = new HashMap<String, String>();
        variations = findViewById(R.id.variations);
        product_description = findViewById(R.id.product_description);
        // While the description box has focus, the parent is asked not to intercept touches, so a
        // drag scrolls the text inside the box and not the screen around it. Returning false
        // leaves normal editing to the EditText. An ACTION_SCROLL event gives interception back to
        // the parent and is consumed.
        product_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (product_description.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
        // Load product info
        url = baseUrl + "product_info.php?product_id=" + ProductId;
        // A successful response has a result object with the text fields, category_name,
        // product_attributes and product_gallery. Any missing key throws JSONException, which
        // stops filling at that point and shows the exception message.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONObject result = response.getJSONObject("result");
                        product_name.setText(result.getString("product_name"));
                        product_stock.setText(result.getString("product_stock"));
                        product_regular.setText(result.getString("regular_price"));
                        product_sale_price.setText(result.getString("sale_price"));
                        product_description.setText(result.getString("product_description"));
                        pro_category = result.getString("category_name");
                        // The category list is fetched only now, because the spinner has to select
                        // the product's category name, which only this response provides.
                        get_category(pro_category);

                        JSONArray product_attributes = result.getJSONArray("product_attributes");
                        if (product_attributes.length() > 0) {
                            // For each attribute, its term ids are joined with "_" into terms_ids.
                            // Attribute "1" also fills color_id and color_name, and "2" fills
                            // size_id and size_name. Example: terms 4 "Red" and 7 "Blue" under
                            // attribute "1" give terms_ids "4_7", color_id "4_7", color_name
                            // "Red_Blue", and map "1" -> "4_7".
                            for (int i = 0; i < product_attributes.length(); i++) {

                                terms_ids = "";
                                JSONObject product_attrs = product_attributes.getJSONObject(i);
                                JSONArray attribute_terms = product_attrs.getJSONArray("attribute_terms");
                                if (attribute_terms.length() > 0) {
                                    for (int c = 0; c < attribute_terms.length(); c++) {
                                        JSONObject ids = attribute_terms.getJSONObject(c);
                                        if (c == 0) {
                                            terms_ids = ids.getString("term_id");
                                        } else {
                                            terms_ids = terms_ids + "_" + ids.getString("term_id");
                                        }
                                        if (product_attrs.getString("attribute_id").equals("1")){
                                            if (c == 0) {
                                                color_id = ids.getString("term_id");
                                                color_name = ids.getString("term_name");
                                            } else {
                                                color_id = color_id + "_" + ids.getString("term_id");
                                                color_name = color_name + "_" + ids.getString("term_name");
                                            }
                                        }
                                        if (product_attrs.getString("attribute_id").equals("2")){
                                            if (c == 0) {
                                                size_id = ids.getString("term_id");
                                                size_name = ids.getString("term_name");
                                            } else {
                                                size_id = size_id + "_" + ids.getString("term_id");
                                                size_name = size_name + "_" + ids.getString("term_name");
                                            }
                                        }
                                    }
                                }
                                // An attribute with no terms gets no map entry, so it is sent only
                                // if the user later picks terms for it.
                                if(!terms_ids.isEmpty())
                                    map.put(product_attrs.getString("attribute_id"), terms_ids);
                            }
                        }

                        // Set Product Gallery
                        JSONArray product_gallery = result.getJSONArray("product_gallery");
                        // Each non-empty gallery URL becomes a 400 px wide tile holding the image
                        // and a 50x50 cross aligned to the right edge.
                        if (product_gallery.length() > 0) {
                            for (int j = 0; j < product_gallery.length(); j++) {

                                if (!product_gallery.get(j).toString().isEmpty()) {

                                    final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
                                    pro_images.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                                    final ImageView remove_pro_img = new ImageView(getApplicationContext());
                                    remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50,50));
                                    remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams(); // Base params on the relative layout
                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                                    final ImageView img_product = new ImageView(getApplicationContext());
                                    img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                                    img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                                    int padding_in_dp = 10;
                                    img_product.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);

                                    // Picasso loads each image asynchronously, and the bitmap
                                    // joins both lists only on success. bitmapArray therefore
                                    // follows the order in which downloads finish, not gallery
                                    // order, and a failed download adds nothing to either list.
                                    Picasso.get()
                                            .load(product_gallery.get(j).toString())
                                            .into(img_product, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                                    bitmapArray.add(bitmap);
                                                    oldbitmapArray.add(bitmap);
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });

                                    // Tapping a tile offers to make it the default image. Yes
                                    // moves the bitmap out of both lists into
                                    // default_product_image, while the tile itself stays on
                                    // screen.
                                    img_product.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EditProductActivity.this);
                                            builder.setMessage("Want To Set This Image As Default?");
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Bitmap does not override equals, so remove finds
                                                    // exactly the object that onSuccess added.
                                                    Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                                    default_product_image = bitmap;
                                                    bitmapArray.remove(bitmap);
                                                    oldbitmapArray.remove(bitmap);
                                                }
                                            });
                                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                            //Creating dialog box
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    });

                                    params.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
                                    remove_pro_img.setLayoutParams(params);
                                    pro_images.addView(img_product);
                                    remove_pro_img.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The last element of bitmapArray cannot be removed.
                                            // The default image has already left that list, so
                                            // with a default chosen and one other image shown, the
                                            // size is 1 and the cross refuses.
                                            if(bitmapArray.size() == 1){
                                                Toast.makeText(getApplicationContext(),"Minimum One Image Required",Toast.LENGTH_LONG).show();
                                            }else{
                                                // Removal detaches the tile's views and drops the
                                                // bitmap from both lists, so saveUpdate no longer
                                                // sends it.
                                                pro_images.removeView(img_product);
                                                pro_images.removeView(remove_pro_img);
                                                product_images.removeView(pro_images);
                                                Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                                bitmapArray.remove(bitmap);
                                                oldbitmapArray.remove(bitmap);
                                            }
                                        }
                                    });

                                    pro_images.addView(remove_pro_img);
                                    product_images.addView(pro_images);

                                }
                            }
                        }
                    } else {
                        // A failed lookup only stores the server message; nothing is shown.
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        RequestQueue queue = Volley.newRequestQueue(EditProductActivity.this);
        queue.add(request);

        // Add Product Attribute
        RequestQueue queue_attribute = Volley.newRequestQueue(EditProductActivity.this);
        // The second request reuses url; the first request was already built with the product_info
        // address.
        url = baseUrl + "get_attribute_terms.php?product_id="+ProductId;

        // The response carries success, an optional variation array of colour/size/stock rows, and
        // a result array of attributes, each with attribute_name, attribute_id and attribute_term.
        JsonObjectRequest request_attribute = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");

                    if (request_status) {
                        // arrayList2 becomes non-null here even when no variation rows follow,
                        // which lets updateProduct run.
                        arrayList2 = new ArrayList<>();
                        try {
                            // getJSONArray throws instead of returning null when the key is
                            // missing; the empty catch below then leaves arrayList2 as an empty
                            // list.
                            if(response.getJSONArray("variation") !=null){
                                JSONArray jsonArray = response.getJSONArray("variation");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    VariationDetails arrayGetSet = new VariationDetails();
                                    arrayGetSet.setColor_term_id(obj.getString("color_term_id"));
                                    arrayGetSet.setSize_term_id(obj.getString("size_term_id"));
                                    arrayGetSet.setColor_term_name(obj.getString("color_term_name"));
                                    arrayGetSet.setSize_term_name(obj.getString("size_term_name"));
                                    // Stock is kept as a string; updateProduct later parses it
                                    // with Integer.parseInt.
                                    arrayGetSet.setStock(obj.getString("stock"));
                                    arrayList2.add(arrayGetSet);
                                }
                            }
                        }
                        catch (Exception q){

                        }
                        JSONArray attributes = response.getJSONArray("result");

                        LinearLayout horizontal = null;
                        // Buttons go three to a row. Example: five attributes give counts 1, 2, 3
                        // in the first row, then a reset to 0, then 1, 2 in a second row.
                        for (int i = 0; i < attributes.length(); i++) {
                            variation_count += 1;
                            if (variation_count == 1) {
                                horizontal = new LinearLayout(getApplicationContext());
                                horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                horizontal.setOrientation(LinearLayout.HORIZONTAL);
                            }
                            final JSONObject attribute = attributes.getJSONObject(i);

                            Button button = new Button(getApplicationContext());
                            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 250));
                            button.setText(attribute.getString("attribute_name"));
                            button.setTextSize(20);
                            button.setPadding(60, 0, 60, 0);

                            // These finals are captured by this button's listener, so each button
                            // keeps its own id, name and selection lists for as long as it exists.
                            final String AttrName = attribute.getString("attribute_name");
                            final String Attrid = attribute.getString("attribute_id");
                            final List sIds = new ArrayList();
                            final List attr_name = new ArrayList();
                            final List selectedItems = new ArrayList();
                            final List selectedItems_name = new ArrayList();
                            TermsIds = new String[]{};

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProductActivity.this);
                                    // The ticks are rebuilt from map below, so none is kept from
                                    // a dialog closed without Done.
                                    selectedItems.clear();
                                    // Names are cleared along with ids so the two lists keep the
                                    // same length and index order.
                                    selectedItems_name.clear();
                                    String selected_TermsIds;
                                    final JSONArray ids;
                                    try {
                                        if(map!=null){
                                            // Reads the current choice for this attribute from
                                            // map, for example "4_7" split into {"4","7"}, so the
                                            // dialog reopens with those terms ticked.
                                            selected_TermsIds = map.get(attribute.getString("attribute_id"));
                                            if(selected_TermsIds != null){
                                                TermsIds = new String[selected_TermsIds.split("_").length];
                                                TermsIds = selected_TermsIds.split("_");
                                            }
                                        }
                                        // One flag per term; a term is ticked when its id is in
                                        // TermsIds, and its id and name are then added to the
                                        // selection lists at the same index.
                                        final boolean[] checkedItems = new boolean[attribute.getJSONArray("attribute_term").length()];
                                        if (attribute.getJSONArray("attribute_term").length() > 0) {
                                            ids = attribute.getJSONArray("attribute_term");
                                            items = new String[ids.length()];

                                            for (int j = 0; j < ids.length(); j++) {
                                                JSONObject row = ids.getJSONObject(j);
                                                items[j] = row.getString("term_name");
                                                attr_name.add(row.getString("term_name"));
                                                sIds.add(row.getString("term_id"));
                                                if(TermsIds.length > 0 || j <= TermsIds.length){
                                                    for (int i = 0; i < TermsIds.length; i++) {
                                                        if (TermsIds[i].equals(row.getString("term_id"))) {
                                                            checkedItems[j] = true;
                                                            selectedItems.add(sIds.get(j).toString());
                                                            selectedItems_name.add(attr_name.get(j).toString());
                                                        }
                                                    }
                                                }else{
                                                    selectedItems.remove(sIds.get(j));
                                                    selectedItems_name.remove(attr_name.get(j));
                                                    checkedItems[j] = false;
                                                }

                                            }
                                        }
                                        builder.setTitle("Select " + AttrName + " Terms");
                                        // Ticking appends the id and the name together and
                                        // unticking removes both, so index i of selectedItems and
                                        // selectedItems_name always refer to the same term. The
                                        // Done handler relies on that alignment.
                                        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                if (isChecked) {
                                                    selectedItems.add(sIds.get(which).toString());
                                                    selectedItems_name.add(attr_name.get(which).toString());
                                                } else if (selectedItems.contains(sIds.get(which))) {
                                                    selectedItems.remove(sIds.get(which));
                                                    selectedItems_name.remove(attr_name.get(which));
                                                }
                                            }
                                        }).setPositiveButton("Done!", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Done joins the ticked ids with "_" for map. For
                                                // colour ("1") or size ("2") it also joins ids and
                                                // names with "," into the matching *_data_* fields.
                                                // Example: ticking colour 4 "Red" then 9 "Green"
                                                // gives terms_ids "4_9", color_data_id "4,9" and
                                                // color_data_name "Red,Green".
                                                terms_ids = "";
                                                if (Attrid.equals("1")) {

                                                    // Reset first, so a second Done replaces the earlier
                                                    // choice instead of appending to it.
                                                    color_data_id = "";
                                                    color_data_name = "";
                                                    for (int i = 0; i < selectedItems.size(); i++) {
                                                        if (i == 0) {
                                                            terms_ids = selectedItems.get(i).toString();
                                                        } else {
                                                            terms_ids = terms_ids + "_" + selectedItems.get(i).toString();
                                                        }
                                                        if (color_data_id.equals("")) {
                                                            color_data_id = selectedItems.get(i).toString();
                                                            color_data_name = selectedItems_name.get(i).toString();
                                                        } else {
                                                            color_data_id = color_data_id + "," + selectedItems.get(i).toString();
                                                            color_data_name = color_data_name + "," + selectedItems_name.get(i).toString();
                                                        }
                                                    }
                                                } else if (Attrid.equals("2")) {

                                                    size_data_id = "";
                                                    size_data_name = "";
                                                    for (int i = 0; i < selectedItems.size(); i++) {
                                                        if (i == 0) {
                                                            terms_ids = selectedItems.get(i).toString();
                                                        } else {
                                                            terms_ids = terms_ids + "_" + selectedItems.get(i).toString();
                                                        }
                                                        if (size_data_id.equals("")) {
                                                            size_data_id = selectedItems.get(i).toString();
                                                            size_data_name = selectedItems_name.get(i).toString();
                                                        } else {
                                                            size_data_id = size_data_id + "," + selectedItems.get(i).toString();
                                                            size_data_name = size_data_name + "," + selectedItems_name.get(i).toString();
                                                        }
                                                    }
                                                } else {
                                                    // Attributes other than "1" and "2" only update map;
                                                    // they do not affect the stock table.
                                                    for (int i = 0; i < selectedItems.size(); i++) {
                                                        if (i == 0) {
                                                            terms_ids = selectedItems.get(i).toString();
                                                        } else {
                                                            terms_ids = terms_ids + "_" + selectedItems.get(i).toString();
                                                        }
                                                    }
                                                }

                                                try {
                                                    // Overwrites this attribute's entry; Done with
                                                    // nothing ticked stores "" for it.
                                                    map.put(attribute.getString("attribute_id"), terms_ids);
                                                    selectedItems.clear();
                                                    selectedItems_name.clear();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel clears the lists too, so the next open
                                                // starts again from map alone.
                                                selectedItems.clear();
                                                selectedItems_name.clear();
                                            }
                                        });
                                        builder.create().show();
                                    } catch (Exception e) {
                                        // Any failure while building the dialog is printed, and no
                                        // dialog is shown.
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if (horizontal != null) {
                                horizontal.addView(button);

                                // The current row is detached and re-added each time it gains a
                                // button. It is always the last child, so after the loop each row
                                // appears in variations exactly once and in order.
                                if (horizontal.getParent() != null) {
                                    ((ViewGroup) horizontal.getParent()).removeView(horizontal);
                                }

                                variations.addView(horizontal);
                            }
                            if(variation_count == 3){
                                variation_count = 0;
                            }
                        }
                    } else {
                        msg = response.getString("message");
                        // Without attributes the product has no variations.
                        arrayList2 = new ArrayList<>();
                        // The server message replaces any buttons in the variations area.
                        variations.removeAllViews();
                        // Initialize a new TextView to put in this row
                        TextView tv = new TextView(getApplicationContext());
                        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        tv.setTextSize(30);
                        tv.setText(msg);
                        tv.setTextColor(Color.BLACK);
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // Add the TextView to the layout
                        variations.addView(tv);
                    }
                } catch (JSONException e) {
                    msg = err_msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error arrayList2 stays null, so updateProduct shows err_msg and
                // does nothing until a later load succeeds.
                msg = err_msg;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        queue_attribute.add(request_attribute);

        product_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
    }

    /**
     * Fetches all category names into category_list and selects the entry equal to
     * category_position, which product_info passes as the product's category name. category_list
     * is appended to and never cleared, so a second call would list every name twice.
     */
    public void get_category(final String category_position) {
        RequestQueue queue = Volley.newRequestQueue(EditProductActivity.this);
        url = baseUrl + "product_categories.php";

        JsonObjectRequest request_category = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray all_category = response.getJSONArray("result");

                        for (int i = 0; i < all_category.length(); i++) {
                            JSONObject rows = all_category.getJSONObject(i);
                            // Names are added in server order, and that order is the spinner
                            // order.
                            category_list.add(rows.getString("category_name"));
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                android.R.layout.simple_spinner_item, category_list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        product_category.setAdapter(dataAdapter);
                        // getPosition compares strings, for example list {"Shoes","Bags"} with
                        // "Bags" gives 1. A name that is not in the list gives -1.
                        int spinnerPosition = dataAdapter.getPosition(category_position);
                        product_category.setSelection(spinnerPosition);
                    } else {
                        // A failed lookup leaves the spinner without an adapter, so saveUpdate
                        // reads an empty category and rejects the form.
                        msg = response.getString("message");
                    }
                } catch (JSONException e) {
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
        queue.add(request_category);

    }

    /**
     * Opens a dialog with one row per colour/size pair and its stock. If the user changed neither
     * colour nor size, the rows are copies of arrayList2. Otherwise they are the cross product of
     * the new selection with the existing terms, or with the other new selection. Submit encodes
     * the rows into stock_data and calls saveUpdate.
     */
    public void updateProduct(View v){
        // The product's variations have not come (yet): saving now would drop them.
        if (arrayList2 == null) {
            // err_msg is shown because the stock rows have not loaded or failed to load.
            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
            return;
        }

        final Dialog d = new Dialog(EditProductActivity.this);
        d.setContentView(R.layout.dialog_variation_single);

        RecyclerView recyclerView=d.findViewById(R.id.recycler_dialog);
        Button btn_submit = d.findViewById(R.id.btn_submit);
        arrayList=new ArrayList<>();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window size is copied from the dialog and widened to full width, but only applied
        // after d.show() at the end of this method.
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        arrayList=new ArrayList<>();
        // Neither selection changed: every server row is copied as is, except that a negative
        // stock is shown as 0. Example: stock "-2" becomes "0". A non-numeric stock makes parseInt
        // throw NumberFormatException, which nothing here catches.
        if(color_data_id.equals("") && size_data_id.equals("")){
            arrayList=new ArrayList<>();
            for(int i=0; i < arrayList2.size(); i++){
                VariationDetails arrayGetSet = new VariationDetails();
                arrayGetSet.setColor_term_id(arrayList2.get(i).getColor_term_id());
                arrayGetSet.setColor_term_name(arrayList2.get(i).getColor_term_name());
                arrayGetSet.setSize_term_id(arrayList2.get(i).getSize_term_id());
                arrayGetSet.setSize_term_name(arrayList2.get(i).getSize_term_name());

                if(Integer.parseInt(arrayList2.get(i).getStock()) < 0){
                    arrayGetSet.setStock("0");
                }else{
                    arrayGetSet.setStock(arrayList2.get(i).getStock());
                }

                arrayList.add(arrayGetSet);
            }
        }else{
            // The three checks below exclude each other, and inside this else one of them always
            // holds, so exactly one of them builds arrayList. Here only size changed, so the
            // server colours (split on "_") are crossed with the new sizes (split on ",").
            if(!size_data_id.equals("") && color_data_id.equals("")){
                arrayList=new ArrayList<>();
                String[] new_color_id, new_color_name, new_size_id, new_size_name;
                new_color_id = color_id.split("_");
                new_color_name = color_name.split("_");
                new_size_id = size_data_id.split(",");
                new_size_name = size_data_name.split(",");

                // Example: color_id "4_7" and size_data_id "9,10" give four rows: (4,9), (4,10),
                // (7,9), (7,10). A product with no colours has color_id "", which splits to {""},
                // giving one row per size with an empty colour id.
                for(int i = 0 ; i < new_color_id.length; i++){
                    for(int j = 0 ; j < new_size_id.length ; j++){
                        VariationDetails arrayGetSet = new VariationDetails();
                        arrayGetSet.setColor_term_id(new_color_id[i]);
                        arrayGetSet.setColor_term_name(new_color_name[i]);
                        arrayGetSet.setSize_term_id(new_size_id[j]);
                        arrayGetSet.setSize_term_name(new_size_name[j]);
                        // k counts the server rows with the same colour and size ids. If there are
                        // several, the last one's stock wins; with none, the new pair starts at
                        // "0".
                        int k=0;
                        for (int s=0; s < arrayList2.size(); s++){
                            if(arrayList2.get(s).getColor_term_id().equals(new_color_id[i]) && arrayList2.get(s).getSize_term_id().equals(new_size_id[j])){
                                if(Integer.parseInt(arrayList2.get(s).getStock()) < 0){
                                    arrayGetSet.setStock("0");
                                }else{
                                    arrayGetSet.setStock(arrayList2.get(s).getStock());
                                }
                                k+=1;
                            }
                        }
                        if(k==0){
                            arrayGetSet.setStock("0");
                        }
                        arrayList.add(arrayGetSet);
                    }
                }
            }

            // Mirror of the case above: the new colours (split on ",") are crossed with the server
            // sizes (split on "_").
            if(!color_data_id.equals("") && size_data_id.equals("")){
                arrayList=new ArrayList<>();
                String[] new_color_id, new_color_name, new_size_id, new_size_name;
                new_color_id = color_data_id.split(",");
                new_color_name = color_data_name.split(",");
                new_size_id = size_id.split("_");
                new_size_name = size_name.split("_");

                for(int i = 0 ; i < new_color_id.length; i++){
                    for(int j = 0 ; j < new_size_id.length ; j++){
                        VariationDetails arrayGetSet = new VariationDetails();
                        arrayGetSet.setColor_term_id(new_color_id[i]);
                        arrayGetSet.setColor_term_name(new_color_name[i]);
                        arrayGetSet.setSize_term_id(new_size_id[j]);
                        arrayGetSet.setSize_term_name(new_size_name[j]);
                        int k=0;
                        for (int s=0; s < arrayList2.size(); s++){
                            if(arrayList2.get(s).getColor_term_id().equals(new_color_id[i]) && arrayList2.get(s).getSize_term_id().equals(new_size_id[j])){
                                if(Integer.parseInt(arrayList2.get(s).getStock()) < 0){
                                    arrayGetSet.setStock("0");
                                }else{
                                    arrayGetSet.setStock(arrayList2.get(s).getStock());
                                }
                                k+=1;
                            }
                        }
                        if(k==0){
                            arrayGetSet.setStock("0");
                        }
                        arrayList.add(arrayGetSet);
                    }
                }
            }

            // Both selections changed, so only the new choices are crossed and stock is looked up
            // for each pair in arrayList2, defaulting to "0".
            if(!color_data_id.equals("") && !size_data_id.equals("")){
                    arrayList=new ArrayList<>();
                    String[] new_color_id, new_color_name, new_size_id, new_size_name;
                    new_color_id = color_data_id.split(",");
                    new_color_name = color_data_name.split(",");
                    new_size_id = size_data_id.split(",");
                    new_size_name = size_data_name.split(",");

                    for(int i = 0 ; i < new_color_id.length; i++){
                        for(int j = 0 ; j < new_size_id.length ; j++){
                            VariationDetails arrayGetSet = new VariationDetails();
                            arrayGetSet.setColor_term_id(new_color_id[i]);
                            arrayGetSet.setColor_term_name(new_color_name[i]);
                            arrayGetSet.setSize_term_id(new_size_id[j]);
                            arrayGetSet.setSize_term_name(new_size_name[j]);
                            int k=0;
                            for (int s=0; s < arrayList2.size(); s++){
                                if(arrayList2.get(s).getColor_term_id().equals(new_color_id[i]) && arrayList2.get(s).getSize_term_id().equals(new_size_id[j])){
                                    if(Integer.parseInt(arrayList2.get(s).getStock()) < 0){
                                        arrayGetSet.setStock("0");
                                    }else{
                                        arrayGetSet.setStock(arrayList2.get(s).getStock());
                                    }
                                    k+=1;
                                }
                            }
                            if(k==0){
                                arrayGetSet.setStock("0");
                            }
                            arrayList.add(arrayGetSet);
                        }
                    }

            }
        }

        // The adapter receives arrayList, but submit reads the static
        // RecyclerDialogVariationAdapter.arrayList, so the edited stock values are whatever that
        // class keeps there.
        adapter=new RecyclerDialogVariationAdapter(EditProductActivity.this,arrayList);
        recyclerView.setAdapter(adapter);

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entries are "colour_size_stock" joined by ",". A row with an empty colour id
                // always sends stock 0. Example: rows (4,9,"3") and (4,10,"0") give
                // "4_9_3,4_10_0"; a row with colour "" and size 9 gives "_9_0".
                stock_data = "";
                for(int i = 0; i < RecyclerDialogVariationAdapter.arrayList.size(); i++){
                    if(stock_data.equals("")){
                        if (RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id().equals("")) {
                            stock_data = RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + 0;
                        }else{
                            stock_data = RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getStock();
                        }

                    }else{
                        if (RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id().equals("")) {
                            stock_data = stock_data + "," + RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + 0;
                        } else {
                            stock_data = stock_data + "," + RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getStock();
                        }
                    }
                }

                // saveUpdate runs before this dialog closes and shows its own progress dialog.
                saveUpdate(v);
                d.dismiss();
            }
        });
        d.show();
        d.getWindow().setAttributes(layoutParams);
    }

    /**
     * Validates the form and posts the whole product, with product_id, to add_product.php. When
     * stock_data is still empty, it is built from arrayList2 in the same "colour_size_stock"
     * format, so arrayList2 must be non-null on that path. The progress dialog shown first is
     * dismissed on every exit: failed validation, server response, or network error.
     */
    public void saveUpdate(View v){
        if(stock_data.equals("")){
            for(int i =0; i < arrayList2.size() ; i++){
                if(stock_data.equals("")){
                    if(arrayList2.get(i).getColor_term_id().equals("")){
                        // As in the submit handler, a row with an empty colour id sends stock 0.
                        stock_data = arrayList2.get(i).getColor_term_id() + "_" + arrayList2.get(i).getSize_term_id()+"_"+0;
                    }else{
                        stock_data = arrayList2.get(i).getColor_term_id() + "_" + arrayList2.get(i).getSize_term_id()+"_"+arrayList2.get(i).getStock();
                    }
                }else{
                    if(arrayList2.get(i).getColor_term_id().equals("")){
                        stock_data = stock_data + "," + arrayList2.get(i).getColor_term_id() + "_" + arrayList2.get(i).getSize_term_id()+"_"+0;
                    }else{
                        stock_data = stock_data + "," + arrayList2.get(i).getColor_term_id() + "_" + arrayList2.get(i).getSize_term_id()+"_"+arrayList2.get(i).getStock();
                    }
                }
            }

        }

        progress = new ProgressDialog(EditProductActivity.this);
        // A transparent window background leaves only the progress_bar layout visible;
        // setCancelable(false) blocks back while the request runs.
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);
        // Submit Product Data
        // Initialize
        product_name = findViewById(R.id.product_name);
        product_stock = findViewById(R.id.product_stock);
        product_regular = findViewById(R.id.product_regular);
        product_sale_price = findViewById(R.id.product_sale_price);
        product_description = findViewById(R.id.product_description);
        product_category = findViewById(R.id.product_category);

        // Store Data in variable
        final String ProductName = product_name.getText().toString().trim();
        // The trimmed values are captured as finals because getParams reads them later, when
        // Volley writes the request body.
        final String ProductStock = product_stock.getText().toString().trim();
        final String RegularPrice = product_regular.getText().toString().trim();
        final String SalePrice = product_sale_price.getText().toString().trim();
        final String ProductDescription = product_description.getText().toString().trim();
        // With no selection, for example while categories are still loading, the category is ""
        // and validation below rejects it.
        final String ProductCategory = product_category.getSelectedItem() == null ? "" : product_category.getSelectedItem().toString().trim();

        RequestQueue queue = Volley.newRequestQueue(EditProductActivity.this);
        url = baseUrl + "add_product.php";

        // get Product Attributes
        pro_attributes = "";
        // Entries become "id__terms" joined by "___". Example: map {"1":"4_7","2":"9"} gives
        // "1__4_7___2__9". The order follows HashMap iteration, not the order in which entries
        // were added.
        if (map != null) {
            int i = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (i == 0) {
                    pro_attributes = entry.getKey() + "__" + entry.getValue().toString();
                } else {
                    pro_attributes = pro_attributes + "___" + entry.getKey() + "__" + entry.getValue().toString();
                }
                map.remove(i);
                i++;
            }
        }

        // get value of Radio Button
        String product_type = "";
        // "1" for online and "2" for offline, the same codes that arrive as product_status.
        if(rb_online.isChecked()){
            product_type = "1";
        }else if(rb_offline.isChecked()){
            product_type = "2";
        }

        // Data Validation
        if (ProductName.isEmpty()) {
            // Checks run in this order, and only the first failure sets msg. Sale price and
            // description may be left empty.
            msg = "Please Enter Product Name";
            validate = false;
        } else if(ProductStock.isEmpty()){
            msg = "Please Enter Product Stock";
            validate = false;
        }else if(product_type.equals("")){
            msg = "Please Select Product Type";
            validate = false;
        }
        else if (RegularPrice.isEmpty()) {
            msg = "Please Enter Regular Price";
            validate = false;
        } else if (ProductCategory.isEmpty()) {
            msg = "Please Select Product Category";
            validate = false;
        } else {
            validate = true;
        }

        if (validate) {
            final String finalProduct_type = product_type;
            // A StringRequest is used and the reply is parsed by hand, because the request body
            // has to be form parameters from getParams.
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject response_msg = new JSONObject(response);
                        request_status = response_msg.getBoolean("success");
                        msg = response_msg.getString("message");
                        // On success map is cleared and the screen is relaunched with the same
                        // product_id and product_status, so the form reloads from the server. This
                        // instance is not finished.
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            map.clear();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            Intent redirect = new Intent(EditProductActivity.this,EditProductActivity.class);
                            redirect.putExtra("product_id",getIntent().getStringExtra("product_id"));
                            redirect.putExtra("product_status",getIntent().getStringExtra("product_status"));
                            startActivity(redirect);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed shows the exception message and replaces
                        // err_msg with it.
                        err_msg = e.getMessage();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }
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
                    Map<String, String> product_info = new HashMap<String, String>();
                      product_info.put("product_id", ProductId);
                      product_info.put("product_name", ProductName);
                      product_info.put("category_name", ProductCategory);
                      product_info.put("product_stock", ProductStock);
                      product_info.put("regular_price", RegularPrice);
                      product_info.put("sale_price", SalePrice);
                      product_info.put("product_desc", ProductDescription);
                      product_info.put("stock_data", stock_data);
                      product_info.put("product_type", finalProduct_type);

                      if (pro_attributes != null) {
                          product_info.put("attributes", pro_attributes);

                      }
                      // With bitmapArray empty, no image field is sent at all, not even
                      // product_image when a default was chosen.
                      if (bitmapArray.size() > 0) {
                          int j = 0;
                          if (default_product_image != null) {
                              product_info.put("product_image", imageToString(default_product_image));
                          }
                          // gallery_image_j advances only when an image is written, because
                          // continue skips j++. Example with no default and bitmapArray [A,B,C]: A
                          // is skipped, B becomes gallery_image_0, C gallery_image_1, and the
                          // count is 2. With default D and [A,B]: D is product_image, A and B are
                          // gallery_image_0 and gallery_image_1, and the count is 2.
                          for (int i = 0; i < bitmapArray.size(); i++) {
                              // Membership in oldbitmapArray marks an image downloaded from the
                              // server gallery; both branches encode with the same JPEG/Base64
                              // settings.
                              if (oldbitmapArray.contains(bitmapArray.get(i))) {
                                  if (default_product_image != null) {
                                      if (default_product_image.equals(bitmapArray.get(i))) {
                                          continue;
                                      } else {
                                          product_info.put("gallery_image_" + j, imageToStringOldImage(oldbitmapArray.get(i)));
                                      }
                                  } else {
                                      if (i == 0) {
                                          continue;
                                      } else {
                                          product_info.put("gallery_image_" + j, imageToStringOldImage(oldbitmapArray.get(i)));
                                      }
                                  }
                              } else {
                                  if (default_product_image != null) {
                                      if (default_product_image.equals(bitmapArray.get(i))) {
                                          continue;
                                      } else {
                                          product_info.put("gallery_image_" + j, imageToString(bitmapArray.get(i)));
                                      }
                                  } else {
                                      if (i == 0) {
                                          continue;
                                      } else {
                                          product_info.put("gallery_image_" + j, imageToString(bitmapArray.get(i)));
                                      }
                                  }
                              }
                              j++;

                          }
                          // The count is the number of gallery images sent.
                          product_info.put("gallery_image_count", "" + j);
                      }
                      return product_info;
                }
            };
            // Arguments are a 0 ms initial timeout, at most one retry, and a backoff multiplier of
            // 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            queue.add(stringRequest);
        } else {
            // Failed validation sends nothing, dismisses the progress dialog and shows the first
            // failing message.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Offers a gallery pick or Cancel. The pick result comes back to onActivityResult with request
     * code 2; Cancel opens ManageProductsActivity and leaves this activity on the back stack.
     */
    public void selectImage() {
        final CharSequence[] options = {"Add From Your Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Product Image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so changing a label in the options
                // array means changing it here too.
                if (options[item].equals("Add From Your Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The extra allows picking several images, which then arrive through
                    // getClipData (a single one may arrive as the data).
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, 2);
                }
                else if (options[item].equals("Cancel")) {
                    Intent home_intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
                    startActivity(home_intent);
                    dialog.dismiss();
                }
            }
        });

        //Creating dialog box
        AlertDialog alert = builder.show();

        // Do not dismiss when touched outside
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * Handles three results. Request code 1 adds images from ClipData directly, without cropping.
     * Request code 2 queues the picked URIs and starts cropping the first one. The cropper's own
     * request code decodes one cropped image and either starts the next crop or shows the whole
     * batch. The crop result also passes through the request-code-2 branch below, which ignores it
     * because its code is not 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                try {
                    // Only ClipData is read in this branch; a result that carries a single image
                    // only as its data adds nothing here.
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            Uri imageUri = data.getClipData().getItemAt(i).getUri();

                            // Images are decoded at full size. An IOException stops the loop,
                            // keeping the images already added and dropping the rest.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            bitmapArray.add(bitmap);

                            final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
                            pro_images.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                            final ImageView remove_pro_img = new ImageView(getApplicationContext());
                            remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50,50));
                            remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams(); // Base params on the relative layout
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            final ImageView img_product = new ImageView(getApplicationContext());
                            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                            int padding_in_dp = 10;
                            img_product.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
                            img_product.setImageBitmap(bitmap);
                            // These tiles behave like the gallery tiles, except that the bitmap is
                            // only in bitmapArray, so saveUpdate treats it as a new image.
                            img_product.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProductActivity.this);
                                    builder.setMessage("Want To Set This Image As Default?");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                            default_product_image = bitmap;
                                            bitmapArray.remove(bitmap);
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                                    //Creating dialog box
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            });

                            params.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
                            remove_pro_img.setLayoutParams(params);
                            pro_images.addView(img_product);
                            remove_pro_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(bitmapArray.size() == 1){
                                        Toast.makeText(getApplicationContext(),"Minimum One Image Required",Toast.LENGTH_LONG).show();
                                    }else{
                                        Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                        bitmapArray.remove(bitmap);
                                        // Shows how many images remain after the removal.
                                        Toast.makeText(getApplicationContext(),""+bitmapArray.size(),Toast.LENGTH_LONG).show();
                                        pro_images.removeView(img_product);
                                        pro_images.removeView(remove_pro_img);
                                        product_images.removeView(pro_images);
                                    }
                                }
                            });

                            pro_images.addView(remove_pro_img);
                            product_images.addView(pro_images);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {

                try {
                    {
                        // A pick result is handled here: several images come as ClipData, and a
                        // single one as the result's data, which is wrapped the same way. The
                        // picked URIs are queued and cropped one at a time.
                        if (requestCode == 2 && data.getClipData() == null && data.getData() != null) {
                            data.setClipData(ClipData.newRawUri("", data.getData()));
                        }
                        if (requestCode == 2 && data.getClipData() != null) {
                            // A new pick replaces the previous batch, including any images still
                            // waiting to be cropped.
                            main_bitmapArray = new ArrayList<>();
                            imageArray = new ArrayList<>();
                            int count = data.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                                imageArray.add(imageUri);
                            }
                            image_position = 0;

                            // Only the first URI is cropped now; each crop result starts the next
                            // one.
                            CropImage.activity(imageArray.get(image_position))
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setMultiTouchEnabled(true)
                                    .start(EditProductActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is shown as a toast and logged.
                    Toast.makeText(this, "Toast  =  " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("ubm url", " = ", e);
                }


            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before resultCode is checked; it is used only when the crop
            // succeeded.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Bitmap bitmap1 = null;
                try {
                    // The cropped image is read back through its URI. This relies on
                    // main_bitmapArray and imageArray having been created by the pick that started
                    // the chain.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    main_bitmapArray.add(bitmap1);


                    // Example with three picked images: after the first crop the position is 1,
                    // which is below 3, so the second crop starts; after the third crop the
                    // position is 3, so crop_image shows all three. A cancelled or failed crop
                    // ends the chain, and the crops made so far are never shown.
                    image_position += 1;

                    // Crop the next picked image, or show all cropped images when done
                    if (image_position < imageArray.size()) {
                        CropImage.activity(imageArray.get(image_position))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setMultiTouchEnabled(true)
                                .start(EditProductActivity.this);
                    } else {
                        crop_image();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Adds every cropped bitmap of the batch to bitmapArray and builds its tile. They are not
     * added to oldbitmapArray, so saveUpdate encodes them as new images.
     */
    private void crop_image() {
        for (int i = 0; i < main_bitmapArray.size(); i++) {
            Bitmap bitmap = main_bitmapArray.get(i);

            bitmapArray.add(bitmap);

            // Same tile layout as the server gallery: a 400 px wide container with the image and a
            // 50x50 cross on the right.
            final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
            pro_images.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
            final ImageView remove_pro_img = new ImageView(getApplicationContext());
            remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50,50));
            remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams(); // Base params on the relative layout
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final ImageView img_product = new ImageView(getApplicationContext());
            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
            int padding_in_dp = 10;
            img_product.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
            img_product.setImageBitmap(bitmap);
            img_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProductActivity.this);
                    builder.setMessage("Want To Set This Image As Default?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                            // Yes moves the bitmap out of bitmapArray into default_product_image;
                            // the tile stays visible.
                            default_product_image = bitmap;
                            bitmapArray.remove(bitmap);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    //Creating dialog box
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            params.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
            remove_pro_img.setLayoutParams(params);
            pro_images.addView(img_product);
            remove_pro_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last element of bitmapArray cannot be removed, the same rule as for
                    // server tiles.
                    if (bitmapArray.size() == 1) {
                        Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                    } else {
                        Bitmap bitmap = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                        bitmapArray.remove(bitmap);
                        pro_images.removeView(img_product);
                        pro_images.removeView(remove_pro_img);
                        product_images.removeView(pro_images);
                    }
                }
            });

            pro_images.addView(remove_pro_img);
            product_images.addView(pro_images);
        }
    }

    /**
     * Only reports a denial with a toast. Nothing else in this screen depends on the answer, and
     * the gallery pick is still offered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        {
            // An empty grantResults array means the request was interrupted, and it is reported as
            // a denial.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Codes not handled above go to the superclass, which passes them on to fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Compresses to JPEG at quality 40 and returns Base64 text. Base64.DEFAULT inserts line
     * breaks, and the result is sent as a form field by saveUpdate.
     */
    public String imageToString(Bitmap Product_bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Product_bitmap.compress(Bitmap.CompressFormat.JPEG,40,byteArrayOutputStream);
        byte[] imgByte = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(imgByte, Base64.DEFAULT);

    }

    /**
     * Same encoding as imageToString, used for images that came from the server gallery, so they
     * are compressed again at quality 40 on every save.
     */
    public String imageToStringOldImage(Bitmap Product_bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Product_bitmap.compress(Bitmap.CompressFormat.JPEG,40,byteArrayOutputStream);
        byte[] imgByte = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(imgByte, Base64.DEFAULT);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar arrow always leads to the product list and finishes this screen, whatever
        // screen launched it.
        Intent home_intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
        startActivity(home_intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. ManageProductsActivity is then
        // started explicitly, so back always leads to the product list.
        super.onBackPressed();
        Intent home_intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
        startActivity(home_intent);
        finish();


    }
}
