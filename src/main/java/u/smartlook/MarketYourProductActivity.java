/*
 * Loads a marketing feed from the server with one POST request and fills three two-column grids:
 * latest products, categories and all products. Ticking a cell copies its image to a JPEG file and
 * adds that file's Uri to imageUris, records the item's link in copy_string, and builds
 * sharing_content from the first item ticked while it is empty. The buttons of the sharing panel
 * read these fields at click time to build send intents or a clipboard entry. count_selection
 * counts the ticks and decides whether the copy-link button is shown. The grids fill only after
 * the response arrives, so nothing can be shared until the request has succeeded.
 */
package u.smartlook;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketYourProductActivity extends AppCompatActivity {
    /**
     * Created inside the response handler, so these stay null until the response holds a non-empty
     * "latest_products" or "products" array.
     */
    MarketProductListAdapter LatestProductAdapter,AllProductsListAdapter;
    /**
     * Filled by appending items from the response arrays; nothing in this activity clears them.
     */
    ArrayList<MarketProductList> LatestProductList, AllProductsList;
    GridView recent_product,products,categories;
    MarketCategoryListAdapter ProductCategoriesAdapter;
    ArrayList<MarketCategoryList> ProductCategories;
    LinearLayout sharing_options;
    ImageView share, close_options, copy_link, fb_sharing, insta_sharing, whattsapp_sharing;
    /**
     * Read during field initialisation, before onCreate, to supply the base address and an error
     * text.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * msg holds the last text shown in a toast, and copy_string holds the link of the most
     * recently ticked cell, which is what the copy-link button puts on the clipboard.
     */
    String url,msg,image_url,copy_string;
    /**
     * request_status holds the "success" flag of the latest response.
     */
    Boolean validate = true,request_status;
    String err_msg = apiObject.getErrMsg();
    /**
     * Incremented on each tick and decremented on each untick while above zero; when above 1 the
     * copy-link button is hidden, because copy_string can hold only one link.
     */
    Integer count_selection = 0;
    /**
     * Uris of the image copies for ticked cells, in tick order; the share buttons attach them as
     * streams, and one path sends only the first of them.
     */
    ArrayList<Uri> imageUris;
    /**
     * Text sent with each share; a tick sets it only while it is empty, so the first ticked item
     * supplies it, and most share buttons reset it to "" after starting their intent.
     */
    String sharing_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_your_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is hidden while the sharing panel is open (each tick turns it off) and is
        // restored by the close button.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LatestProductList = new ArrayList<>();
        AllProductsList = new ArrayList<>();
        ProductCategories = new ArrayList<>();
        recent_product = findViewById(R.id.recent_product);
        categories = findViewById(R.id.categories);
        products = findViewById(R.id.products);
        sharing_options = findViewById(R.id.sharing_options);
        copy_link = findViewById(R.id.copy_link);
        fb_sharing = findViewById(R.id.fb_sharing);
        insta_sharing = findViewById(R.id.insta_sharing);
        whattsapp_sharing = findViewById(R.id.whattsapp_sharing);
        share = findViewById(R.id.share);
        close_options = findViewById(R.id.close_options);
        imageUris = new ArrayList<Uri>();

        close_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the panel; ticks, imageUris, count_selection and
                // sharing_content are kept, so the next share still carries the earlier selection.
                sharing_options.setVisibility(View.GONE);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });

        copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores copy_string, the link of the last ticked cell; with more than one tick
                // the button is hidden, so the clipboard receives one link.
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", copy_string);
                clipboard.setPrimaryClip(clip);
                // Reads back the clip just set and shows the confirmation only when its first item
                // carries text.
                if (clipboard.getPrimaryClip().getItemAt(0).getText()!=null)
                {
                    Toast.makeText(getApplicationContext(), "Link Copied", Toast.LENGTH_LONG).show();
                }
            }
        });

        fb_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, so it serves here as the check that the app is installed; otherwise a
                // toast asks for it.
                if (getPackageManager().getLaunchIntentForPackage("com.facebook.katana")!=null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharing_content);
                    shareIntent.setType("text/plain");
                    shareIntent.setType("image/*");
                    // setPackage limits the intent to that one app; createChooser still wraps it
                    // in the system chooser.
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    startActivity(Intent.createChooser(shareIntent, "Send To"));
                    // Clearing the text lets the next tick set new text; the ticks and imageUris
                    // are left as they are.
                    sharing_content = "";
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Install Facebook First",Toast.LENGTH_LONG).show();
                }
            }
        });

        insta_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPackageManager().getLaunchIntentForPackage("com.instagram.android")!=null) {

                    // With at least one image a dialog warns that only one image is sent; on Yes
                    // the intent carries imageUris.get(0), the earliest ticked image still in the
                    // list.
                    if(imageUris.size()>0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MarketYourProductActivity.this);
                        builder.setTitle("Notice");
                        builder.setMessage("You can share only 1 image at a time on Instagram. Do you want to share?");

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // This path puts the text in EXTRA_SUBJECT, while the other share
                                // buttons use EXTRA_TEXT.
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharing_content);
                                shareIntent.setType("text/plain");
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                                startActivity(Intent.createChooser(shareIntent, "Send To"));
                                sharing_content = "";
                            }
                        });
                        // No only dismisses the dialog; nothing is sent and no field changes.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog dlg = builder.create();
                        dlg.show();
                        // Touches outside the dialog do not dismiss it, so the user must pick Yes
                        // or No.
                        dlg.setCanceledOnTouchOutside(false);
                    }
                    else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharing_content);
                        shareIntent.setType("text/plain");
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.instagram.android");
                        // This branch runs only when imageUris is empty, so no image is attached.
                        startActivity(Intent.createChooser(shareIntent, "Send To"));
                        sharing_content = "";
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Install Instagram First",Toast.LENGTH_LONG).show();
                }
            }
        });
        whattsapp_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both packages are looked up first; if both are installed, the first package
                // checked receives the share and the second is not used.
                Intent whatsBizIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                Intent whatsappIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (whatsBizIntent!=null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharing_content);
                    shareIntent.setType("text/plain");
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.whatsapp.w4b");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    startActivity(Intent.createChooser(shareIntent, "Send To"));
                }
                else
                {
                    // The second package is tried only when the first has no launch intent.
                    if(whatsappIntent!=null)
                    {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, sharing_content);
                        shareIntent.setType("text/plain");
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        startActivity(Intent.createChooser(shareIntent, "Send To"));
                        sharing_content = "";
                    }
                    else
                    {
                        // Shown only when neither package can be launched.
                        Toast.makeText(getApplicationContext(),"Please Install Wattsapp First",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharing_content);
                shareIntent.setType("text/plain");
                shareIntent.setType("image/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                sharing_content = "";
            }
        });
        // The endpoint is appended to the configured base address.
        url = baseUrl+"market_your_products.php";

        // A new Volley queue is made each time the activity is created.
        RequestQueue queue = Volley.newRequestQueue(MarketYourProductActivity.this);

        final JsonObjectRequest jsonObjectRequest;

        // POST with a null JSON body; Volley calls the listeners back on the main thread, so they
        // can touch views directly.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or non-boolean "success" throws JSONException, which the catch
                    // below turns into a toast.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        // The three arrays are read in order: latest products, categories,
                        // products. A missing key throws and stops the rest, but grids filled
                        // before it keep their items; e.g. no "categories" key leaves the latest
                        // grid filled and the other two empty.
                        JSONArray latest_product =response.getJSONArray("latest_products");
                        if(latest_product.length()>0)
                        {
                            // Each object needs all four keys; if one is missing, getString
                            // throws, the items added so far stay in the list, and no adapter is
                            // made for this array.
                            for (int i=0;i<latest_product.length();i++)
                            {
                                JSONObject jObj = latest_product.getJSONObject(i);
                                MarketProductList jObjList = new MarketProductList();

                                jObjList.setProductName(jObj.getString("product_name"));
                                jObjList.setProductImage(jObj.getString("product_image"));
                                jObjList.setProductPrice(jObj.getString("product_price"));
                                jObjList.setProductLink(jObj.getString("product_link"));
                                LatestProductList.add(jObjList);
                            }
                            // The anonymous subclass keeps the base adapter's cell and only adds
                            // the tick and tap listeners to it.
                            LatestProductAdapter = new MarketProductListAdapter(getApplicationContext(),R.layout.market_product_custom_layout,LatestProductList){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Final so that the listeners below capture the item at this
                                    // position.
                                    final MarketProductList marketproduct = getItem(position);
                                    View listViewItem = super.getView(position, convertView, parent);
                                    ImageView imgProduct = listViewItem.findViewById(R.id.product_image);

                                    // The listener is set again on every getView call, replacing
                                    // the one on a reused cell, so it always refers to the item
                                    // now shown.
                                    final CheckBox chklatest = listViewItem.findViewById(R.id.product_id);
                                    chklatest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            // A tick opens the panel, counts the selection,
                                            // records the link and attaches an image copy.
                                            if (isChecked)
                                            {
                                                sharing_options.setVisibility(View.VISIBLE);
                                                count_selection =count_selection+1;
                                                // The last tick wins: copy_string is overwritten by
                                                // each new tick.
                                                copy_string = marketproduct.getProductLink();
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                // The Uri points at a freshly written copy of
                                                // whatever image the grid cell shows at the moment
                                                // the box is ticked. Without one (no image yet, or
                                                // the copy could not be written) only the text is
                                                // shared.
                                                Uri image_uri = getLocalBitmapUri(imgProduct);
                                                if (image_uri != null) {
                                                    imageUris.add(image_uri);
                                                }
                                                // The tag keeps the exact Uri, null included, so an
                                                // untick can remove the same object from imageUris.
                                                buttonView.setTag(image_uri);
                                                // Only the first ticked item sets the text; e.g.
                                                // name "Soap", price "50", link L gives "Sale
                                                // !!!\nSoap at Rs.50Buy directly from my website-L".
                                                if (sharing_content.isEmpty()) {
                                                    sharing_content = "Sale !!!\n" + marketproduct.getProductName() + " at Rs." + marketproduct.getProductPrice();
                                                    sharing_content = sharing_content + "Buy directly from my website-" + marketproduct.getProductLink();
                                                }
                                            }
                                             else
                                            {
                                                    // The count is lowered only while positive, which
                                                    // keeps it at zero or above; List.remove(Object)
                                                    // drops the first equal element and leaves the list
                                                    // unchanged if none matches.
                                                    if (count_selection>0) {
                                                    count_selection = count_selection - 1;
                                                    imageUris.remove(buttonView.getTag());
                                                }
                                            }

                                            // The copy-link button is shown for zero or one
                                            // selection and hidden for two or more.
                                            if (count_selection>1)
                                            {
                                                copy_link.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                copy_link.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    imgProduct.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // performClick toggles the box, which fires the change
                                            // listener above, so tapping the image is the same as
                                            // ticking the box.
                                            chklatest.performClick();
                                        }
                                    });
                                    return listViewItem;
                                }
                            };
                            // The grid gets its adapter before the height is computed from the
                            // same adapter.
                            recent_product.setAdapter(LatestProductAdapter);

                            if (LatestProductAdapter != null) {
                                int totalHeight = 0;
                                // Each cell is built with no view to reuse and measured with
                                // measure(0,0), which is UNSPECIFIED in both directions; the
                                // heights are summed here and averaged below.
                                for (int i = 0; i < LatestProductAdapter.getCount(); i++) {
                                    View listItem = LatestProductAdapter.getView(i, null, categories);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }

                                ViewGroup.LayoutParams params = recent_product.getLayoutParams();
                                // The grid is given a fixed height derived from its rows: two
                                // columns, so half as many rows as cells (rounded up), each as
                                // tall as a cell, with the grid's spacing between them. E.g. 5
                                // cells measured at 300 px give 3 rows: 900 px plus two spacings.
                                int rows = (LatestProductAdapter.getCount() + 1) / 2;
                                // Integer division truncates the average; e.g. cells of 301 and
                                // 300 px total 601, giving an average of 300.
                                params.height = totalHeight / LatestProductAdapter.getCount() * rows + recent_product.getVerticalSpacing() * (rows - 1);
                                recent_product.setLayoutParams(params);
                                // requestLayout makes the new fixed height take effect, so the
                                // grid is sized to fit all its rows rather than scrolling on its
                                // own.
                                recent_product.requestLayout();
                            }
                        }

                        // Each category needs "category_name", "category_image" and
                        // "category_link"; a missing one throws before the grid is built.
                        JSONArray categoryArray =response.getJSONArray("categories");
                        if(categoryArray.length()>0)
                        {
                            for (int i=0;i<categoryArray.length();i++)
                            {
                                JSONObject jObj = categoryArray.getJSONObject(i);
                                MarketCategoryList jObjList = new MarketCategoryList();

                                jObjList.setCategoryName(jObj.getString("category_name"));
                                jObjList.setCategoryImage(jObj.getString("category_image"));
                                jObjList.setCategoryLink(jObj.getString("category_link"));
                                ProductCategories.add(jObjList);
                            }
                            // Categories use the same cell layout as products, so the same
                            // product_image and product_id views are looked up.
                            ProductCategoriesAdapter = new MarketCategoryListAdapter(getApplicationContext(),R.layout.market_product_custom_layout,ProductCategories){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    final MarketCategoryList marketcategory = getItem(position);
                                    View listViewItem = super.getView(position, convertView, parent);
                                    ImageView imgProduct = listViewItem.findViewById(R.id.product_image);

                                    final CheckBox chklatest = listViewItem.findViewById(R.id.product_id);
                                    chklatest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked)
                                            {
                                                sharing_options.setVisibility(View.VISIBLE);
                                                count_selection =count_selection+1;
                                                // For a category the copied link is the category's
                                                // link.
                                                copy_string = marketcategory.getCategoryLink();
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                Uri image_uri = getLocalBitmapUri(imgProduct);
                                                if (image_uri != null) {
                                                    imageUris.add(image_uri);
                                                }
                                                buttonView.setTag(image_uri);
                                                if (sharing_content.isEmpty()) {
                                                    // Category text has no price; e.g. name "Shoes" and
                                                    // link L give "Sale !!!\nShoesBuy directly from my
                                                    // website-L".
                                                    sharing_content = "Sale !!!\n" + marketcategory.getCategoryName();
                                                    sharing_content = sharing_content + "Buy directly from my website-" + marketcategory.getCategoryLink();
                                                }
                                            }
                                            else
                                            {
                                                if (count_selection>0) {
                                                    count_selection = count_selection - 1;
                                                    imageUris.remove(buttonView.getTag());
                                                }
                                            }

                                            if (count_selection>1)
                                            {
                                                copy_link.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                copy_link.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    imgProduct.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chklatest.performClick();
                                        }
                                    });
                                    return listViewItem;
                                }
                            };
                            // The categories grid is sized with the same per-row calculation as
                            // the latest grid.
                            categories.setAdapter(ProductCategoriesAdapter);

                            if (ProductCategoriesAdapter != null) {
                                int totalHeight = 0;
                                for (int i = 0; i < ProductCategoriesAdapter.getCount(); i++) {
                                    View listItem = ProductCategoriesAdapter.getView(i, null, categories);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }

                                ViewGroup.LayoutParams params = categories.getLayoutParams();
                                // E.g. 4 cells at 250 px with 10 px spacing give 2 rows: 500 px
                                // plus one spacing, 510 px.
                                int rows = (ProductCategoriesAdapter.getCount() + 1) / 2;
                                params.height = totalHeight / ProductCategoriesAdapter.getCount() * rows + categories.getVerticalSpacing() * (rows - 1);
                                categories.setLayoutParams(params);
                                categories.requestLayout();
                            }
                        }

                        // Read last, so a failure in either earlier array means this grid stays
                        // empty.
                        JSONArray productArray =response.getJSONArray("products");
                        if(productArray.length()>0)
                        {
                            for (int i=0;i<productArray.length();i++)
                            {
                                JSONObject jObj = productArray.getJSONObject(i);
                                MarketProductList jObjList = new MarketProductList();

                                jObjList.setProductName(jObj.getString("product_name"));
                                jObjList.setProductImage(jObj.getString("product_image"));
                                jObjList.setProductPrice(jObj.getString("product_price"));
                                jObjList.setProductLink(jObj.getString("product_link"));
                                AllProductsList.add(jObjList);
                            }
                            // Same tick handling as the latest grid, and all three grids write the
                            // same fields, so ticks across every grid combine into one selection.
                            AllProductsListAdapter = new MarketProductListAdapter(getApplicationContext(),R.layout.market_product_custom_layout,AllProductsList){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    final MarketProductList marketproduct = getItem(position);
                                    View listViewItem = super.getView(position, convertView, parent);
                                    ImageView imgProduct = listViewItem.findViewById(R.id.product_image);


                                    final CheckBox chklatest = listViewItem.findViewById(R.id.product_id);
                                    chklatest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked)
                                            {
                                                sharing_options.setVisibility(View.VISIBLE);
                                                count_selection =count_selection+1;
                                                copy_string = marketproduct.getProductLink();
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                // The image copy is taken at tick time; an image
                                                // that has not loaded yet yields a null Uri and only
                                                // text is shared.
                                                Uri image_uri = getLocalBitmapUri(imgProduct);
                                                if (image_uri != null) {
                                                    imageUris.add(image_uri);
                                                }
                                                buttonView.setTag(image_uri);
                                                if (sharing_content.isEmpty()) {
                                                    sharing_content = "Sale !!!\n" + marketproduct.getProductName() + " at Rs." + marketproduct.getProductPrice();
                                                    sharing_content = sharing_content + "Buy directly from my website-" + marketproduct.getProductLink();
                                                }
                                            }
                                            else
                                            {
                                                if (count_selection>0) {
                                                    count_selection = count_selection - 1;
                                                    imageUris.remove(buttonView.getTag());
                                                }
                                            }

                                            if (count_selection>1)
                                            {
                                                copy_link.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                copy_link.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    imgProduct.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chklatest.performClick();
                                        }
                                    });
                                    return listViewItem;
                                }
                            };
                            // Sized below with the same row formula as the other grids.
                            products.setAdapter(AllProductsListAdapter);

                            if (AllProductsListAdapter != null) {
                                int totalHeight = 0;
                                for (int i = 0; i < AllProductsListAdapter.getCount(); i++) {
                                    View listItem = AllProductsListAdapter.getView(i, null, categories);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }

                                ViewGroup.LayoutParams params = products.getLayoutParams();
                                int rows = (AllProductsListAdapter.getCount() + 1) / 2;
                                params.height = totalHeight / AllProductsListAdapter.getCount() * rows + products.getVerticalSpacing() * (rows - 1);
                                products.setLayoutParams(params);
                                products.requestLayout();
                            }
                        }

                    }
                    else
                    {
                        // When success is false the server's "message" is shown; a missing
                        // "message" throws and the catch shows the exception text instead.
                        msg = response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {

                    // Any JSON error in the handler ends processing at that point and shows the
                    // exception message.
                    msg = e.getMessage();
                    Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reach this listener instead of onResponse, and the
                // grids stay empty.
                msg = error.getMessage();
                Toast.makeText(getApplicationContext(),msg , Toast.LENGTH_LONG).show();
            }
        });
        // Queued requests run in the background, so onCreate returns before any grid is filled.
        queue.add(jsonObjectRequest);
    }


    //Back button
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    //Content sharing
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // A null drawable or one that is not a BitmapDrawable makes the method return null, so the
        // tick still counts but adds no image.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
         else
        {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            // Both paths are only logged under the tag "filepath"; neither affects the result.
            Log.d("filepath",MarketYourProductActivity.this.getApplicationContext().getFilesDir().getPath());
            Log.d("filepath",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
             // The copy is written to the public Downloads directory as share_image_ followed by
             // the current time in milliseconds and ".jpg".
             File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".jpg");
            // mkdirs creates Downloads if it is absent, and its result is ignored; if the file
            // still cannot be opened, FileOutputStream throws and the method returns null.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Each call writes a new file whose name carries the current time in milliseconds, so
            // the ticked box keeps its own Uri (its tag) for unticking.
            bmpUri = Uri.fromFile(file);
            if (bmpUri == null)
             bmpUri = FileProvider.getUriForFile(MarketYourProductActivity.this, "u.smartlook.provider", file);

        } catch (IOException e) {
            // On any IOException the trace is printed and null is returned, so that tick shares
            // text without an image.
            e.printStackTrace();
        }
        return bmpUri;
    }
}
