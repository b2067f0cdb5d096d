/*
 * Exercises ManageOrderActivity and its tab fragments: reaching them from the dashboard and
 * through the "from" extra, loading the next page when a list is scrolled to its end, the year
 * filter, a page that fails and is asked for again, stopping requests when the screen is
 * destroyed, year labels under a grouping locale, offline payments and the export. Tabs are read
 * through the ViewPager's adapter by index; the tests here use 0 new, 1 approved, 2 ready to
 * dispatch, 3 dispatched, 4 return, 5 uncompleted and 6 completed. A first page shows 20 rows, and
 * the shared progress bar is ManageOrderActivity's static linear_endless_progress_manage_order, so
 * its state is checked across tabs and screens.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import standin.Backend;

public class OrdersListTest extends OrdersAppTest {

    @Test
    public void dashboardOpensTheMonthsNewOrdersWhereARowTakesANoteAndScrollingLoadsTheNextPage() {
        HomeScreenActivity home = dashboard();
        // The dashboard's total order tile starts ManageOrderActivity, which is built from that
        // very intent.
        home.findViewById(R.id.total_order_info).performClick();
        ManageOrderActivity activity = Robolectric.buildActivity(ManageOrderActivity.class, next(home)).setup().get();
        NewOrdersFragment tab = (NewOrdersFragment) tab(activity, 0);
        // The wait covers the first page's request; the idle after it lets the RecyclerView lay
        // out rows before view holders are read.
        waitUntil(() -> tab.adapter != null);
        idle();
        // The first page holds 20 of the new orders, with order 24 at the top.
        assertEquals(20, tab.adapter.getItemCount());
        RecyclerView recycler = tab.recycler_frag_new;
        assertEquals("24", text(recycler.findViewHolderForAdapterPosition(0).itemView, R.id.new_frag_order_id));

        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.new_frag_add_order_note).performClick();
        ((EditText) tab.adapter.d.findViewById(R.id.edt_add_note)).setText("Gift wrap please");
        tab.adapter.d.findViewById(R.id.btn_add_note).performClick();
        // The store is checked first, then the row's button text, since the row is redrawn only
        // once the reply has been handled.
        waitUntil(() -> "Gift wrap please".equals(order(24).optString("note")));
        // the app's reply handler redraws the row once the stand-in has answered
        waitUntil(Duration.ofMillis(100), () -> "Edit Note".equals(((Button) recycler.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.new_frag_add_order_note)).getText().toString()));
        // The row is fetched again because the view holder found earlier may have been rebound by
        // the redraw.
        row = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gift wrap please", text(row, R.id.new_frag_order_note));

        // A one-element array lets the anonymous observer set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] notified = {false};
        tab.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });
        // A scroll far beyond the content reaches the end of the list, which must show the
        // progress bar at once and ask for the next page; the observer's onChanged marks that the
        // page has arrived.
        recycler.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, ManageOrderActivity.linear_endless_progress_manage_order.getVisibility());
        waitUntil(() -> notified[0]);
        // 20 rows from the first page plus 4 from the second make 24.
        assertEquals(24, tab.adapter.getItemCount());
        // Three simulated seconds pass on the main looper before the progress bar must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, ManageOrderActivity.linear_endless_progress_manage_order.getVisibility());
    }

    @Test
    public void filterOnAnEmptyMonthClearsTheRowsFilteringRestartsPagingAndAFailedPageIsAskedForAgain() throws Exception {
        // Adding 25 cancelled copies of order 37 gives this tab 33 rows in all, so it has a second
        // page: 20 first, then 13.
        cancelledOrders();
        ManageOrderActivity activity = orders("Cancel Order");
        // Opened with from = Cancel Order, the activity shows this list on tab 5.
        UncompletedOrdersFragment tab = (UncompletedOrdersFragment) tab(activity, 5);
        waitUntil(() -> tab.adapter != null);
        idle();
        tab.recycler_frag_new.scrollBy(0, 100000);
        waitUntil(() -> tab.arrayList.size() == 33);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The paging adapter is kept so the wait below can tell when the filter has installed a
        // new one.
        RecyclerNewFragAdapter paged = tab.adapter;
        tab.btnfilter.performClick();
        waitUntil(() -> tab.adapter != paged);
        // Filtering starts again from the first page of 20, and a later scroll still reaches all
        // 33.
        assertEquals(20, tab.adapter.getItemCount());
        idle();
        tab.recycler_frag_new.scrollBy(0, 100000);
        waitUntil(() -> tab.arrayList.size() == 33);

        Spinner years = tab.years;
        // The second-to-last year in the spinner has no such orders, so filtering must empty the
        // list and show the no-orders text.
        years.setSelection(years.getCount() - 2);
        tab.btnfilter.performClick();
        waitUntil(() -> tab.txt_false.getText().toString().equals("No orders found."));
        assertEquals(0, tab.recycler_frag_new.getAdapter().getItemCount());

        // The empty adapter is kept so the switch back to the last year can be seen as a new
        // adapter.
        RecyclerView.Adapter<?> empty = tab.recycler_frag_new.getAdapter();
        years.setSelection(years.getCount() - 1);
        tab.btnfilter.performClick();
        waitUntil(() -> tab.recycler_frag_new.getAdapter() != empty);
        idle();
        // The port is kept so a new backend can listen on the same URL the app already uses.
        int port = java.net.URI.create(backend.url()).getPort();
        // With the backend stopped, the next page request fails; the app must show
        // APIConfiguration's error message and hide the progress bar.
        backend.stop();
        tab.recycler_frag_new.scrollBy(0, 100000);
        waitForToast(new APIConfiguration().getErrMsg());
        assertEquals(View.GONE, ManageOrderActivity.linear_endless_progress_manage_order.getVisibility());
        // The new backend starts from the data files, so the 25 extra rows must be inserted again.
        backend = new Backend(port, new java.io.File("stubs/backend/data")).start();
        cancelledOrders();
        // Scrolling up a little and then to the end again makes the list ask for the failed page
        // once more, bringing it back to 33 rows.
        tab.recycler_frag_new.scrollBy(0, -100);
        tab.recycler_frag_new.scrollBy(0, 100000);
        waitUntil(() -> tab.arrayList.size() == 33);
    }

    private void cancelledOrders() throws Exception {
        // Each copy is taken from the current order 37 row with status set to 8; 25 copies are
        // inserted.
        for (int i = 0; i < 25; i++) {
            backend.store.insert("orders", new JSONObject(order(37).toString()).put("status", 8));
        }
    }

    @Test
    public void theTabsStopTheirRequestQueuesAndAnExportAnsweredAfterLeavingIsDropped() {
        // The count of Volley threads before the screen opens is the baseline the destroyed screen
        // must return to.
        long before = volleyThreads();
        ActivityController<ManageOrderActivity> controller = Robolectric.buildActivity(ManageOrderActivity.class,
                new Intent().putExtra("from", "complete")).setup();
        CompletedOrdersFragment tab = (CompletedOrdersFragment) tab(controller.get(), 6);
        waitUntil(() -> tab.adapter != null);
        // The export is pressed and the screen destroyed before its reply is handled.
        tab.btnExport.performClick();
        controller.pause().stop().destroy();
        // Back at the baseline count, every request queue the tabs started has been stopped.
        waitUntil(() -> volleyThreads() == before);
        // The late export reply must not start any activity.
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void yearsArePlainDigitsWhereTheLocaleGroupsThem() {
        Locale locale = Locale.getDefault();
        // French number formats group digits by thousands, so a year formatted through the locale
        // would not read as plain digits; both tabs' year spinners must still select the plain
        // current year.
        Locale.setDefault(new Locale("fr", "FR"));
        try {
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            ManageOrderActivity activity = orders("new");
            assertEquals(year, ((NewOrdersFragment) tab(activity, 0)).years.getSelectedItem());
            assertEquals(year, ((ApprovedOrdersFragment) tab(activity, 1)).years.getSelectedItem());
        } finally {
            // The default locale is restored in finally, even when an assertion fails, so later
            // tests keep theirs.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPaymentSettlesADecimalBalanceAndALonePointIsNoAmount() throws Exception {
        // Order 202 gets total 1200.1 and received_amount 500.1, leaving a balance of 700.0.
        backend.store.find("orders", "202").put("total", 1200.1).put("received_amount", 500.1);
        ManageOrderActivity manage = orders("Offline Orders");
        RecyclerView list = manage.findViewById(R.id.recycler_frag_offline_order);
        // The offline orders list must hold 2 rows before the first is used.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.offline_payment_received).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        EditText amount = pay.findViewById(R.id.offline_dialog_edt);
        // A lone decimal point is submitted first and must not count as an amount; only the later
        // 700 is paid.
        amount.setText(".");
        pay.findViewById(R.id.offline_payment_received).performClick();
        amount.setText("700");
        // With an amount typed, the payment section must be visible; item 1 of its spinner is
        // chosen without animation.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.offline_dialog_linear).getVisibility());
        ((Spinner) pay.findViewById(R.id.offline_dialog_spinner)).setSelection(1, false);
        pay.findViewById(R.id.offline_payment_received).performClick();
        waitUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
        // 500.1 + 700 = 1200.1, so the stored amount must equal the total within 0.001 once the
        // app moves on.
        assertEquals(1200.1, backend.store.find("orders", "202").getDouble("received_amount"), 0.001);
    }

    @Test
    public void exportOpensASheetOfTheMonthsOrdersOfTheTab() throws Exception {
        ManageOrderActivity activity = orders("complete");
        CompletedOrdersFragment tab = (CompletedOrdersFragment) tab(activity, 6);
        waitUntil(() -> tab.adapter != null);
        // The export opens a view intent whose URL is downloaded here with fetch.
        tab.btnExport.performClick();
        Intent view = next(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String sheet = fetch(view.getDataString());
        // The sheet has 5 lines in all, and must include order 42, buyer Asha Patel and a
        // Completed row ending in 2049.
        assertEquals(5, sheet.split("\n").length);
        assertTrue(sheet, sheet.contains("42,") && sheet.contains("Asha Patel") && sheet.contains("Completed,2049"));
    }

    @Test
    public void theFromExtraOpensItsTabAndARowOpensTheOrder() {
        // Each entry holds the from extra, the tab the pager must show, and how many rows that tab
        // must list.
        String[][] tabs = {{"approved", "1", "3"}, {"ready_to_dispatched", "2", "2"}, {"dispatched", "3", "3"},
                {"return", "4", "3"}};
        for (String[] open : tabs) {
            ManageOrderActivity activity = orders(open[0]);
            assertEquals(open[0], Integer.parseInt(open[1]), ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
            // The tab's RecyclerView is found inside the fragment's own view; the adapter wait and
            // idle let its rows be counted.
            RecyclerView recycler = first(tab(activity, Integer.parseInt(open[1])).getView(), RecyclerView.class);
            waitUntil(() -> recycler.getAdapter() != null);
            idle();
            assertEquals(open[0], Integer.parseInt(open[2]), recycler.getAdapter().getItemCount());
        }
        ManageOrderActivity activity = orders("return");
        RecyclerView returns = ((ReturnRequestOrderFragment) tab(activity, 4)).recycler_frag_return;
        // Tapping the first return row must open order 35 under the returnrequest tag.
        returns.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("35", open.getStringExtra("order_id"));
        assertEquals("returnrequest", open.getStringExtra("order_type"));
    }
}
