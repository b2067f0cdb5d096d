/*
 * Covers the product management screens: listing, sharing, copying links to and deleting products;
 * creating one product or one product per picked image; editing a product's fields, images and
 * colour and size variations; and categories, attributes, terms and GST settings. Gallery images
 * are small PNGs served through registered content URIs, and each picked image passes through
 * CropImageActivity before the screen uses it. Saving a product first shows a stock dialog with
 * one row per chosen colour and size pair, and the store rows are checked only after that dialog
 * is submitted. Every test starts logged in, and the expected counts follow from the backend's
 * data files: 6 products, 3 categories, 2 attributes and 3 GST settings.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class ProductsTest extends AppTest {

    @Before
    public void setUp() {
        // Each test needs a logged-in user before any screen is built.
        loggedIn();
    }

    // ---- helpers ----

    /** An image in the phone's gallery. */
    private static Uri image(String name, int color) {
        // An 8 by 8 PNG filled with one colour, registered with the content resolver under a media
        // URI, so the app can open that URI as a stream; the supplier hands out a new stream on
        // each open.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /** Picks images in the gallery the screen opened (one comes back as the data), then runs each through the crop screen. */
    private static void pick(Activity activity, Uri... uris) {
        // The screen must have started a pick intent for a result before this is called, or the
        // assertion fails.
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // ClipData is built from every URI but only sent when there are several; a single image
        // comes back as the intent's data instead.
        ClipData clip = ClipData.newRawUri("images", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent picked = new Intent();
        if (uris.length == 1) {
            picked.setData(uris[0]);
        } else {
            picked.setClipData(clip);
        }
        // receiveResult delivers the result to the screen as if the picker had returned.
        screen.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // The screen must start one crop per image, in order; each CropImageActivity is only
        // created, not started, and the result it has set by then is handed back to the screen.
        for (Uri ignored : uris) {
            ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
            assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
            screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
    }

    /** Ticks terms in an attribute's dialog (opened by its button) and presses Done. */
    private static void chooseTerms(Activity activity, String attribute, int... positions) {
        // The attribute's button is found by its text; performItemClick toggles each listed
        // position in the multi-choice list, so with no positions the dialog is confirmed with its
        // current ticks.
        click(activity, attribute);
        ListView terms = dialog().getListView();
        for (int position : positions) {
            terms.performItemClick(null, position, 0);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The rows of the colour x size stock dialog. */
    private static RecyclerView stockRows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recycler_dialog);
        // The rows are awaited until every adapter item is a child view, so getChildAt(position)
        // lines up with the adapter position.
        waitUntil(() -> rows.getChildCount() == rows.getAdapter().getItemCount());
        return rows;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return text(rows.getChildAt(position), id);
    }

    private JSONObject product(String name) {
        // Finds products by exact name and returns the first match, or null when none is stored.
        List<JSONObject> rows = backend.store.rows("products", p -> p.optString("name").equals(name));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ProductManagementActivity menu() {
        // The product management menu is built with no intent extras.
        return Robolectric.buildActivity(ProductManagementActivity.class).setup().get();
    }

    // ---- tests ----

    @Test
    public void listsSharesCopiesAndDeletesProducts() {
        ProductManagementActivity menu = menu();
        click(menu, "Products");
        ManageProductsActivity list = next(menu, ManageProductsActivity.class);
        ListView rows = list.findViewById(R.id.product_list);
        View row = row(rows, 0);
        // The list shows all 6 products, with Banarasi Dupatta first and its stock of 25.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("Banarasi Dupatta", text(row, R.id.product_name));
        assertEquals("25", text(row, R.id.product_stock));
        ImageView picture = row.findViewById(R.id.product_image);
        // The row's picture loads asynchronously, so the wait lasts until a bitmap is set.
        waitUntil(Duration.ofMillis(50), () -> picture.getDrawable() instanceof BitmapDrawable);

        // Without WhatsApp installed the share must stop at a toast; after both apps are
        // installed, every one of the four share buttons must open a chooser.
        row.findViewById(R.id.whattsapp_share).performClick();
        waitForToast("Please Install Wattsapp First");
        installApp("com.whatsapp");
        installApp("com.instagram.android");
        // The share text joins the price and "Buy" with no space, and ends with the product's link
        // on the backend URL.
        String text = "Sale !!!\nBanarasi Dupatta at Rs.799Buy directly from my website-" + backend.url() + "product/banarasi-dupatta";
        for (int id : new int[]{R.id.whattsapp_share, R.id.whattsappshare, R.id.instagram_share, R.id.instagramshare}) {
            row.findViewById(id).performClick();
            Intent chooser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Each share carries the product picture as a file URI stream.
            assertEquals("file", stream.getScheme());
        }

        // Copy link must put the same product link on the clipboard and show a toast.
        row.findViewById(R.id.copy_link).performClick();
        waitForToast("Link Copied");
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.url() + "product/banarasi-dupatta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The second row's view is kept before any deletion.
        View second = row(rows, 1);
        // Deleting the first row removes product 6, leaving 5 rows with Anarkali Kurti at index 1.
        row.findViewById(R.id.btn_delete_product).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        assertNull(backend.store.find("products", "6"));
        assertEquals("Anarkali Kurti", text(row(rows, 1), R.id.product_name));
        // a row bound before that deletion still takes its own product off the list
        second.findViewById(R.id.btn_delete_product).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        // The kept row deletes product 5, the product it was bound to, so 4 rows remain and
        // Anarkali Kurti moves to the top.
        assertNull(backend.store.find("products", "5"));
        assertEquals("Anarkali Kurti", text(row(rows, 0), R.id.product_name));
    }

    @Test
    public void createsASingleProductWithGalleryTermsAndStock() {
        ProductManagementActivity menu = menu();
        click(menu, "Products");
        ManageProductsActivity list = next(menu, ManageProductsActivity.class);
        click(list, "Add product");
        CreateProductActivity create = next(list, CreateProductActivity.class);
        // Item 0 of the screen's opening dialog leads to the gallery picker; two images are picked
        // and cropped.
        dialog().getListView().performItemClick(null, 0, 0);
        pick(create, image("front", 0xffff0000), image("back", 0xff0000ff));
        press(DialogInterface.BUTTON_POSITIVE); // Single Product
        LinearLayout strip = create.findViewById(R.id.product_images);
        // In single mode both images appear in the strip.
        assertEquals(2, strip.getChildCount());

        Spinner category = create.findViewById(R.id.product_category);
        // The category spinner and the Size attribute load from the backend, so the form waits for
        // both.
        waitUntil(() -> category.getAdapter() != null && withText(create.findViewById(R.id.variations), "Size") != null);
        // Category item 1 is stored below as category_id 2.
        category.setSelection(1);
        // Two colours and two sizes are ticked first.
        chooseTerms(create, "Colour", 0, 1);
        chooseTerms(create, "Size", 0, 1);
        chooseTerms(create, "Size", 2); // reopened: S and M stay ticked, L is added
        // ticks in a dialog closed by Cancel, or by a tap outside it, are not kept
        click(create, "Colour");
        // Item 2 ticked here is dropped by Cancel, and item 0 in the next dialog is dropped by the
        // cancel from outside.
        dialog().getListView().performItemClick(null, 2, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        click(create, "Size");
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().cancel();
        // Confirming both dialogs untouched keeps 2 colours and 3 sizes ticked.
        chooseTerms(create, "Colour");
        chooseTerms(create, "Size");

        // The stock dialog opens even without a name; its submit is what refuses the missing name.
        click(create, "Save product");
        stockRows();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("Please Enter Product Name");
        type(create, R.id.product_name, "Silk Kurti");
        type(create, R.id.product_stock, "12");
        type(create, R.id.product_regular, "999");
        type(create, R.id.product_sale_price, "899");
        type(create, R.id.product_description, "Silk kurti with mirror work.");
        click(create, "Save product");
        RecyclerView rows = stockRows();
        // 2 colours times 3 sizes gives 6 rows, listed colour by colour: row 2 is Red L and row 3
        // the first Blue row.
        assertEquals(6, rows.getChildCount());
        assertEquals("Red", rowText(rows, 2, R.id.color_term_name));
        assertEquals("L", rowText(rows, 2, R.id.size_term_name));
        assertEquals("Blue", rowText(rows, 3, R.id.color_term_name));
        ((EditText) rows.getChildAt(2).findViewById(R.id.variation_stock)).setText("7");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> product("Silk Kurti") != null);
        JSONObject saved = product("Silk Kurti");
        assertEquals(2, saved.optInt("category_id"));
        assertEquals(999, saved.optInt("regular_price"));
        assertEquals(899, saved.optInt("sale_price"));
        assertEquals(12, saved.optInt("stock"));
        assertEquals("1", saved.optString("status"));
        // The product is stored active with status 1 and type 2.
        assertEquals("2", saved.optString("type"));
        assertEquals("Silk kurti with mirror work.", saved.optString("description"));
        // The first image becomes the uploaded main image, and the other one is the only gallery
        // entry.
        assertTrue(saved.optString("image").startsWith("images/uploads/"));
        assertEquals(1, saved.optJSONArray("gallery").length());
        JSONArray variations = saved.optJSONArray("variations");
        assertEquals(6, variations.length());
        // The third variation joins colour term 1, size term 6 and stock 7.
        assertEquals("1_6_7", variations.optJSONObject(2).optString("color_term_id") + "_"
                + variations.optJSONObject(2).optString("size_term_id") + "_" + variations.optJSONObject(2).optInt("stock"));
        // Both attributes used are saved on the product.
        assertEquals(2, saved.optJSONArray("attributes").length());

        // After saving, the app returns to the product list with the new product at the top.
        ManageProductsActivity after = next(create, ManageProductsActivity.class);
        ListView products = after.findViewById(R.id.product_list);
        assertEquals("Silk Kurti", text(row(products, 0), R.id.product_name));
    }

    @Test
    public void createsOneProductPerImageInMultipleMode() {
        // Here the list screen is built directly, without the menu.
        ManageProductsActivity list = Robolectric.buildActivity(ManageProductsActivity.class).setup().get();
        click(list, "Add product");
        CreateProductActivity create = next(list, CreateProductActivity.class);
        dialog().getListView().performItemClick(null, 0, 0);
        pick(create, image("one", 0xffff0000), image("two", 0xff00ff00), image("three", 0xff0000ff));
        // The negative button chooses multiple mode, and the counter starts at 1/3 for three
        // images.
        press(DialogInterface.BUTTON_NEGATIVE); // Multiple Products
        TextView turn = create.findViewById(R.id.product_total);
        assertEquals("1/3", turn.getText().toString());
        Spinner category = create.findViewById(R.id.product_category);
        waitUntil(() -> category.getAdapter() != null && withText(create.findViewById(R.id.variations), "Size") != null);

        type(create, R.id.product_name, "Red Dupatta");
        type(create, R.id.product_stock, "4");
        type(create, R.id.product_regular, "450");
        chooseTerms(create, "Colour", 0);
        chooseTerms(create, "Size", 0);
        click(create, "Save product");
        // One colour and one size give a single stock row.
        assertEquals(1, stockRows().getChildCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // Submitting saves the first product and moves the counter to 2/3; the form is cleared and
        // that product has no gallery images.
        waitUntil(() -> "2/3".equals(turn.getText().toString()));
        assertEquals(1, product("Red Dupatta").optJSONArray("variations").length());
        assertEquals("", ((EditText) create.findViewById(R.id.product_name)).getText().toString());
        assertEquals(0, product("Red Dupatta").optJSONArray("gallery").length());

        // the cross of the second image drops that image, not the first one, and the third takes its turn
        LinearLayout strip = create.findViewById(R.id.product_images);
        Bitmap first = create.bitmapArray.get(0);
        Bitmap third = create.bitmapArray.get(2);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        // The cross on the strip's first view removes the second image from bitmapArray, leaving
        // the first and third; the counter drops to 2/2 and the strip shows the third image.
        assertEquals(List.of(first, third), create.bitmapArray);
        assertEquals("2/2", turn.getText().toString());
        assertSame(third, ((BitmapDrawable) ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap());

        // extra gallery images for the next product, picked one at a time
        for (int colour : new int[]{0xff008800, 0xff00aa00}) {
            // Tapping the main image and choosing item 0 picks one extra gallery image per round.
            create.findViewById(R.id.product_image).performClick();
            dialog().getListView().performItemClick(null, 0, 0);
            pick(create, image("two-" + colour, colour));
        }
        // The strip then holds the third image plus two extras.
        assertEquals(3, strip.getChildCount());
        type(create, R.id.product_name, "Blue Dupatta");
        type(create, R.id.product_stock, "5");
        type(create, R.id.product_regular, "460");
        click(create, "Save product");
        next(create, ManageProductsActivity.class); // the last turn's save returns to the list
        // The second product keeps both extra images as its gallery, and has no variations.
        assertEquals(2, product("Blue Dupatta").optJSONArray("gallery").length());
        assertEquals(0, product("Blue Dupatta").optJSONArray("variations").length()); // none chosen for it
        // 6 starting products plus 2 new ones make 8.
        assertEquals(8, backend.store.rows("products", p -> true).size());
    }

    @Test
    public void editsAProductAndItsVariationsAndImages() throws Exception {
        ManageProductsActivity list = Robolectric.buildActivity(ManageProductsActivity.class).setup().get();
        View row = row((ListView) list.findViewById(R.id.product_list), 3); // Printed Kurti
        // The edit button opens EditProductActivity for Printed Kurti.
        row.findViewById(R.id.btn_edit_product).performClick();
        EditProductActivity edit = next(list, EditProductActivity.class);
        Spinner category = edit.findViewById(R.id.product_category);
        // The screen must load the product's 2 stored images, its categories and the Colour
        // attribute before anything is changed.
        waitUntil(Duration.ofMillis(50), () -> edit.bitmapArray.size() == 2);
        waitUntil(() -> category.getAdapter() != null);
        waitUntil(() -> withText(edit.findViewById(R.id.variations), "Colour") != null);
        assertEquals("Printed Kurti", ((EditText) edit.findViewById(R.id.product_name)).getText().toString());
        // The stored name and Kurtis category are preselected.
        assertEquals("Kurtis", category.getSelectedItem().toString());

        // the back picture becomes the main image, and one more picture is picked alone
        LinearLayout strip = edit.findViewById(R.id.product_images);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        // Confirming the dialog opened from the second image's picture makes it the main image.
        press(DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.product_image).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        // One more image is picked and cropped on its own.
        pick(edit, image("side", 0xff00ff00));
        // the colour dialog, confirmed once as it was, then Black added; L ticked in a dialog left by a tap outside
        chooseTerms(edit, "Colour");
        // Item 2 is Black, added to the colours already ticked.
        chooseTerms(edit, "Colour", 2);
        click(edit, "Size");
        dialog().getListView().performItemClick(null, 2, 0);
        dialog().cancel();
        // The Size dialog, left with L ticked, keeps its old ticks and is then confirmed
        // unchanged.
        chooseTerms(edit, "Size");

        type(edit, R.id.product_name, "Printed Cotton Kurti");
        type(edit, R.id.product_regular, "850");
        click(edit, "Save product");
        RecyclerView rows = stockRows();
        // Three colours times two sizes make 6 rows; row 1, Red M, shows its stored stock of 8 and
        // is changed to 3.
        assertEquals(6, rows.getChildCount());
        assertEquals("Red", rowText(rows, 1, R.id.color_term_name));
        assertEquals("M", rowText(rows, 1, R.id.size_term_name));
        assertEquals("8", rowText(rows, 1, R.id.variation_stock));
        // Black comes after the two stored colours, starting at row 4.
        assertEquals("Black", rowText(rows, 4, R.id.color_term_name));
        ((EditText) rows.getChildAt(1).findViewById(R.id.variation_stock)).setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> product("Printed Cotton Kurti") != null);
        // The edit updates product 3 in place: new name, price 850, stock 3 on variation 1, a new
        // uploaded main image and 2 gallery images.
        JSONObject saved = backend.store.find("products", "3");
        assertEquals("Printed Cotton Kurti", saved.getString("name"));
        assertEquals(850, saved.getInt("regular_price"));
        assertEquals(3, saved.getJSONArray("variations").getJSONObject(1).getInt("stock"));
        assertTrue(saved.getString("image").startsWith("images/uploads/"));
        assertEquals(2, saved.getJSONArray("gallery").length());
        // No product is added, so the count stays at 6.
        assertEquals(6, backend.store.rows("products", p -> true).size());
        // After saving, the app reopens the edit screen for product 3.
        EditProductActivity again = next(edit, EditProductActivity.class);
        assertEquals("3", again.getIntent().getStringExtra("product_id"));
    }

    @Test
    public void asksForACategoryWhileNoneHasLoaded() {
        // Deleting all three categories leaves the category spinner with none to choose.
        for (String id : new String[]{"1", "2", "3"}) {
            backend.store.delete("categories", id);
        }
        CreateProductActivity create = Robolectric.buildActivity(CreateProductActivity.class).setup().get();
        dialog().getListView().performItemClick(null, 0, 0);
        pick(create, image("front", 0xffff0000));
        press(DialogInterface.BUTTON_POSITIVE); // Single Product
        waitUntil(() -> withText(create.findViewById(R.id.variations), "Size") != null);
        type(create, R.id.product_name, "Silk Kurti");
        type(create, R.id.product_stock, "12");
        type(create, R.id.product_regular, "999");
        click(create, "Save product");
        // Saving a new product without any category must stop at a toast.
        waitForToast("Please Select Product Category");

        // a product without colours gets its sizes alone
        Intent intent = new Intent().putExtra("product_id", "1").putExtra("product_status", "1");
        // Product 1 is opened for editing while still without categories.
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        // The wait lasts until both the Size attribute and the product's name have loaded.
        waitUntil(() -> withText(edit.findViewById(R.id.variations), "Size") != null && text(edit, R.id.product_name).equals("Silk Saree"));
        chooseTerms(edit, "Size", 0, 1);
        click(edit, "Save product");
        RecyclerView rows = stockRows();
        // With sizes only, the stock dialog lists one row per size: 2 rows, with M second.
        assertEquals(2, rows.getChildCount());
        assertEquals("M", rowText(rows, 1, R.id.size_term_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // The stock dialog's submit also refuses the missing category, so the count stays at 6.
        waitForToast("Please Select Product Category");
        assertEquals(6, backend.store.rows("products", p -> true).size());
    }

    @Test
    public void savesAProductWhileTheShopHasNoAttributes() {
        // Deleting both attributes leaves the shop with none, so the variations area shows its
        // no-attributes message.
        backend.store.delete("attributes", "1");
        backend.store.delete("attributes", "2");
        Intent intent = new Intent().putExtra("product_id", "1").putExtra("product_status", "1");
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        waitUntil(() -> withText(edit.findViewById(R.id.variations), "No attributes found. Add attributes first.") != null
                && ((Spinner) edit.findViewById(R.id.product_category)).getAdapter() != null);
        type(edit, R.id.product_regular, "2500");
        click(edit, "Save product");
        // The stock dialog then has no rows, and its submit saves the product with the new regular
        // price.
        assertEquals(0, stockRows().getChildCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("Product updated successfully.");
        assertEquals(2500, backend.store.find("products", "1").optInt("regular_price"));
    }

    @Test
    public void listsCreatesAndRenamesCategories() {
        ProductManagementActivity menu = menu();
        click(menu, "Product categories");
        ProductCategoryActivity categories = next(menu, ProductCategoryActivity.class);
        ListView rows = categories.findViewById(R.id.product_category);
        // The list shows 3 categories, Sarees first.
        assertEquals("Sarees", text(row(rows, 0), R.id.category_name));
        assertEquals(3, rows.getAdapter().getCount());

        click(categories, "Create category");
        CreateProductCategoryActivity create = next(categories, CreateProductCategoryActivity.class);
        // A new category needs both a name and an image; each is refused with its own toast.
        click(create, "Save category");
        waitForToast("Please Enter Category Name.");
        type(create, R.id.category_name, "Lehengas");
        click(create, "Save category");
        waitForToast("Please Select Category Image.");
        create.findViewById(R.id.category_image).performClick();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        // The category image is returned straight from the picker, with no crop step.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image("lehenga", 0xffaa00aa)));
        click(create, "Save category");
        waitForToast("Category added successfully.");
        ProductCategoryActivity listed = next(create, ProductCategoryActivity.class);
        ListView after = listed.findViewById(R.id.product_category);
        assertEquals("Lehengas", text(row(after, 3), R.id.category_name));
        // The new category gets id 4, row 3, and an uploaded image path.
        assertTrue(backend.store.find("categories", "4").optString("image").startsWith("images/uploads/"));

        // Row 1 opens Kurtis for editing; its name loads from the backend before it is changed.
        row(after, 1).findViewById(R.id.edit_category).performClick();
        EditProductCategoryActivity edit = next(listed, EditProductCategoryActivity.class);
        EditText name = edit.findViewById(R.id.category_name);
        waitUntil(() -> name.getText().toString().equals("Kurtis"));
        name.setText("Kurta Sets");
        click(edit, "Save category");
        waitForToast("Category updated successfully.");
        assertEquals("Kurta Sets", backend.store.find("categories", "2").optString("name"));
        // Renaming without picking an image keeps the stored image path, and no category is added.
        assertEquals("images/category-kurtis.png", backend.store.find("categories", "2").optString("image"));
        assertEquals(4, backend.store.rows("categories", c -> true).size());
        next(edit, ProductCategoryActivity.class);
    }

    @Test
    public void addsRenamesAndDeletesAttributes() {
        ProductManagementActivity menu = menu();
        click(menu, "Product attributes");
        ManageProductAttributesActivity attributes = next(menu, ManageProductAttributesActivity.class);
        ListView rows = attributes.findViewById(R.id.product_attributes);
        // The list shows 2 attributes, the first with symbol C.
        assertEquals("C", text(row(rows, 0), R.id.attribute_symbol));
        assertEquals(2, rows.getAdapter().getCount());

        click(attributes, "Add attribute");
        AddNewProductAttributeActivity add = next(attributes, AddNewProductAttributeActivity.class);
        // A new attribute Fabric is added and appears as row 2 of the refreshed list.
        type(add, R.id.attribute_title, "Fabric");
        click(add, "Add attribute");
        waitForToast("Attribute added successfully.");
        ManageProductAttributesActivity listed = next(add, ManageProductAttributesActivity.class);
        ListView after = listed.findViewById(R.id.product_attributes);
        assertEquals("Fabric", text(row(after, 2), R.id.attribute_name));

        // The edit screen for Fabric must refuse an empty title before saving Material under id 3.
        row(after, 2).findViewById(R.id.edit_attribute).performClick();
        EditProductAttributeActivity edit = next(listed, EditProductAttributeActivity.class);
        EditText title = edit.findViewById(R.id.attribute_title);
        assertEquals("Fabric", title.getText().toString());
        title.setText("");
        click(edit, "Save attribute");
        waitForToast("Please Enter Attribute Title.");
        title.setText("Material");
        click(edit, "Save attribute");
        waitForToast("Attribute updated successfully.");
        assertEquals("Material", backend.store.find("attributes", "3").optString("name"));
        next(edit, ManageProductAttributesActivity.class);

        // The row comes from the earlier list screen; deleting attribute 1 also removes every term
        // with attribute_id 1.
        row(after, 0).findViewById(R.id.remove_attribute).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Attribute deleted successfully.");
        assertNull(backend.store.find("attributes", "1"));
        assertTrue(backend.store.rows("terms", t -> t.optInt("attribute_id") == 1).isEmpty());
        next(listed, ManageProductAttributesActivity.class);
    }

    @Test
    public void listsAndAddsTerms() {
        ManageProductAttributesActivity attributes = Robolectric.buildActivity(ManageProductAttributesActivity.class).setup().get();
        ListView rows = attributes.findViewById(R.id.product_attributes);
        // The terms of the first attribute list 3 entries, Red first with symbol R.
        row(rows, 0).findViewById(R.id.view_term).performClick();
        ManageAttributeTermsActivity terms = next(attributes, ManageAttributeTermsActivity.class);
        ListView list = terms.findViewById(R.id.attribute_terms);
        View first = row(list, 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("R", text(first, R.id.term_symbol));
        assertEquals("Red", text(first, R.id.term_name));

        terms.findViewById(R.id.add_term).performClick();
        AddTermActivity add = next(terms, AddTermActivity.class);
        // A term needs a name; Green is added as row 3.
        click(add, "Add term");
        waitForToast("Please Enter Term Name.");
        type(add, R.id.term_name, "Green");
        click(add, "Add term");
        waitForToast("Term added successfully.");
        ManageAttributeTermsActivity after = next(add, ManageAttributeTermsActivity.class);
        ListView more = after.findViewById(R.id.attribute_terms);
        assertEquals("Green", text(row(more, 3), R.id.term_name));

        // an attribute without terms shows the server's message in place of the list
        backend.store.table("attributes").put(new JSONObject(java.util.Map.of("id", 3, "name", "Fabric")));
        // The terms screen is built for attribute 3, which is added with no terms, so the server's
        // message shows in place of the list.
        Intent fabric = new Intent().putExtra("attribute_id", "3").putExtra("attribute_name", "Fabric");
        ManageAttributeTermsActivity empty = Robolectric.buildActivity(ManageAttributeTermsActivity.class, fabric).setup().get();
        waitUntil(() -> withText(empty.findViewById(R.id.terms), "No terms found.") != null);
    }

    @Test
    public void listsAddsAndEditsGstSettings() throws ReflectiveOperationException {
        ProductManagementActivity menu = menu();
        click(menu, "GST settings");
        ManageGSTSettingsActivity settings = next(menu, ManageGSTSettingsActivity.class);
        ListView rows = settings.findViewById(R.id.gst_settings);
        View third = row(rows, 2);
        // The third setting reads 18% and is inactive.
        assertEquals("18%", text(third, R.id.gst_settings));
        assertEquals("Inactive", text(third, R.id.setting_status));

        click(settings, "Add GST setting");
        AddGSTSettingsActivity add = next(settings, AddGSTSettingsActivity.class);
        click(add, "Add GST setting");
        waitForToast("Please Enter GST Percentage");
        // 150 is out of range and 12a is not a number; both get the same range toast.
        type(add, R.id.gst_percentage, "150");
        click(add, "Add GST setting");
        waitForToast("You can entered percentage amount between 1 to 100");
        type(add, R.id.gst_percentage, "12a");
        click(add, "Add GST setting");
        waitForToast("You can entered percentage amount between 1 to 100");
        type(add, R.id.gst_percentage, "28");
        click(add, "Add GST setting");
        // A valid percentage still needs a status; spinner item 1 stores Active.
        waitForToast("Please Select GST Setting Status");
        ((Spinner) add.findViewById(R.id.gst_status)).setSelection(1);
        click(add, "Add GST setting");
        waitForToast("GST setting added successfully.");
        // The new setting gets id 4 and the refreshed list shows 4 rows.
        JSONObject added = backend.store.find("gst_settings", "4");
        assertEquals(28, added.optInt("percentage"));
        assertEquals("Active", added.optString("status"));
        ManageGSTSettingsActivity listed = next(add, ManageGSTSettingsActivity.class);
        ListView after = listed.findViewById(R.id.gst_settings);
        waitUntil(() -> after.getAdapter() != null && after.getAdapter().getCount() == 4);

        row(after, 0).findViewById(R.id.edit_setting).performClick();
        // The edit screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent toEdit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditGSTSettingsActivity edit = Robolectric.buildActivity(EditGSTSettingsActivity.class, toEdit).setup().get();
        assertEquals("5", ((EditText) edit.findViewById(R.id.gst_percentage)).getText().toString());
        Spinner status = edit.findViewById(R.id.gst_status);
        assertEquals("Active", status.getSelectedItem().toString());
        // 6% is saved as the number 6, while status item 0 is refused; item 2 stores Inactive.
        type(edit, R.id.gst_percentage, "6%");
        status.setSelection(0);
        click(edit, "Save");
        waitForToast("Please Select GST Setting Status");
        status.setSelection(2);
        click(edit, "Save");
        waitForToast("GST setting updated successfully.");
        assertEquals(6, backend.store.find("gst_settings", "1").optInt("percentage"));
        assertEquals("Inactive", backend.store.find("gst_settings", "1").optString("status"));
        ManageGSTSettingsActivity refreshed = next(edit, ManageGSTSettingsActivity.class);

        // pulling the list to refresh puts a fresh copy of the screen in place of this one
        SwipeRefreshLayout swipe = refreshed.findViewById(R.id.swipe_view);
        // SwipeRefreshLayout keeps its listener in the private field mListener, read by reflection
        // and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // One simulated second lets the refresh finish before the new screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(refreshed, ManageGSTSettingsActivity.class);
        // The refreshed screen starts a new copy of itself and finishes.
        assertTrue(refreshed.isFinishing());
    }
}
