/*
 * Drives the "Market your product" screen opened from the logged-in dashboard. The three grids
 * load from the backend, selecting a cell brings up the sharing options, and each share button
 * hands a chooser an intent whose text, target package and image list are checked. openMarket
 * reaches the screen by clicking the dashboard entry and building the activity it started.
 * loadedCell waits for a grid's first picture, because shares attach only loaded images. chosen
 * idles the main looper and unwraps the intent inside the chooser.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;


import java.util.ArrayList;

public class CustomersMarketTest extends AppTest {

    @Test
    public void loadsTheGridsAndSharesTickedItemsWithTheirImages() {
        MarketYourProductActivity market = openMarket();
        GridView recent = market.findViewById(R.id.recent_product);
        GridView categories = market.findViewById(R.id.categories);
        GridView products = market.findViewById(R.id.products);
        // These counts (4 recent, 3 categories, 6 products) come from the backend's data
        // directory; changing that data changes them.
        assertEquals(4, recent.getAdapter().getCount());
        assertEquals("Banarasi Dupatta", ((MarketProductList) recent.getAdapter().getItem(0)).getProductName());
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals(6, products.getAdapter().getCount());

        View cell = loadedCell(products);
        assertEquals("Silk Saree", text(cell, R.id.product_name));
        assertEquals("Rs.1999", text(cell, R.id.product_price));
        // Tapping the product image selects that cell, which makes the sharing options visible.
        cell.findViewById(R.id.product_image).performClick();
        assertEquals(View.VISIBLE, market.findViewById(R.id.sharing_options).getVisibility());

        market.findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) market.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the backend's own address plus product/silk-saree, so it follows
        // whatever port the backend picked.
        assertEquals(backend.url() + "product/silk-saree", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        market.findViewById(R.id.share).performClick();
        Intent share = chosen(market);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The expected text is compared exactly, spacing included, so any change to its wording
        // fails here.
        assertEquals("Sale !!!\nSilk Saree at Rs.1999Buy directly from my website-" + backend.url() + "product/silk-saree",
                share.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        // One ticked item with a loaded picture gives exactly one image, passed as a file: URI.
        assertEquals("file", images.get(0).getScheme());

        // a category ticked too, WhatsApp gets both images; Facebook is its katana app
        View category = loadedCell(categories);
        ((CheckBox) category.findViewById(R.id.product_id)).performClick();
        // Once a second item is ticked, copy link is hidden.
        assertEquals(View.GONE, market.findViewById(R.id.copy_link).getVisibility());
        // installApp registers a launcher entry for the package, so the app can find WhatsApp
        // installed and aim the intent at it.
        installApp("com.whatsapp");
        market.findViewById(R.id.whattsapp_sharing).performClick();
        Intent whatsapp = chosen(market);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(2, whatsapp.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        installApp("com.facebook.katana");
        market.findViewById(R.id.fb_sharing).performClick();
        // The Facebook button targets the com.facebook.katana package.
        assertEquals("com.facebook.katana", chosen(market).getPackage());
    }

    /**
     * Instagram with exactly one image shows a notice first. After unticking, the generic share
     * sends an empty image list, and Instagram gets no stream extra at all.
     */
    @Test
    public void untickingDropsTheImageAndInstagramThenSharesWithoutOne() {
        MarketYourProductActivity market = openMarket();
        View cell = loadedCell(market.findViewById(R.id.recent_product));
        CheckBox tick = cell.findViewById(R.id.product_id);
        installApp("com.instagram.android");
        tick.performClick();
        market.findViewById(R.id.insta_sharing).performClick();
        // one image: a notice first, Yes shares it
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertNotNull(chosen(market).getParcelableExtra(Intent.EXTRA_STREAM));

        tick.performClick();
        market.findViewById(R.id.share).performClick();
        assertTrue(chosen(market).getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
        market.findViewById(R.id.insta_sharing).performClick();
        Intent instagram = chosen(market);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(null, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void laysOutEveryRowAndSharesTheTextOfAnItemWithoutImage() throws Exception {
        // Product 6 now points at an image the backend lacks, so at least one picture never loads.
        // loadedCell could therefore time out here, and the test waits on child counts instead.
        backend.store.find("products", "6").put("image", "uploads/lost.png"); // the latest product's picture is gone
        MarketYourProductActivity market = openMarket();
        GridView recent = market.findViewById(R.id.recent_product);
        GridView categories = market.findViewById(R.id.categories);
        GridView products = market.findViewById(R.id.products);
        // Every grid must lay out one child per item, including the cell whose image failed.
        waitUntil(() -> recent.getChildCount() == 4 && categories.getChildCount() == 3 && products.getChildCount() == 6);

        recent.getChildAt(0).findViewById(R.id.product_id).performClick();
        market.findViewById(R.id.share).performClick();
        Intent share = chosen(market);
        // The first recent cell, Banarasi Dupatta, shares its text with an empty image list.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sale !!!\nBanarasi Dupatta"));
        assertTrue(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    private MarketYourProductActivity openMarket() {
        HomeScreenActivity home = dashboard();
        click(home, "Market your product");
        // The dashboard's click started the market screen directly, so it is the first intent in
        // the queue.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MarketYourProductActivity.class.getName(), next.getComponent().getClassName());
        MarketYourProductActivity market = Robolectric.buildActivity(MarketYourProductActivity.class, next).setup().get();
        GridView products = market.findViewById(R.id.products);
        // Only the products grid's adapter is awaited; the tests then read the other grids'
        // adapters straight away.
        waitUntil(() -> products.getAdapter() != null);
        return market;
    }

    /** The grid's first cell on screen, once its image has arrived. */
    private static View loadedCell(GridView grid) {
        // The first cell counts as loaded once its ImageView holds a drawable.
        waitUntil(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.product_image)).getDrawable() != null);
        return grid.getChildAt(0);
    }

    /** The intent handed to the share chooser. */
    private static Intent chosen(MarketYourProductActivity market) {
        // Idling first records a share started from posted work; the chooser's EXTRA_INTENT
        // carries the actual share intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
