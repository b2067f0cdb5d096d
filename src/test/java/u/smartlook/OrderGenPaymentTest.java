/*
 * Checks the Payment Management screen's received and receivable tabs: their rupee totals, row
 * counts, search results, empty state, and marking a receivable paid. The helpers find a tab's
 * view by fragment class, read the total from its received_amount view, and search by filling
 * search_text and tapping the button. The second test checks two things through the thread count
 * returning to its baseline: repeated searches, and a search still pending when the screen is
 * destroyed, leave no Volley thread running.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static u.smartlook.OrderGenTest.fromHome;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Currency;

/** Payments, from the dashboard: received and receivable lists, totals, search, a receivable marked paid. */
public class OrderGenPaymentTest extends AppTest {

    /**
     * This is the INR symbol under the default locale; expected totals are this prefix followed by
     * the plain amount.
     */
    static final String RUPEE = Currency.getInstance("INR").getSymbol();

    /**
     * Matching uses isInstance, so a subclass also matches, and the first match wins. An
     * AssertionError naming the class is thrown when no such fragment is attached.
     */
    static View tab(PaymentInfoActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Both tabs show their total in a view with id received_amount, the receivable tab included.
     */
    static String total(View tab) {
        return text(tab, R.id.received_amount);
    }

    static void search(View tab, String text) {
        ((EditText) tab.findViewById(R.id.search_text)).setText(text);
        tab.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void receivedAndReceivablePayments() throws Exception {
        PaymentInfoActivity screen = fromHome(home -> home.PaymentManagement(null), PaymentInfoActivity.class);
        View received = tab(screen, ReceivedPaymentFragment.class);
        View receivable = tab(screen, ReceivablePaymentFragment.class);
        ListView receivedList = received.findViewById(R.id.payment_info);
        // Six received payments sum to 7592; the wait also needs the adapter to be set before rows
        // can be counted.
        waitUntil(() -> total(received).equals(RUPEE + "7592") && receivedList.getAdapter() != null);
        assertEquals(6, receivedList.getAdapter().getCount());
        // Searching "39" narrows the list to one payment of 1349.
        search(received, "39");
        waitUntil(() -> total(received).equals(RUPEE + "1349"));
        assertEquals(1, receivedList.getAdapter().getCount());

        ListView due = receivable.findViewById(R.id.payment_info);
        LinearLayout section = receivable.findViewById(R.id.payment_section);
        // The child count is kept so that the empty-state check below can see one view added and
        // later removed.
        int views = section.getChildCount();
        search(receivable, "9812345606");
        // The mobile search finds six receivables totalling 12935, with order 202 first and 700
        // due on it.
        waitUntil(() -> total(receivable).equals(RUPEE + "12935"));
        PaymentListAdapter rows = (PaymentListAdapter) due.getAdapter();
        assertEquals(6, rows.getCount());
        assertEquals("202", rows.getItem(0).getOrderId());
        View row = rows.getView(0, null, due);
        assertEquals(RUPEE + "700", text(row, R.id.payment_amount));
        // Marking it paid records the 700, bringing the order's received_amount to 1200, and opens
        // HomeScreenActivity.
        row.findViewById(R.id.payment_received).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1200, backend.store.find("orders", "202").getInt("received_amount"));

        // A search with no match adds one view to the section and hides the list; the next
        // matching search removes that view again.
        search(receivable, "nobody here");
        waitUntil(() -> section.getChildCount() == views + 1);
        assertEquals(View.GONE, due.getVisibility());
        search(receivable, "arjun");
        // 12235 is the earlier 12935 less the 700 just paid, with five rows left.
        waitUntil(() -> total(receivable).equals(RUPEE + "12235"));
        assertEquals(views, section.getChildCount());
        assertEquals(5, due.getAdapter().getCount());
    }

    @Test
    public void searchesStopTheirQueuesAndARepliedSearchOfALeftScreenIsDropped() {
        // Every wait below needs the thread count back at or under this baseline, so each search's
        // request queue must stop once its reply arrives.
        long before = volleyThreads();
        ActivityController<PaymentInfoActivity> controller = Robolectric.buildActivity(PaymentInfoActivity.class).setup();
        View received = tab(controller.get(), ReceivedPaymentFragment.class);
        waitUntil(() -> total(received).equals(RUPEE + "7592") && volleyThreads() <= before);
        // Two searches in a row must still end on the total 1349 and leave no extra thread
        // running.
        search(received, "39");
        search(received, "39");
        waitUntil(() -> total(received).equals(RUPEE + "1349") && volleyThreads() <= before);
        // This reply arrives after destroy and must be dropped without error while the thread
        // count returns to the baseline.
        search(tab(controller.get(), ReceivablePaymentFragment.class), "arjun");
        controller.pause().stop().destroy();
        waitUntil(() -> volleyThreads() <= before);
    }
}
