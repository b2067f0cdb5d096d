/*
 * Runs a screen that creates products: on start it fills a category spinner and a set of attribute
 * buttons from two POST endpoints, then opens the gallery picker. Picked URIs go into imageArray
 * and are cropped one at a time through onActivityResult. The results land in bitmapArray or
 * extrabitmapArray, and crop_image, crop_image_single or multi_crop then draws them as thumbnail
 * tiles. The first batch asks whether the images are for one product or for several; with several,
 * product_turn steps through bitmapArray one product per image by way of btn_skip. Attribute picks
 * live in map and in the colour and size lists, which CreateProduct turns into stock_data before
 * add_product posts everything.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class CreateProductActivity extends AppCompatActivity {

    /**
     * Comma-separated rows of colourId_sizeId_stock, built when the variation dialog in
     * CreateProduct is submitted. It is cleared after a successful save, so a later product
     * without both colours and sizes is posted with an empty value.
     */
    String stock_data = "";
    APIConfiguration apiObject = new APIConfiguration();
    /**
     * Prefix for every endpoint name used here: product_categories.php, get_attribute_terms.php
     * and add_product.php.
     */
    String baseUrl = apiObject.getBaseurl();
    /**
     * Result of the checks in add_product. Each call sets it again, so the value from a previous
     * submit never carries over.
     */
    Boolean validate = true;
    /**
     * Fallback toast text for failed requests. add_product overwrites it with an exception or
     * Volley error message, and the later fallbacks in this class then show that text instead.
     */
    String err_msg = apiObject.getErrMsg();
    RadioButton rb_online;
    RadioButton rb_offline;
    Spinner product_category;
    List<String> category_list;
    ProgressDialog progress;
    /**
     * Success flag of the most recent response. All three requests write this one field.
     */
    Boolean request_status;
    String url;
    String msg;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_CAMERA_PERMISSION_CODE = 1;
    ImageView product_image;
    LinearLayout product_images;
    /**
     * Bitmap sent as product_image. It is set by a Yes in any tile's default dialog and by each
     * skip to the next turn. When it is still null at send time, getParams fills it from
     * bitmapArray.
     */
    Bitmap default_product_image;

    /**
     * Cropped images of the first batch, plus those of later picks in Single Product mode. In
     * Multiple Products mode it holds one image per product, and the current product's image is at
     * index product_turn - 1.
     */
    ArrayList<Bitmap> bitmapArray;
    /**
     * Multiple Products mode only: extra images cropped for the current turn, sent as its gallery.
     * Every skip and every completed save clears them.
     */
    ArrayList<Bitmap> extrabitmapArray;
    Button btn_skip;
    EditText product_name;
    EditText product_stock;
    EditText product_regular;
    EditText product_sale_price;
    EditText product_description;
    LinearLayout variations;
    TextView product_total;
    /**
     * Null until the crop_image dialog is answered, then "Single Product" or "Multiple Products".
     * onActivityResult uses it to choose how a new pick is handled, and getParams uses it to
     * choose which images to send. add_product refuses to send while it is empty.
     */
    String ProductType;
    String[] items;
    /**
     * Term ids split from map for the attribute whose dialog is being opened, used to pre-tick its
     * choices.
     */
    String[] TermsIds;
    /**
     * 1-based position in bitmapArray of the product being edited in Multiple Products mode, shown
     * as "turn/total" in the toolbar.
     */
    Integer product_turn;
    String terms_ids;
    Button btn_attr;
    /**
     * Attribute id mapped to the underscore-joined term ids confirmed with Done. Cancel leaves an
     * entry as it was.
     */
    Map<String, String> map;
    RecyclerDialogVariationAdapter adapter;
    /**
     * Position of the next attribute button within its row, running from 1 to 3. It returns to 0
     * after the third, so five attributes make a row of three and a row of two.
     */
    Integer variation_count = 0;
    /**
     * Attribute string built from map in add_product, in the form id__terms with entries joined by
     * ___.
     */
    String pro_attributes = "";
    String color_data_id = "";
    String size_data_id = "";
    String color_data_name = "";
    String size_data_name = "";
    /**
     * URIs from the latest gallery pick, cropped in list order.
     */
    ArrayList<Uri> imageArray;
    String image_url;
    /**
     * Which mode the current crop batch belongs to. "single" is the first batch, before a type is
     * chosen; "not_single" and "not_multi" are later picks in the Single Product and Multiple
     * Products modes.
     */
    String from_type = "";
    /**
     * Index in imageArray of the image now in the cropper.
     */
    int image_position = 0;


    /**
     * Sets up the toolbar and views and asks for permissions. It then starts the category and
     * attribute requests and opens the image picker at once, so the screen begins with a gallery
     * choice while both responses are still pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        product_total = toolbar.findViewById(R.id.product_total);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rb_online = findViewById(R.id.rb_online);
        rb_offline = findViewById(R.id.rb_offline);

        product_category = findViewById(R.id.product_category);

        category_list = new ArrayList<>();

        product_image = findViewById(R.id.product_image);

        product_images = findViewById(R.id.product_images);

        bitmapArray = new ArrayList<>();

        extrabitmapArray = new ArrayList<>();

        btn_skip = findViewById(R.id.btn_skip);

        variations = findViewById(R.id.variations);

        map = new HashMap<>();

        product_description = findViewById(R.id.product_description);

        // While the description field has focus, the parent is told not to intercept touches, so a
        // drag scrolls the field's text rather than the outer layout. ACTION_SCROLL hands
        // interception back. Returning false lets the EditText still handle the touch itself.
        product_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (product_description.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });


        // Asks for storage read and camera access when they are not yet granted. Denials only
        // raise toasts in onRequestPermissionsResult, and the screen carries on either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_PERMISSION_CODE);
        }

        // The category spinner is filled from this response. add_product reads the selected item,
        // and asks for a category while none is there.
        url = baseUrl + "product_categories.php";

        // Each request in this class makes its own queue through Volley.newRequestQueue.
        RequestQueue run = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray category_array = response.getJSONArray("result");
                        for (int i = 0; i < category_array.length(); i++) {
                            JSONObject category_object = category_array.getJSONObject(i);
                            category_list.add(category_object.getString("category_name"));
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                android.R.layout.simple_spinner_item, category_list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        product_category.setAdapter(dataAdapter);
                    } else {
                        // The message is stored but not shown, and the spinner stays empty.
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
        run.add(jsonObjectRequest);
        // The picker opens straight away. Its Cancel option leaves for ManageProductsActivity, so
        // the screen cannot be used without images.
        selectImage();

        // Tapping the main image picks again. onActivityResult then handles the new images
        // according to ProductType.
        product_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // Moves to the next product in Multiple Products mode. Both checks run on the same value
        // of product_turn, so at the last turn only the first one fires.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last turn a further skip leaves for ManageProductsActivity. With 3 images
                // that happens at turn 3.
                if (product_turn == bitmapArray.size()) {
                    Intent intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
                    startActivity(intent);
                }
                // Otherwise the turn advances and the strip is redrawn with only that turn's
                // image. For example, turn 1 of 3 becomes 2, the label shows "2/3", and
                // bitmapArray.get(1) is shown.
                if (product_turn < bitmapArray.size()) {
                    product_turn++;
                    product_images.removeAllViews();
                    product_total.setText(product_turn + "/" + bitmapArray.size());
                    // Resets the default to this turn's own image, so a default picked for the
                    // previous product is not sent again.
                    default_product_image = bitmapArray.get(product_turn - 1);

                    // A 400 px wide tile holding the image, with a 50 px cross icon aligned to its
                    // top right.
                    final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
                    LinearLayout.LayoutParams drawParm = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
                    pro_images.setLayoutParams(drawParm);


                    final ImageView remove_pro_img = new ImageView(getApplicationContext());
                    remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
                    remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));
                    RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams();
                    layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    final ImageView img_product = new ImageView(getApplicationContext());
                    img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                    img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                    img_product.setPadding(10, 10, 10, 10);
                    img_product.setImageBitmap(bitmapArray.get(product_turn - 1));
                    img_product.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
                            build.setMessage("Want To Set This Image As Default?");
                            build.setCancelable(false);
                            build.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                            default_product_image = selected_image;
                                        }
                                    });
                            build.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = build.create();
                            alert.show();
                        }
                    });
                    layParam.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
                    remove_pro_img.setLayoutParams(layParam);
                    pro_images.addView(img_product);

                    remove_pro_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The last image left in bitmapArray cannot be removed; only a toast
                            // is shown.
                            if (bitmapArray.size() == 1) {
                                Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                            } else {
                                pro_images.removeView(img_product);
                                pro_images.removeView(remove_pro_img);
                                // remove(Object) drops the first element equal to this tile's
                                // bitmap, so the later images shift down one index.
                                bitmapArray.remove(((BitmapDrawable) img_product.getDrawable()).getBitmap());
                                // The next image moved into this turn's place, so it takes this turn.
                                product_turn--;
                                // callOnClick runs this skip listener again, which clears the
                                // strip and shows the image now at index product_turn - 1. For
                                // example, with 3 images at turn 2, a removal leaves 2 images, the
                                // turn drops to 1, and the skip raises it back to 2 to show what
                                // was the third image.
                                btn_skip.callOnClick();
                            }
                        }
                    });
                    pro_images.addView(remove_pro_img);
                    product_images.addView(pro_images);
                }

                // Extra images belonged to the turn just left, so they are dropped before the next
                // product gathers its own.
                if (extrabitmapArray.size() > 0) {
                    extrabitmapArray.clear();
                }

            }
        });


        // Builds one button per attribute, three to a row. Each button opens a multi-choice dialog
        // over that attribute's terms.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = baseUrl + "get_attribute_terms.php";
        final JsonObjectRequest request_attribute = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            request_status = response.getBoolean("success");
                            if (request_status) {
                                JSONArray result = response.getJSONArray("result");
                                // The row stays null until the first button of a group; a new row
                                // is made whenever variation_count reaches 1.
                                LinearLayout inner = null;
                                for (int i = 0; i < result.length(); i++) {
                                    variation_count++;
                                    if (variation_count == 1) {

                                        inner = new LinearLayout(getApplicationContext());
                                        inner.setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                        inner.setOrientation(LinearLayout.HORIZONTAL);
                                    }

                                    final JSONObject attribute = result.getJSONObject(i);
                                    // btn_attr is a shared field that the loop reassigns, but each
                                    // click listener works only on the final locals captured for
                                    // its own attribute.
                                    btn_attr = new Button(getApplicationContext());
                                    btn_attr.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 250));
                                    btn_attr.setText(attribute.getString("attribute_name"));
                                    btn_attr.setTextSize(20);
                                    btn_attr.setPadding(60, 0, 60, 0);
                                    final String AttrName = attribute.getString("attribute_name");
                                    final String Attrid = attribute.getString("attribute_id");
                                    // sIds and attr_name hold term ids and names in term order, so
                                    // index j in the dialog matches both. selectedItems and
                                    // selectedItems_name hold the ticks in the order they were
                                    // made.
                                    final List<String> sIds = new ArrayList<String>();
                                    final List<String> attr_name = new ArrayList<String>();
                                    final List<String> selectedItems = new ArrayList<String>();
                                    final List<String> selectedItems_name = new ArrayList<String>();
                                    // Reset while the buttons are built, so the first dialog
                                    // opened starts from no saved ids.
                                    TermsIds = new String[0];
                                    btn_attr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(CreateProductActivity.this);
                                            // The ticks are rebuilt from map below, so none is kept
                                            // from a dialog closed without Done.
                                            selectedItems.clear();
                                            selectedItems_name.clear();
                                            try {
                                                if (map != null) {
                                                    // Restores the ticks confirmed earlier for this
                                                    // attribute. For example, a saved "12_15" splits
                                                    // into ["12", "15"].
                                                    String selected_TermsIds = map.get(attribute.getString("attribute_id"));
                                                    if (selected_TermsIds != null) {
                                                        String[] g = selected_TermsIds.split("_");
                                                        TermsIds = new String[g.length];
                                                        TermsIds = selected_TermsIds.split("_");
                                                    }
                                                }
                                                // One checked flag per term. All start false, so a
                                                // term stays unticked unless its id is matched
                                                // below.
                                                boolean[] checkedItems = new boolean[attribute.getJSONArray("attribute_term").length()];
                                                if (attribute.getJSONArray("attribute_term").length() > 0) {
                                                    JSONArray attr_array = attribute.getJSONArray("attribute_term");
                                                    items = new String[attr_array.length()];

                                                    for (int j = 0; j < attr_array.length(); j++) {
                                                        JSONObject attr_obj = attr_array.getJSONObject(j);
                                                        items[j] = attr_obj.getString("term_name");
                                                        attr_name.add(attr_obj.getString("term_name"));
                                                        sIds.add(attr_obj.getString("term_id"));
                                                        // Ticks every term whose id is among the saved ids
                                                        // and adds it back to selectedItems. Because of
                                                        // this, pressing Done without changes keeps the
                                                        // earlier choice.
                                                        if (TermsIds.length > 0) {
                                                            for (int k = 0; k < TermsIds.length; k++) {
                                                                if (TermsIds[k].equals(attr_obj.getString("term_id"))) {
                                                                    checkedItems[j] = true;
                                                                    selectedItems.add(sIds.get(j).toString());
                                                                    selectedItems_name.add(attr_name.get(j).toString());
                                                                }
                                                            }
                                                        } else {
                                                            // Reached only when TermsIds is empty, so nothing
                                                            // gets ticked here. At j = 0 the inner loop has
                                                            // nothing to compare, and later terms fall into the
                                                            // branch that leaves them unchecked.
                                                            if (j <= TermsIds.length) {
                                                                for (int k = 0; k < TermsIds.length; k++) {
                                                                    if (TermsIds[k].equals(attr_obj.getString("term_id"))) {
                                                                        checkedItems[j] = true;
                                                                        selectedItems.add(sIds.get(j).toString());
                                                                        selectedItems_name.add(attr_name.get(j).toString());
                                                                    }
                                                                }
                                                            } else {
                                                                selectedItems.remove(sIds.get(j));
                                                                selectedItems_name.remove(attr_name.get(j));
                                                                checkedItems[j] = false;
                                                            }
                                                        }
                                                    }
                                                }
                                                builder.setTitle("Select " + AttrName + " Terms");
                                                // Ticking adds the term's id and name, and unticking
                                                // removes them. The lists change at once, before
                                                // Done or Cancel is pressed.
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
                                                        // attribute id "1" or "2" it also rebuilds the comma
                                                        // lists of colour or size ids and names. For
                                                        // example, ticking 4 then 7 on attribute "1" gives
                                                        // terms_ids "4_7" and color_data_id "4,7", following
                                                        // the order of the ticks.
                                                        terms_ids = "";

                                                        if (Attrid.equals("1")) {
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
                                                            for (int i = 0; i < selectedItems.size(); i++) {
                                                                if (i == 0) {
                                                                    terms_ids = selectedItems.get(i).toString();
                                                                } else {
                                                                    terms_ids = terms_ids + "_" + selectedItems.get(i).toString();
                                                                }
                                                            }
                                                        }

                                                        try {
                                                            // Replaces any earlier entry for this attribute.
                                                            // Done with nothing ticked stores "" and, for
                                                            // attribute "1" or "2", also empties that
                                                            // attribute's comma lists.
                                                            map.put(attribute.getString("attribute_id"), terms_ids);
                                                            selectedItems.clear();
                                                            selectedItems_name.clear();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Cancel drops the ticks without touching map, so
                                                                // the next opening shows the last confirmed choice.
                                                                selectedItems.clear();
                                                                selectedItems_name.clear();
                                                            }
                                                        });
                                                builder.create().show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Add the button to the inner layout
                                    if (inner != null) {
                                        inner.addView(btn_attr);

                                        // The row is added again after every button. Detaching it
                                        // first stops addView from failing on a view that already
                                        // has a parent.
                                        if (inner.getParent() != null) {
                                            ((ViewGroup) inner.getParent()).removeView(inner);
                                        }
                                        variations.addView(inner);
                                    }
                                    // After the third button the next attribute starts a new row.
                                    if (variation_count == 3) {
                                        variation_count = 0;
                                    }
                                }
                            } else {
                                // On failure the variations area is replaced by the server's
                                // message, centred in large black text.
                                msg = response.getString("message");
                                variations.removeAllViews();
                                TextView empty_text = new TextView(getApplicationContext());
                                empty_text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                empty_text.setTextSize(30);
                                empty_text.setText(msg);
                                empty_text.setTextColor(Color.BLACK);
                                empty_text.setGravity(Gravity.CENTER_VERTICAL);
                                empty_text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                variations.addView(empty_text);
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
        queue.add(request_attribute);
    }


    /**
     * The toolbar's back arrow behaves like the system back action.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Offers a gallery pick or Cancel. The gallery pick returns under request code 2, and Cancel
     * leaves for ManageProductsActivity.
     */
    public void selectImage() {
        final CharSequence[] options = {"Add From Your Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Product Image");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Add From Your Gallery")) {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Several images may be chosen at once. They come back as ClipData, or as
                    // plain data when only one is picked.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(i, 2);
                } else if (options[item].equals("Cancel")) {
                    Intent intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        // A touch outside the dialog does not dismiss it, so the user has to choose one of the
        // options.
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * When both colours and sizes are chosen, shows one row for every colour and size pair, each
     * starting at stock "0", and posts only when the dialog's submit button is pressed. Otherwise
     * it posts at once.
     */
    public void CreateProduct(View v) {

        final Dialog d = new Dialog(CreateProductActivity.this);
        d.setContentView(R.layout.dialog_variation_single);
        RecyclerView recyclerView = d.findViewById(R.id.recycler_dialog);
        Button btn_submit = d.findViewById(R.id.btn_submit);
        // The copied window attributes are widened to full width and applied after d.show().
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(d.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // Needs both comma lists to be non-empty; a product with only colours or only sizes skips
        // the grid.
        if (!color_data_id.equals("") && !size_data_id.equals("")) {
            // The id and name lists are split in parallel and paired by index. Done always appends
            // to both together, so their lengths match.
            String[] data_id = color_data_id.split(",");
            String[] data_name = color_data_name.split(",");
            String[] size_d = size_data_id.split(",");
            String[] size_n = size_data_name.split(",");
            ArrayList<VariationDetails> arrayList = new ArrayList<>();
            for (int i = 0; i < data_id.length; i++) {
                for (int j = 0; j < size_d.length; j++) {
                    VariationDetails ss = new VariationDetails();
                    ss.setColor_term_id(data_id[i]);
                    ss.setColor_term_name(data_name[i]);
                    ss.setSize_term_id(size_d[j]);
                    ss.setSize_term_name(size_n[j]);
                    ss.setStock("0");
                    arrayList.add(ss);
                }
            }
            adapter = new RecyclerDialogVariationAdapter(CreateProductActivity.this, arrayList);
            recyclerView.setAdapter(adapter);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stock_data = "";
                    // Builds stock_data from the adapter's static arrayList. For colours "3,5" and
                    // sizes "8,9" the four rows give "3_8_s1,3_9_s2,5_8_s3,5_9_s4", where each s
                    // is that row's stock value.
                    for (int i = 0; i < RecyclerDialogVariationAdapter.arrayList.size(); i++) {
                        if (stock_data.equals("")) {
                            stock_data = RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getStock();
                        } else {
                            stock_data = stock_data + "," + RecyclerDialogVariationAdapter.arrayList.get(i).getColor_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getSize_term_id() + "_" + RecyclerDialogVariationAdapter.arrayList.get(i).getStock();
                        }
                    }
                    add_product(stock_data);
                    d.dismiss();
                }
            });
            // Non-empty id lists always give at least one row, so the dialog never opens empty.
            d.show();
            d.getWindow().setAttributes(lWindowParams);
        } else {
            // Without both colours and sizes, the product is sent with the current stock_data,
            // which is empty unless a variation dialog was submitted earlier for this product.
            add_product(stock_data);
        }
    }

    /**
     * Shows a blocking progress dialog, reads the form, builds pro_attributes and validates. It
     * then posts everything to add_product.php, or dismisses the progress dialog and shows why
     * nothing was sent. The stock_data argument hides the field of the same name inside this
     * method.
     */
    public void add_product(String stock_data) {
        progress = new ProgressDialog(CreateProductActivity.this);
        Window window = progress.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // Set after show(), so this layout takes the place of the content that ProgressDialog
        // creates while it is being shown.
        progress.setContentView(R.layout.progress_bar);
        // The views are looked up again here, since only some were bound in onCreate.
        product_name = findViewById(R.id.product_name);
        product_stock = findViewById(R.id.product_stock);
        product_regular = findViewById(R.id.product_regular);
        product_sale_price = findViewById(R.id.product_sale_price);
        product_description = findViewById(R.id.product_description);
        product_category = findViewById(R.id.product_category);
        final String ProductName = product_name.getText().toString().trim();
        final String ProductStock = product_stock.getText().toString().trim();
        final String RegularPrice = product_regular.getText().toString().trim();
        final String SalePrice = product_sale_price.getText().toString().trim();
        final String ProductDescription = product_description.getText().toString().trim();
        // An empty spinner, for example after the category request failed, gives "" here, which
        // the checks below reject.
        final String ProductCategory = product_category.getSelectedItem() == null ? "" : product_category.getSelectedItem().toString().trim();

        RequestQueue queue = Volley.newRequestQueue(this);
        url = baseUrl + "add_product.php";
        // Joins map entries as id__terms with ___ between them. For example, {1: "4_7", 2: "8"}
        // gives "1__4_7___2__8"; HashMap does not fix the order of the entries.
        pro_attributes = "";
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

        // The online radio button maps to "1" and the offline one to "2". With neither checked the
        // value stays "" and fails the checks below.
        final String product_type;
        if (rb_online.isChecked()) {
            product_type = "1";
        } else if (rb_offline.isChecked()) {
            product_type = "2";
        } else {
            product_type = "";
        }

        // The first failing check sets msg and stops the chain. Sale price and description may be
        // empty. ProductType must already be chosen through crop_image.
        if (ProductName.isEmpty()) {
            msg = "Please Enter Product Name";
            validate = false;
        } else if (ProductStock.isEmpty()) {
            msg = "Please Enter Product Stock";
            validate = false;
        } else if (RegularPrice.isEmpty()) {
            msg = "Please Enter Regular Price";
            validate = false;
        } else if (product_type.equals("")) {
            msg = "Please Select Product Type";
            validate = false;
        } else if (ProductType == null || ProductType.isEmpty()) {
            msg = "Please Select Product Type";
            validate = false;
        } else if (ProductCategory.isEmpty()) {
            msg = "Please Select Product Category";
            validate = false;
        } else {
            validate = true;
        }

        if (validate) {
            // The response body is parsed as JSON by hand. A parse failure lands in the catch
            // below, which shows the exception message.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject res = new JSONObject(response);
                        request_status = res.getBoolean("success");
                        msg = res.getString("message");
                        // On success the shared selections are cleared so that the next product
                        // starts empty. Where the screen goes next depends on ProductType.
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // Saved attribute selections, and the colours, sizes and stock rows
                            // taken from them, are cleared so that the next product starts with
                            // none.
                            map.clear();
                            color_data_id = "";
                            color_data_name = "";
                            size_data_id = "";
                            size_data_name = "";
                            CreateProductActivity.this.stock_data = "";
                            // A single product leaves the screen straight after saving.
                            if (ProductType.equals("Single Product")) {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
                                startActivity(intent);
                            } else if (ProductType.equals("Multiple Products")) {
                                // In multiple mode the last turn leaves the screen, and any
                                // earlier turn skips to the next image.
                                if(product_turn == bitmapArray.size()){
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), ManageProductsActivity.class);
                                    startActivity(intent);
                                }else {
                                    btn_skip.callOnClick();
                                }
                                if (extrabitmapArray.size() > 0) {
                                    extrabitmapArray.clear();
                                }
                                // The text fields are emptied for the next product. The category,
                                // type radio buttons and default image are kept.
                                product_name.setText("");
                                product_description.setText("");
                                product_regular.setText("");
                                product_sale_price.setText("");
                                product_stock.setText("");

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // The exception's message replaces err_msg, so later failures elsewhere in
                        // this class show this text.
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
                // Volley calls this while it builds the form body after queue.add. The images are
                // encoded here as Base64 JPEG strings.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_name", ProductName);
                    params.put("category_name", ProductCategory);
                    params.put("product_stock", ProductStock);
                    params.put("regular_price", RegularPrice);
                    params.put("sale_price", SalePrice);
                    params.put("product_desc", ProductDescription);
                    params.put("stock_data", stock_data);
                    params.put("product_type", product_type);
                    if (pro_attributes != null) {
                        params.put("attributes", pro_attributes);
                    }
                    // Single Product mode sends the default image, or the first image when no
                    // default is set, and sends every other image as a gallery image. For example,
                    // with 3 images and the second as default, gallery_image_count is "2",
                    // gallery_image_0 is the first image and gallery_image_1 the third.
                    if (ProductType.equals("Single Product")) {
                        if (default_product_image != null) {
                            params.put("product_image", imageToString(default_product_image));
                        } else {
                            default_product_image = bitmapArray.get(0);
                            params.put("product_image", imageToString(default_product_image));
                        }

                        // The count is written as size - 1, on the basis that the default is one
                        // of the listed images.
                        if (bitmapArray.size() > 0) {
                            int g_img = 0;
                            params.put("gallery_image_count", bitmapArray.size() - 1 + "");
                            for (int j = 0; j < bitmapArray.size(); j++) {
                                if (default_product_image.equals(bitmapArray.get(j))) {

                                } else {
                                    params.put("gallery_image_" + g_img, imageToString(bitmapArray.get(j)));
                                    g_img++;
                                }
                            }
                        }
                    } else if (ProductType.equals("Multiple Products")) {
                        // Multiple Products mode sends the turn's default, falling back to
                        // bitmapArray.get(product_turn - 1), with this turn's extras as its
                        // gallery.
                        if (default_product_image != null) {
                            params.put("product_image", imageToString(default_product_image));
                        } else {
                            default_product_image = bitmapArray.get(product_turn - 1);
                            params.put("product_image", imageToString(default_product_image));
                        }
                        // With no extras, neither gallery images nor gallery_image_count are sent.
                        if (extrabitmapArray.size() > 0) {
                            int g_img = 0;
                            for (int j = 0; j < extrabitmapArray.size(); j++) {
                                if (default_product_image.equals(extrabitmapArray.get(j))) {

                                } else {
                                    params.put("gallery_image_" + g_img, imageToString(extrabitmapArray.get(j)));
                                    g_img++;
                                }
                            }
                            // The count is the number of extra images sent: the default is
                            // usually the turn's main image, which is not among them.
                            params.put("gallery_image_count", g_img + "");
                        }
                    }
                    return params;
                }
            };
            // The first argument is an initial timeout of 0 ms; the default retry count and
            // backoff multiplier are kept.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            // Nothing is sent, and the toast shows the first failed check.
            progress.dismiss();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles two kinds of result. A crop result stores the cropped bitmap and starts the next
     * crop, or finishes the batch. A gallery result collects the picked URIs and starts cropping
     * the first. The second block checks only RESULT_OK and request codes 1 and 2, so a crop
     * result never enters it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // Loads the cropped file as a full-size bitmap. An IOException is printed and
                    // stops the chain, so the rest of the batch is not cropped.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    if (from_type.equals("not_multi")) {
                        extrabitmapArray.add(bitmap);
                    } else {
                        bitmapArray.add(bitmap);
                    }
                    // For example, a pick of 3 images crops positions 0, 1 and 2. After the third
                    // result image_position is 3 and the mode's tile builder runs.
                    image_position++;
                    if (image_position < imageArray.size()) {
                        CropImage.activity(imageArray.get(image_position))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setMultiTouchEnabled(true)
                                .start(this);
                    } else {
                        // The batch mode chooses the builder: the first batch asks for a type,
                        // Single Product redraws every image, and Multiple Products adds the new
                        // extras.
                        if (from_type.equals("single")) {
                            crop_image();
                        } else if (from_type.equals("not_single")) {
                            crop_image_single();
                        } else if (from_type.equals("not_multi")) {
                            multi_crop();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after the crop block for every successful result.
        if (resultCode == RESULT_OK) {
            // Request code 1 adds each ClipData image straight to bitmapArray and to the strip
            // without cropping, as plain tiles with no remove or default action.
            if (requestCode == 1) {
                try {
                    if (data.getClipData() != null) {
                        int totalItemsSelected = data.getClipData().getItemCount();
                        for (int i = 0; i < totalItemsSelected; i++) {
                            Uri fileUri = data.getClipData().getItemAt(i).getUri();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                            bitmapArray.add(bitmap);

                            ImageView img_product = new ImageView(getApplicationContext());
                            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                            img_product.setPadding(10, 10, 10, 10);
                            img_product.setImageBitmap(bitmap);
                            product_images.addView(img_product);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    // A single picked image comes back as the result's data, without ClipData.
                    if (data.getClipData() == null && data.getData() != null) {
                        // The single URI is wrapped as ClipData, so the code below reads one or
                        // many images the same way.
                        data.setClipData(ClipData.newRawUri("", data.getData()));
                    }
                    if (data.getClipData() != null) {
                        int totalItemsSelected = data.getClipData().getItemCount();
                        // No type chosen yet: this is the first batch, and its crops end in
                        // crop_image.
                        if (ProductType == null) {
                            imageArray = new ArrayList<>();
                            for (int i = 0; i < totalItemsSelected; i++) {
                                Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                imageArray.add(fileUri);
                            }
                            from_type = "single";
                            image_position = 0;
                            CropImage.activity(imageArray.get(0))
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setMultiTouchEnabled(true)
                                    .start(this);
                        } else if (ProductType.equals("Single Product")) {
                            imageArray = new ArrayList<>();
                            // The strip is emptied because crop_image_single redraws every image
                            // in bitmapArray, both old and new.
                            product_images.removeAllViews();
                            for (int i = 0; i < totalItemsSelected; i++) {
                                Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                imageArray.add(fileUri);
                            }
                            from_type = "not_single";
                            image_position = 0;
                            CropImage.activity(imageArray.get(0))
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setMultiTouchEnabled(true)
                                    .start(this);
                        } else {
                            // New images for a multiple-mode turn become extras. Any other
                            // ProductType value leaves the pick unused.
                            if (ProductType.equals("Multiple Products")) {
                                imageArray = new ArrayList<>();
                                for (int i = 0; i < totalItemsSelected; i++) {
                                    Uri fileUri = data.getClipData().getItemAt(i).getUri();
                                    imageArray.add(fileUri);
                                }
                                from_type = "not_multi";
                                image_position = 0;
                                CropImage.activity(imageArray.get(0))
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setMultiTouchEnabled(true)
                                        .start(this);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the extra images just cropped (the last imageArray.size() of extrabitmapArray) to the
     * current product's strip. A remove tap removes that exact Bitmap from extrabitmapArray, and
     * the last remaining image cannot be removed.
     */
    private void multi_crop() {
        // Starts at the first of the new extras. For example, with 5 extras after cropping 2,
        // tiles are built for indexes 3 and 4.
        for (int i = extrabitmapArray.size() - imageArray.size(); i < extrabitmapArray.size(); i++) {
            final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
            LinearLayout.LayoutParams drawParm = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
            pro_images.setLayoutParams(drawParm);

            final ImageView remove_pro_img = new ImageView(getApplicationContext());
            remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
            remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));
            RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams();
            layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final ImageView img_product = new ImageView(getApplicationContext());
            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
            img_product.setPadding(10, 10, 10, 10);
            // Tapping a tile asks whether it becomes the default, and Yes sets
            // default_product_image to that tile's bitmap.
            img_product.setImageBitmap(extrabitmapArray.get(i));

            img_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
                    build.setMessage("Want To Set This Image As Default?");
                    build.setCancelable(false);
                    build.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                    default_product_image = selected_image;
                                }
                            });
                    build.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = build.create();
                    alert.show();
                }
            });
            layParam.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
            remove_pro_img.setLayoutParams(layParam);
            pro_images.addView(img_product);

            remove_pro_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining extra cannot be removed. Otherwise the tile is emptied
                    // and the first matching bitmap is taken out of extrabitmapArray.
                    if (extrabitmapArray.size() == 1) {
                        Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                    } else {
                        pro_images.removeView(img_product);
                        pro_images.removeView(remove_pro_img);
                        Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                        extrabitmapArray.remove(selected_image);
                    }
                }
            });
            pro_images.addView(remove_pro_img);
            product_images.addView(pro_images);
        }
    }

    /**
     * Draws a tile for each image in bitmapArray, with the same default dialog and remove cross as
     * elsewhere. Removal here does not touch product_turn.
     */
    private void crop_image_single() {
        for (int i = 0; i < bitmapArray.size(); i++) {
            final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
            LinearLayout.LayoutParams drawParm = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
            pro_images.setLayoutParams(drawParm);

            final ImageView remove_pro_img = new ImageView(getApplicationContext());
            remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
            remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));
            RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams();
            layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final ImageView img_product = new ImageView(getApplicationContext());
            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
            img_product.setPadding(10, 10, 10, 10);
            img_product.setImageBitmap(bitmapArray.get(i));

            img_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
                    build.setMessage("Want To Set This Image As Default?");
                    build.setCancelable(false);
                    build.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                    default_product_image = selected_image;
                                }
                            });
                    build.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = build.create();
                    alert.show();
                }
            });
            layParam.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
            remove_pro_img.setLayoutParams(layParam);
            pro_images.addView(img_product);

            remove_pro_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmapArray.size() == 1) {
                        Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                    } else {
                        pro_images.removeView(img_product);
                        pro_images.removeView(remove_pro_img);
                        Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                        bitmapArray.remove(selected_image);
                    }
                }
            });
            pro_images.addView(remove_pro_img);
            product_images.addView(pro_images);
        }
    }

    /**
     * Asks once, after the first batch, whether the images are one product or several. The answer
     * sets ProductType and draws the strip for that mode.
     */
    private void crop_image() {
        AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
        build.setMessage("Selected images are for?");
        build.setCancelable(false);
        build.setPositiveButton(
                "Single Product",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Single Product mode shows every image, and any of them can be chosen as
                        // the default or removed.
                        ProductType = "Single Product";
                        for (int i = 0; i < bitmapArray.size(); i++) {
                            final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
                            LinearLayout.LayoutParams drawParm = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
                            pro_images.setLayoutParams(drawParm);

                            final ImageView remove_pro_img = new ImageView(getApplicationContext());
                            remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
                            remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));
                            RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams();
                            layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            final ImageView img_product = new ImageView(getApplicationContext());
                            img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                            img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                            img_product.setPadding(10, 10, 10, 10);
                            img_product.setImageBitmap(bitmapArray.get(i));

                            img_product.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
                                    build.setMessage("Want To Set This Image As Default?");
                                    build.setCancelable(false);
                                    build.setPositiveButton(
                                            "Yes",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                                    default_product_image = selected_image;
                                                }
                                            });
                                    build.setNegativeButton(
                                            "No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    AlertDialog alert = build.create();
                                    alert.show();
                                }
                            });
                            layParam.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
                            remove_pro_img.setLayoutParams(layParam);
                            pro_images.addView(img_product);

                            remove_pro_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bitmapArray.size() == 1) {
                                        Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                                    } else {
                                        pro_images.removeView(img_product);
                                        pro_images.removeView(remove_pro_img);
                                        Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                        bitmapArray.remove(selected_image);
                                    }
                                }
                            });
                            pro_images.addView(remove_pro_img);
                            product_images.addView(pro_images);
                        }
                    }
                });
        build.setNegativeButton(
                "Multiple Products",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Multiple Products mode starts at turn 1 and shows only the first image.
                        // The toolbar counter and the skip button become visible.
                        ProductType = "Multiple Products";
                        product_turn = 1;
                        product_total.setVisibility(View.VISIBLE);
                        product_total.setText(product_turn + "/" + bitmapArray.size());

                        final RelativeLayout pro_images = new RelativeLayout(getApplicationContext());
                        LinearLayout.LayoutParams drawParm = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
                        pro_images.setLayoutParams(drawParm);

                        final ImageView remove_pro_img = new ImageView(getApplicationContext());
                        remove_pro_img.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
                        remove_pro_img.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.cross_icon));
                        RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remove_pro_img.getLayoutParams();
                        layParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        final ImageView img_product = new ImageView(getApplicationContext());
                        img_product.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
                        img_product.setScaleType(ImageView.ScaleType.FIT_XY);
                        img_product.setPadding(10, 10, 10, 10);
                        // Index 0 holds the image for turn 1.
                        img_product.setImageBitmap(bitmapArray.get(0));
                        img_product.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder build = new AlertDialog.Builder(CreateProductActivity.this);
                                build.setMessage("Want To Set This Image As Default?");
                                build.setCancelable(false);
                                build.setPositiveButton(
                                        "Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                                default_product_image = selected_image;
                                            }
                                        });
                                build.setNegativeButton(
                                        "No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert = build.create();
                                alert.show();
                            }
                        });
                        layParam.addRule(RelativeLayout.RIGHT_OF, img_product.getId());
                        remove_pro_img.setLayoutParams(layParam);
                        pro_images.addView(img_product);

                        remove_pro_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (bitmapArray.size() == 1) {
                                    Toast.makeText(getApplicationContext(), "Minimum One Image Required", Toast.LENGTH_LONG).show();
                                } else {
                                    pro_images.removeView(img_product);
                                    pro_images.removeView(remove_pro_img);
                                    Bitmap selected_image = ((BitmapDrawable) img_product.getDrawable()).getBitmap();
                                    bitmapArray.remove(selected_image);
                                    // The next image moved into this turn's place, so it takes this turn.
                                    product_turn--;
                                    btn_skip.callOnClick();
                                }
                            }
                        });
                        pro_images.addView(remove_pro_img);
                        product_images.addView(pro_images);
                        // The skip button stays hidden until this mode is chosen.
                        btn_skip.setVisibility(View.VISIBLE);
                    }
                });
        AlertDialog alert = build.create();
        alert.show();
    }


    /**
     * Denials only raise toasts. An empty grantResults, as when the request is interrupted, also
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // The first result is enough, since each request asks for one permission.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Encodes a bitmap as a JPEG and then as Base64 text for the form body. The result grows with
     * the bitmap's size, since nothing is scaled down first.
     */
    public String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but gives the largest output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] imageBytes = outputStream.toByteArray();

        // Base64.DEFAULT wraps its output with line breaks every 76 characters.
        String encodedImage = android.util.Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

}
