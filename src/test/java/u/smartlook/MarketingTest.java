/*
 * Drives the shop's marketing screens under Robolectric: coupons, deals of the day, cashback,
 * referral, wishlists and abandoned carts. Each test works the UI as a user would, then checks
 * what the screen shows and what the backend's store holds. Most tests reach a screen from the
 * dashboard through taps, with next handing over each newly started activity, while others call
 * loggedIn and build one activity directly. Server replies arrive asynchronously, so tests poll
 * with waitUntil or waitForToast instead of asserting at once. Some compare volleyThreads before
 * and after to see that request threads end. The inherited backend field is shared state; one test
 * stops it and puts a new instance on the same port.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Backend;

public class MarketingTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    /** Clicks the view showing this text, as the user taps it. */
    private static void tap(Activity activity, String text) {
        // assertTrue makes a label that is not on screen fail the test here, so later steps never
        // run on the wrong screen.
        assertTrue(click(activity, text));
    }

    private static String toast() {
        // Returns the most recent toast Robolectric recorded, so a toast from an earlier step
        // still comes back if the step under test shows none; steps that wait on the server use
        // waitForToast instead.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog has no getter for its title text, so the title view is found by the
        // AppCompat alertTitle id; a dialog without that view fails here with a
        // NullPointerException.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Picks a date in the date picker the view opens, days from today. */
    private static String pickDate(View field, int days) {
        // The click has to open the picker first so that getLatestDialog returns it and not an
        // older dialog.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, so 20 days from 25 March lands on 14 April.
        day.add(Calendar.DAY_OF_MONTH, days);
        // updateDate takes the zero-based month exactly as Calendar reports it, so no adjustment
        // is needed here.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's date callback run, so the field
        // already shows the date when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds day-month-year without zero padding and with the month made one-based, e.g.
        // 5-1-2030 for 5 January, the form the tests compare against stored dates and row labels.
        return day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR);
    }

    /** A pull to refresh as the layout ends it once the user lets go: its listener runs (Robolectric draws no spinner). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read by reflection; getDeclaredField throws NoSuchFieldException if the library names it
        // differently.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Needed because the field is private; without it, get throws IllegalAccessException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    // ------------------------------------------------------------------ coupons

    private CouponManagementActivity coupons() {
        // Reaches the coupon screen through the dashboard and product management, so every hop is
        // checked by next on the way.
        HomeScreenActivity home = dashboard();
        tap(home, "Product management");
        ProductManagementActivity products = next(home, ProductManagementActivity.class);
        tap(products, "Coupons");
        return next(products, CouponManagementActivity.class);
    }

    /** The coupon list of a tab once it has loaded this many rows. */
    private static ListView tab(CouponManagementActivity activity, int position, int rows) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        // Selecting the page makes the pager create its fragment; the wait below polls until the
        // fragment manager holds more fragments than the position, e.g. three for position 2.
        pager.setCurrentItem(position);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() > position);
        Fragment fragment = ((TabAdapter) pager.getAdapter()).getItem(position);
        ListView list = fragment.getView().findViewById(R.id.coupon_list);
        // Waits for an exact row count, not just any adapter, so a list still holding an earlier
        // load does not count as loaded.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void couponsMoveBetweenTheTabsAsTheyAreTurnedOffOnAndDeleted() throws Exception {
        // Each confirmed change starts a fresh CouponManagementActivity, so later steps use the
        // newest screen (again, third, fourth) and not the first one.
        CouponManagementActivity screen = coupons();
        // The store starts with two active coupons, and FESTIVE10 is the first row.
        ListView active = tab(screen, 0, 2);
        View festive = row(active, 0);
        assertEquals("FESTIVE10", text(festive, R.id.coupon_code));
        assertEquals("Save 10%", text(festive, R.id.coupon_discount));
        assertTrue(((android.widget.Switch) festive.findViewById(R.id.coupon_status)).isChecked());

        // Off on an active coupon: the dialog asks to deactivate it.
        festive.findViewById(R.id.coupon_status).performClick();
        assertEquals("Are you sure you want to Inactive Coupon?", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming reopens the coupon screen; next returns that new instance.
        CouponManagementActivity again = next(screen, CouponManagementActivity.class);
        // In the store, status 2 marks coupon 2 as inactive; later it returns to 1 when activated
        // again.
        assertEquals("2", backend.store.find("coupons", "2").getString("status"));
        assertEquals("Coupon deactivated.", toast());

        // It is listed as inactive now; on again asks to activate it.
        tab(again, 0, 1);
        ListView inactive = tab(again, 1, 2);
        // The deactivated coupon is the second of the two inactive rows.
        View off = row(inactive, 1);
        assertEquals("FESTIVE10", text(off, R.id.coupon_code));
        assertFalse(((android.widget.Switch) off.findViewById(R.id.coupon_status)).isChecked());
        off.findViewById(R.id.coupon_status).performClick();
        assertEquals("Are you sure you want to Active Coupon?", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        CouponManagementActivity third = next(again, CouponManagementActivity.class);
        assertEquals("1", backend.store.find("coupons", "2").getString("status"));

        // Deleting moves it to the deleted tab, whose rows carry no controls.
        View welcome = row(tab(third, 0, 2), 1);
        welcome.findViewById(R.id.remove_coupon).performClick();
        assertEquals("Are you sure you want to Delete Coupon?", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        CouponManagementActivity fourth = next(third, CouponManagementActivity.class);
        // Deleting sets a deleted flag on the stored row and does not remove it.
        assertTrue(backend.store.find("coupons", "1").getBoolean("deleted"));
        // Only one active row is left once WELCOME50 is deleted.
        tab(fourth, 0, 1);
        View deleted = row(tab(fourth, 2, 2), 1);
        assertEquals("WELCOME50", text(deleted, R.id.coupon_code));
        // Rows in the deleted tab hide both the remove button and the status switch.
        assertEquals(View.GONE, deleted.findViewById(R.id.remove_coupon).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.coupon_status).getVisibility());
    }

    @Test
    public void aCouponIsSharedOnWhatsApp() {
        CouponManagementActivity screen = coupons();
        View festive = row(tab(screen, 0, 2), 0);
        // Before installApp, no WhatsApp package is present, so the tap only shows a toast.
        festive.findViewById(R.id.wattsapp_link).performClick();
        assertEquals("Please Install Wattsapp First", toast());

        installApp("com.whatsapp");
        festive.findViewById(R.id.wattsapp_link).performClick();
        // The share is wrapped in a chooser, so the actual SEND intent is taken out of its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // contains is used instead of equals, so wording around the code and discount can change
        // without failing.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("use code FESTIVE10 and save 10%"));
    }

    @Test
    public void aCreatedCouponIsListedUnderItsStatus() throws Exception {
        CouponManagementActivity screen = coupons();
        ListView active = tab(screen, 0, 2);
        tap(screen, "Create coupon");
        CreateCouponActivity create = next(screen, CreateCouponActivity.class);
        type(create, R.id.coupon_title, "Diwali");
        type(create, R.id.coupon_code, "DIWALI25");
        ((android.widget.Spinner) create.findViewById(R.id.coupon_type)).setSelection(1);
        type(create, R.id.coupon_discount, "25");
        type(create, R.id.coupon_limit, "300");
        // The start date is tomorrow and the expiry is twenty days out, so the expiry falls after
        // the start.
        String start = pickDate(create.findViewById(R.id.start_date), 1);
        String expiry = pickDate(create.findViewById(R.id.expiry_date), 20);
        tap(create, "Create coupon");
        CouponManagementActivity listed = next(create, CouponManagementActivity.class);
        assertEquals("Coupon created successfully.", toast());
        // The new coupon's id is not known here, so it is found by its code.
        JSONObject coupon = backend.store.rows("coupons", c -> c.optString("code").equals("DIWALI25")).get(0);
        assertEquals("2", coupon.getString("discount_type"));
        assertEquals(start, coupon.getString("start_date"));
        assertEquals(expiry, coupon.getString("expiry_date"));

        // The created coupon is the first of three active rows, ahead of the two that were already
        // there.
        View row = row(tab(listed, 0, 3), 0);
        assertEquals("DIWALI25", text(row, R.id.coupon_code));
        assertEquals("Valid till " + expiry, text(row, R.id.expiry_date));
    }

    @Test
    public void aCouponFormIsCheckedBeforeAndByTheSite() {
        loggedIn();
        // Built directly after loggedIn, so no dashboard navigation runs before the form checks.
        CreateCouponActivity create = Robolectric.buildActivity(CreateCouponActivity.class).setup().get();
        type(create, R.id.coupon_title, "Again");
        // With only a title filled in, the first check to fail is the missing code.
        tap(create, "Create coupon");
        assertEquals("Please Enter Coupon Code.", toast());

        type(create, R.id.coupon_code, "welcome50");
        ((android.widget.Spinner) create.findViewById(R.id.coupon_type)).setSelection(1);
        type(create, R.id.coupon_discount, "120");
        type(create, R.id.coupon_limit, "5");
        // Dates are typed into the fields directly instead of being picked, which is enough for
        // these checks.
        type(create, R.id.start_date, "1-1-2030");
        type(create, R.id.expiry_date, "9-1-2030");
        tap(create, "Create coupon");
        // With the spinner at position 1, 120 is rejected as outside the 1 to 100 percentage
        // range.
        assertEquals("You can entered percentage amount between 1 to 100", toast());
        type(create, R.id.coupon_discount, ".");
        tap(create, "Create coupon");
        // A lone dot counts as no amount at all.
        assertEquals("Please Enter Coupon Discount Amount.", toast());
        // These checks run locally and leave no progress dialog on screen.
        assertFalse(create.progress.isShowing());

        type(create, R.id.coupon_discount, "12");
        tap(create, "Create coupon");
        // The site rejects welcome50 even though the stored code is upper case, so this wait
        // depends on the server's reply.
        waitForToast("Coupon code welcome50 already exists.");
        // A rejected code keeps the form open; no activity is started.
        assertNull(shadowOf(create).getNextStartedActivity());
        // The store still holds its four coupons, so the rejected form added none.
        assertEquals(4, backend.store.rows("coupons", c -> true).size());
    }

    @Test
    public void couponTabsLeftBeforeTheirListsArriveLetThemGo() {
        long before = volleyThreads();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Each tab fragment is added to a bare FragmentActivity, so its list request starts
        // without the coupon screen around it.
        for (Fragment tab : new Fragment[]{new ActiveCouponsFragment(), new InactiveCouponsFragment(), new DeletedCouponsFragment()}) {
            host.get().getSupportFragmentManager().beginTransaction().add(tab, null).commitNow();
        }
        // The host is destroyed while the requests may still be pending; the wait expects the
        // thread count to drop back to its starting value.
        host.pause().stop().destroy();
        waitUntil(() -> volleyThreads() == before);
    }

    // ------------------------------------------------------------------ deals

    private DealsManagementActivity deals(int rows) {
        HomeScreenActivity home = dashboard();
        tap(home, "Deals of the day");
        DealsManagementActivity deals = next(home, DealsManagementActivity.class);
        RecyclerView list = deals.findViewById(R.id.deals_list);
        // Returns only once the list holds exactly the expected number of deals.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return deals;
    }

    /** Opens the product picker of the deal screen, ticks these rows with their deal prices, and closes it. */
    private static void pick(AddDealsActivity screen, int shown, Object... rowsAndPrices) {
        screen.findViewById(R.id.product_selection_deal).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.dialog_recycler);
        // Checks how many products the picker offers before any are ticked.
        assertEquals(shown, rows.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null, so it gets a large fixed frame first.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        // Arguments alternate position and price, so (4, "349", 5, null) ticks rows 4 and 5 and
        // types 349 only into row 4.
        for (int i = 0; i < rowsAndPrices.length; i += 2) {
            View row = rows.findViewHolderForAdapterPosition((Integer) rowsAndPrices[i]).itemView;
            row.findViewById(R.id.product_check).performClick();
            // A null price leaves the row's price field as it was shown.
            if (rowsAndPrices[i + 1] != null) {
                ((EditText) row.findViewById(R.id.product_price)).setText((String) rowsAndPrices[i + 1]);
            }
        }
        // Closing the picker hands the ticked rows back to the deal screen.
        picker.findViewById(R.id.btn_close).performClick();
    }

    /** Twenty more deals, so that the list has a second page. */
    private static void twentyDeals(Backend backend) throws Exception {
        for (int i = 0; i < 20; i++) {
            // Each added deal has the same dates and product 6; only the notes differ, which tells
            // the rows apart.
            backend.store.insert("deals", new JSONObject().put("start_date", "1-1-2030").put("end_date", "2-1-2030")
                    .put("notes", "Deal " + i).put("products", new org.json.JSONArray().put(6)).put("entry_date", "2029-12-30 10:00:00")
                    .put("updated_date", "").put("entry_by", "Shop Admin"));
        }
    }

    @Test
    public void dealsAreListedPageByPage() throws Exception {
        // With the two stored deals, the store now holds 22, and the first page shows 20 of them.
        twentyDeals(backend);
        DealsManagementActivity screen = deals(20);
        RecyclerView list = screen.findViewById(R.id.deals_list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1-1-2030 to 2-1-2030", text(first, R.id.deal_dates));
        // Deal 19, the last one inserted, comes first in the list.
        assertEquals("Deal 19", text(first, R.id.deal_notes));

        // The second page fails while the site is out of reach: the footer goes, and the next scroll asks again.
        int port = java.net.URI.create(backend.url()).getPort();
        backend.stop();
        // Scrolling to the end asks for the second page, which fails because the backend is down.
        list.scrollBy(0, 100000);
        waitForToast("Please contact us for any problem. Thank you.");
        assertEquals(View.GONE, screen.findViewById(R.id.linear_endless_progress_deals).getVisibility());
        // The new Backend loads its data from the folder again, so the twenty extra deals are
        // inserted a second time.
        backend = new Backend(port, new java.io.File("stubs/backend/data")).start();
        twentyDeals(backend);
        // A one-element array lets the anonymous observer set a flag the lambda below can read.
        boolean[] told = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // Scrolling up before scrolling down again gives the list a fresh scroll to its end, so it
        // asks for the page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // The rows are shown as they arrive; the footer goes 3 s later.
        waitUntil(() -> told[0] && list.getAdapter().getItemCount() == 22);
        // Advances the main looper's clock by the 3 s the footer stays up after the rows arrive.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_endless_progress_deals).getVisibility());
    }

    @Test
    public void aRefreshedDealsListThatIsNowEmptyShowsNoDeals() throws Exception {
        loggedIn();
        long before = volleyThreads();
        DealsManagementActivity screen = Robolectric.buildActivity(DealsManagementActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.deals_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Both deals are deleted only after the first load, so the refresh is what finds the list
        // empty.
        backend.store.delete("deals", "1");
        backend.store.delete("deals", "2");
        pullToRefresh(screen.findViewById(R.id.deals_refresh));
        waitForToast("No deals found.");
        // The refresh clears the old rows rather than keeping them next to the message.
        assertEquals(0, list.getAdapter().getItemCount());
        waitUntil(() -> volleyThreads() == before);
    }

    @Test
    public void aDealIsAddedWithItsProductsAndPrices() throws Exception {
        DealsManagementActivity screen = deals(2);
        tap(screen, "Add deal");
        AddDealsActivity add = next(screen, AddDealsActivity.class);
        // The picker is opened only once all six products have loaded; otherwise it would offer
        // fewer rows.
        waitUntil(() -> add.arrayList_product.size() == 6);
        // Ticks row 4 with price 349 and row 5 without a price.
        pick(add, 6, 4, "349", 5, null);
        waitForToast("Price updated successfully.");
        // Typing a price changes product 5's sale price on the server, while product 6 keeps its
        // 799.
        assertEquals(349, backend.store.find("products", "5").getInt("sale_price"));
        assertEquals(799, backend.store.find("products", "6").getInt("sale_price"));
        ListView chosen = add.findViewById(R.id.product_list_deal);
        assertEquals("Chiffon Dupatta", chosen.getAdapter().getItem(0));
        // The start is today and the end is three days later.
        String start = pickDate(add.findViewById(R.id.start_date_deal), 0);
        String end = pickDate(add.findViewById(R.id.end_date_deal), 3);
        type(add, R.id.note_deal, "Dupatta days");
        tap(add, "Submit");
        DealsManagementActivity listed = next(add, DealsManagementActivity.class);
        assertEquals("Deal added successfully.", toast());
        // The new deal takes id 3, after the two stored deals.
        JSONObject deal = backend.store.find("deals", "3");
        assertEquals(start, deal.getString("start_date"));
        assertEquals(end, deal.getString("end_date"));
        // Picker rows 4 and 5 are stored as product ids 5 and 6.
        assertEquals("[5,6]", deal.getJSONArray("products").toString());
        RecyclerView list = listed.findViewById(R.id.deals_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aDealIsEditedAndOnlyProductsNotInItAreOffered() throws Exception {
        DealsManagementActivity screen = deals(2);
        RecyclerView list = screen.findViewById(R.id.deals_list);
        // Tapping a deal row opens the same AddDealsActivity, this time editing that deal.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddDealsActivity edit = next(screen, AddDealsActivity.class);
        assertEquals("Kurti week", ((EditText) edit.findViewById(R.id.note_deal)).getText().toString());
        RecyclerView inDeal = edit.findViewById(R.id.recycler_deal_product);
        // Waits for both the full product list and the deal's own two products before picking.
        waitUntil(() -> edit.arrayList_product.size() == 6 && inDeal.getAdapter() != null && inDeal.getAdapter().getItemCount() == 2);
        // The picker offers 4 products, six minus the two already in the deal; row 0 is product 1.
        pick(edit, 4, 0, null);
        String end = pickDate(edit.findViewById(R.id.end_date_deal), 10);
        tap(edit, "Submit");
        next(edit, DealsManagementActivity.class);
        assertEquals("Deal updated successfully.", toast());
        JSONObject deal = backend.store.find("deals", "2");
        assertEquals(end, deal.getString("end_date"));
        // The picked product is appended after the deal's existing products 3 and 4.
        assertEquals("[3,4,1]", deal.getJSONArray("products").toString());
        // Editing fills in updated_date, which is stored empty until then.
        assertFalse(deal.getString("updated_date").isEmpty());
    }

    @Test
    public void aDealNeedsDatesInOrderAndAProduct() throws Exception {
        loggedIn();
        AddDealsActivity add = Robolectric.buildActivity(AddDealsActivity.class).setup().get();
        waitUntil(() -> add.arrayList_product.size() == 6);
        tap(add, "Submit");
        // A missing start date is reported as an error on the field, not as a toast.
        assertEquals("Please Select Start Date", ((TextView) add.findViewById(R.id.start_date_deal)).getError().toString());
        ((TextView) add.findViewById(R.id.start_date_deal)).setText("10-1-2030");
        ((TextView) add.findViewById(R.id.end_date_deal)).setText("5-1-2030");
        tap(add, "Submit");
        // The product check runs before the date order check, so it is the first to fail.
        assertEquals("Please Select at Least One Product", toast());
        pick(add, 6, 0, null);
        waitForToast("Price updated successfully.");
        tap(add, "Submit");
        // Once a product is chosen, the end date before the start date is what blocks the submit.
        assertEquals("End Date Must Be Greater Than Start Date.", toast());
        // Neither rejected submit added a deal; the store still holds two.
        assertEquals(2, backend.store.rows("deals", d -> true).size());

        // A deal that can't be sent says so.
        ((TextView) add.findViewById(R.id.end_date_deal)).setText("15-1-2030");
        // With the backend stopped, the submit passes every local check and fails on the network.
        backend.stop();
        tap(add, "Submit");
        waitForToast("Please contact us for any problem. Thank you.");
        // The progress view is hidden again after the failed request.
        assertEquals(View.GONE, add.findViewById(R.id.linear_progress_deals).getVisibility());
    }

    // ------------------------------------------------------------------ cashback and referral

    @Test
    public void theCashbackSettingIsShownAndSaved() throws Exception {
        HomeScreenActivity home = dashboard();
        tap(home, "Cashback");
        CashBackManagementActivity screen = next(home, CashBackManagementActivity.class);
        EditText min = screen.findViewById(R.id.min_order_amount);
        EditText amount = screen.findViewById(R.id.cashback_amount);
        Spinner type = screen.findViewById(R.id.cashback_type);
        // Polls until the stored setting has loaded into the form.
        waitUntil(() -> min.getText().toString().equals("1000"));
        assertEquals("5", amount.getText().toString());
        assertEquals("Percentage", type.getSelectedItem());

        amount.setText("150");
        tap(screen, "Save");
        // 150 is rejected while the type is Percentage; it is accepted once the spinner is set to
        // position 0.
        assertEquals("You can entered percentage amount between 1 to 100", toast());
        type.setSelection(0);
        min.setText("2000");
        tap(screen, "Save");
        waitForToast("Cashback settings saved successfully.");
        JSONObject setting = backend.store.find("cashback", "1");
        assertEquals("2000", setting.getString("min_order_amount"));
        assertEquals("150", setting.getString("cashback_amount"));
        // Spinner position 0 is stored as cashback_type 1; every value is stored as a string.
        assertEquals("1", setting.getString("cashback_type"));
    }

    @Test
    public void aFirstCashbackSettingNeedsAnAmountAndIsSaved() throws Exception {
        // The setting is removed before the screen loads, so the screen starts with nothing set.
        backend.store.delete("cashback", "1");
        loggedIn();
        long before = volleyThreads();
        CashBackManagementActivity screen = Robolectric.buildActivity(CashBackManagementActivity.class).setup().get();
        waitForToast("Cashback is not set yet.");
        type(screen, R.id.min_order_amount, "500");
        tap(screen, "Save");
        assertEquals("Please Enter Cash Back Amount", toast());
        // A lone dot counts as a missing amount, just as an empty field does.
        type(screen, R.id.cashback_amount, ".");
        tap(screen, "Save");
        assertEquals("Please Enter Cash Back Amount", toast());
        // The most recent dialog is not showing, so the rejected amount left no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(screen, R.id.cashback_amount, "40");
        tap(screen, "Save");
        waitForToast("Cashback settings saved successfully.");
        // The newly saved row's id is not known here, so the only row in the table is read.
        assertEquals("40", backend.store.rows("cashback", row -> true).get(0).getString("cashback_amount"));
        // Compares with <= so that threads ending below the starting count also pass.
        waitUntil(() -> volleyThreads() <= before);
    }

    @Test
    public void theReferAmountIsShownAndSaved() throws Exception {
        HomeScreenActivity home = dashboard();
        tap(home, "Referral");
        ReferralManagementActivity screen = next(home, ReferralManagementActivity.class);
        EditText amount = screen.findViewById(R.id.refer_amount);
        waitUntil(() -> amount.getText().toString().equals("50"));
        // A value of only spaces counts as empty.
        amount.setText("  ");
        tap(screen, "Save");
        assertEquals("Please Enter Refer Amount", toast());
        amount.setText("75");
        tap(screen, "Save");
        waitForToast("Refer settings saved successfully.");
        assertEquals("75", backend.store.find("refer", "1").getString("refer_amount"));
    }

    // ------------------------------------------------------------------ wishlists and abandoned carts

    private static EditText input(Dialog dialog) {
        // Returns the first EditText in the dialog's view tree, which is the field where the offer
        // text is typed.
        return first(dialog.getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void wishlistsShowTheCustomerAndArePaged() {
        HomeScreenActivity home = dashboard();
        tap(home, "Wishlists");
        WishlistManagementActivity screen = next(home, WishlistManagementActivity.class);
        RecyclerView list = screen.findViewById(R.id.wish_lilst_data);
        // The first page holds 20 wishlist rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anarkali Kurti", text(first, R.id.product_name));
        assertEquals("Meena Iyer", text(first, R.id.customer_name));
        assertEquals("9812345603", text(first, R.id.customer_phone));

        // Scrolling to the end loads the next page, which adds 2 rows.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void abandonedCartsArePagedAndTheirActionsReachTheCustomer() throws Exception {
        HomeScreenActivity home = dashboard();
        tap(home, "Abandoned carts");
        CartManagementActivity screen = next(home, CartManagementActivity.class);
        ListView list = screen.findViewById(R.id.cart_data);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        View first = row(list, 0);
        assertEquals("Banarasi Dupatta", text(first, R.id.product_name));
        assertEquals("Ravi Kumar", text(first, R.id.customer_name));
        // This row hides its size section.
        assertEquals(View.GONE, first.findViewById(R.id.linear_size).getVisibility());

        installApp("com.whatsapp");
        first.findViewById(R.id.whattsapp_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat opens as a VIEW of a WhatsApp send link carrying the customer's number with a
        // country prefix and the product link as its text.
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919812345602&text= https://shop.example/product.php?id=6"));

        first.findViewById(R.id.cart_copy_link).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy puts the product link on the clipboard as the first item of the primary clip.
        assertEquals("https://shop.example/product.php?id=6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        first.findViewById(R.id.send_offer_sms).performClick();
        input(dialog()).setText("Rs. 100 off if you order today");
        press(DialogInterface.BUTTON_POSITIVE);
        // The offer is sent as a text message, recorded in the sms table under the customer's
        // number.
        waitUntil(() -> backend.store.rows("sms", sms -> sms.optString("mobile").equals("9812345602")).size() == 1);

        // Selecting the last of the 20 rows makes the list load its next page, 4 more rows.
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 24);
        assertEquals(24, list.getCount());
    }

    @Test
    public void aCartRowShowsItsCustomersNameAgainAfterANamelessOne() throws Exception {
        // The customer's name is blanked before the screen loads, so the first cart row has no
        // name.
        backend.store.find("customers", "2").put("name", "");
        loggedIn();
        CartManagementActivity screen = Robolectric.buildActivity(CartManagementActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.cart_data);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.customer_name).getVisibility());
        // Row 1 is rebound into row 0's view as a recycled view, so the name must be made visible
        // again and not stay hidden.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("Asha Patel", text(row, R.id.customer_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.customer_name).getVisibility());
    }

    @Test
    public void emptyWishlistsAndCartsShowTheSitesMessage() {
        // Every wishlist and cart row is deleted, so both screens load empty lists.
        for (String table : new String[]{"wishlists", "carts"}) {
            for (JSONObject row : backend.store.rows(table, r -> true)) {
                backend.store.delete(table, row.optString("id"));
            }
        }
        loggedIn();
        WishlistManagementActivity wishlists = Robolectric.buildActivity(WishlistManagementActivity.class).setup().get();
        // The empty-list text is looked up inside the screen's container and is the message the
        // site sends.
        waitUntil(() -> withText(wishlists.findViewById(R.id.WishListData), "No wishlist data found.") != null);
        CartManagementActivity carts = Robolectric.buildActivity(CartManagementActivity.class).setup().get();
        waitUntil(() -> withText(carts.findViewById(R.id.CartData), "No cart data found.") != null);
    }
}
