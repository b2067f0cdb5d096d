/*
 * Drives the rewards and wallet screens under Robolectric against a fake backend whose in-memory
 * store each test seeds or inspects, and checks both what the screens show and what they write
 * back. Most rewards tests start through openRewards, which logs in, opens the dashboard, follows
 * the intent it starts and waits for the point setting to reach the "login" preferences. Clicks
 * are followed by waits on the store, a list's row count or the toast count, because the screens'
 * replies arrive asynchronously. Failure tests swap single endpoints for handlers that return
 * null, then compare volleyThreads with its starting value to show that each queue has ended.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import standin.Store;

/**
 * Each test builds its own activities from scratch, so no screen state carries over between tests.
 */
public class RewardsTest extends AppTest {

    /**
     * Every failure path shows this same text, so later failures are counted by the toast counter
     * rather than matched by text.
     */
    static final String WENT_WRONG = "Something Went Wrong. Please Try After Sometime.";

    /** The rewards screen as the dashboard opens it (its button, or a "Request" push), once its settings have arrived. */
    RewardsActivity openRewards(boolean fromRequestPush) {
        // Runs before any activity is built, so the dashboard and rewards screen start out logged
        // in.
        loggedIn();
        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        // The "from"="Request" extra stands for opening by push; the rewards screen then opens
        // straight on the request list, as the first test checks.
        if (fromRequestPush) {
            toHome.putExtra("from", "Request");
        }
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup().get();
        if (!fromRequestPush) {
            // Calls the dashboard's click handler directly with a null view, so the handler must
            // not rely on its argument; the intent it starts is picked up on the next line.
            home.PointsRequest(null);
        }
        // getNextStartedActivity hands over the exact intent the dashboard started, so the push
        // extra reaches the rewards screen unchanged.
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Returns only once the "settings" key exists, so callers can click on the assumption that
        // the seeded point setting of 10 is already loaded.
        waitUntil(() -> rewards.getSharedPreferences("login", 0).contains("settings"));
        return rewards;
    }

    /**
     * Fragment swaps are committed asynchronously, so tests poll this with instanceof instead of
     * checking it once.
     */
    static Fragment shown(RewardsActivity rewards) {
        return rewards.getSupportFragmentManager().findFragmentById(R.id.fram_rewards);
    }

    /**
     * Measures the list to 1080×1500 and lays it out by hand, because a list with no size binds no
     * rows and ignores scrolls. The million-pixel scroll then stops at the last row, which
     * triggers loading of the next page.
     */
    static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        list.scrollBy(0, 1000000);
    }

    /**
     * -1 means there is no adapter yet, so a wait for 0 or 20 can't pass before the list is built;
     * 0 means an adapter with no rows.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Idles the main looper first, so the confirmation dialog queued by the click is actually
     * showing before its positive button is pressed.
     */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The store keys rows by their id as a string, so the int id is converted first.
     */
    static JSONObject row(Store store, String table, int id) {
        return store.find(table, String.valueOf(id));
    }

    @Test
    public void menuShowsThePendingCountAndARequestPushOpensTheRequests() {
        RewardsActivity menu = openRewards(false);
        // The pending-requests badge must come to read 2 from the seeded data.
        waitUntil(() -> text(menu, R.id.panding_request).equals("2"));

        RewardsActivity pushed = openRewards(true);
        waitUntil(() -> shown(pushed) instanceof AllRequestFragment);
        RecyclerView list = pushed.findViewById(R.id.recycler_month_wise);
        // 8 is the full seeded request count, below the page size of 20, so no scroll is needed to
        // see every row.
        waitUntil(() -> count(list) == 8);
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.request_name));
    }

    @Test
    public void menuGatesAskForWhatIsMissing() throws Exception {
        // Blanking both settings makes each menu gate fire: redeem needs benefits, a new request
        // needs a point setting, and neither click may leave the main fragment.
        backend.store.settings.put("point_benefit", "").put("point_settings", "");
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_redeem).performClick();
        assertEquals("Please First Add Points Benefits", ShadowToast.getTextOfLatestToast());
        rewards.findViewById(R.id.rewards_new_request).performClick();
        assertEquals("Please First Add Points Settings", ShadowToast.getTextOfLatestToast());
        // Idles so that any fragment transaction the gated clicks had queued would have run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(rewards) instanceof RewardsMainFragment);
    }

    @Test
    public void requestsFilterPageAndSearch() throws Exception {
        // Adds 25 pending requests for customer 4, dated today, so the table holds 8 + 25 = 33
        // rows.
        for (int i = 0; i < 25; i++) {
            backend.store.insert("point_requests", new JSONObject().put("customer_id", 4).put("requested_amount", "100")
                    .put("given_point", "0").put("bill_image", "").put("bill_no", "").put("status", "0")
                    .put("date", Store.date(System.currentTimeMillis())).put("rejection_reason", ""));
        }
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_new_request).performClick();
        waitUntil(() -> shown(rewards) instanceof AllRequestFragment);
        RecyclerView list = rewards.findViewById(R.id.recycler_month_wise);
        // Only the first page of 20 shows before any scroll.
        waitUntil(() -> count(list) == 20);

        // Request 8's date drives the filter. The two month digits after the year are used
        // directly as the month spinner position, and the first four characters are the year,
        // looked up in the year adapter.
        String date = row(backend.store, "point_requests", 8).getString("date");
        rewards.findViewById(R.id.all_request_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.status_spinner)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.month_wise_spinner)).setSelection(Integer.parseInt(date.substring(5, 7)));
        Spinner year = filter.findViewById(R.id.year_wise_spinner);
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition(date.substring(0, 4)));
        filter.findViewById(R.id.btn_request_dialog_filter).performClick();
        // Status position 2 together with that month and year leaves exactly one match.
        waitUntil(() -> count(list) == 1);
        assertEquals("Neha Sharma", text(row(list, 0), R.id.request_name));

        // Show-all drops the filter and goes back to page one. The scroll then loads the other 13
        // rows: 20 + 13 = 33.
        rewards.findViewById(R.id.show_all_request).performClick();
        waitUntil(() -> count(list) == 20);
        scrollToEnd(list);
        waitUntil(() -> count(list) == 33);

        // The count is checked right after typing, without a wait; the phone number matches 2 of
        // the loaded rows.
        type(rewards, R.id.customer_all_request_search, "9812345602");
        assertEquals(2, count(list));
        assertEquals("Ravi Kumar", text(row(list, 1), R.id.request_name));
    }

    @Test
    public void anEmptyRequestListSaysSoAndFiltersWithoutAYear() {
        // Empties the requests table in place by removing index 0 until no rows remain.
        while (backend.store.table("point_requests").length() > 0) {
            backend.store.table("point_requests").remove(0);
        }
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_new_request).performClick();
        // findViewById returns null until the request fragment is inflated, hence the null check
        // before isShown.
        waitUntil(() -> rewards.findViewById(R.id.data_not_found_month_wise) != null
                && rewards.findViewById(R.id.data_not_found_month_wise).isShown());
        // Two rounds of filtering with no year picked must go through, and the list stays built
        // but empty, so count is 0 rather than -1.
        for (int i = 0; i < 2; i++) {
            rewards.findViewById(R.id.all_request_filter).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_dialog_filter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(rewards.findViewById(R.id.recycler_month_wise)));
    }

    @Test
    public void approveCreditsTheEditedPointsOnceAndRejectCreditsNone() throws Exception {
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_new_request).performClick();
        waitUntil(() -> shown(rewards) instanceof AllRequestFragment);
        RecyclerView list = rewards.findViewById(R.id.recycler_month_wise);
        waitUntil(() -> count(list) == 8);

        View ravi = row(list, 0);
        // The row shows 50 before the edit. An amount of 600 recomputes it as 600 × 10 / 100 =
        // 60.0 with the point setting of 10.
        assertEquals("50", text(ravi, R.id.request_given_point));
        ((EditText) ravi.findViewById(R.id.request_amount)).setText("600");
        assertEquals("60.0", text(ravi, R.id.request_given_point));
        ravi.findViewById(R.id.btn_approve).performClick();
        confirm();
        // Customer 2 ends at 100 points, so the 60 were added to a balance of 40, and exactly one
        // notification goes to that customer's token.
        waitUntil(() -> row(backend.store, "customers", 2).optDouble("points") == 100
                && backend.store.rows("notifications", n -> n.optString("token").equals("token-ravi")).size() == 1);
        JSONObject request = row(backend.store, "point_requests", 7);
        // Approval stores status 1 together with the edited amount, not the original one.
        assertEquals("1", request.getString("status"));
        assertEquals("600", request.getString("requested_amount"));
        assertEquals("Request", backend.store.table("notifications").getJSONObject(0).getString("feature"));

        RecyclerView reloaded = rewards.findViewById(R.id.recycler_month_wise);
        // The fragment replaces its list after approving, so the wait needs a new RecyclerView
        // instance holding all 8 rows.
        waitUntil(() -> reloaded != list && count(reloaded) == 8);
        assertEquals("Approve", text(row(reloaded, 0), R.id.request_status));
        assertFalse(row(reloaded, 0).findViewById(R.id.btn_approve).isShown());
        // The balance is still 100 after the reload, which shows the approval credited its points
        // only once.
        assertEquals(100, row(backend.store, "customers", 2).optDouble("points"), 0);

        View vikram = row(reloaded, 1);
        // A row with no total shows "-".
        assertEquals("-", text(vikram, R.id.request_total_point));
        vikram.findViewById(R.id.btn_reject).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Submitting an empty reason sets an error on the field instead of going on.
        reason.findViewById(R.id.btn_reason).performClick();
        assertNotNull(((EditText) reason.findViewById(R.id.edt_reason)).getError());
        ((EditText) reason.findViewById(R.id.edt_reason)).setText("Bill is not readable");
        reason.findViewById(R.id.btn_reason).performClick();
        confirm();
        // Rejection stores status 2 and the typed reason, while customer 4's balance stays 0.
        waitUntil(() -> row(backend.store, "point_requests", 6).optString("status").equals("2"));
        assertEquals("Bill is not readable", row(backend.store, "point_requests", 6).getString("rejection_reason"));
        assertEquals(0, row(backend.store, "customers", 4).optDouble("points"), 0);
    }

    @Test
    public void requestShowsItsBillAndOpensWhatsApp() {
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_new_request).performClick();
        waitUntil(() -> shown(rewards) instanceof AllRequestFragment);
        RecyclerView list = rewards.findViewById(R.id.recycler_month_wise);
        waitUntil(() -> count(list) == 8);
        View ravi = row(list, 0);

        ravi.findViewById(R.id.btn_view_bill).performClick();
        Dialog bill = ShadowDialog.getLatestDialog();
        assertTrue(bill.isShowing());
        bill.findViewById(R.id.btn_close_dialog).performClick();
        assertFalse(bill.isShowing());

        // Without the chat package installed, the click only shows a toast. After installApp, the
        // same click starts a view intent whose link carries the row's phone number with the fixed
        // prefix shown.
        ravi.findViewById(R.id.whatsapp_image).performClick();
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        installApp("com.whatsapp");
        ravi.findViewById(R.id.whatsapp_image).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+919812345602",
                shadowOf(rewards).getNextStartedActivity().getDataString());
    }

    @Test
    public void benefitTiersAreAddedRemovedAndSaved() throws Exception {
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.add_benefits).performClick();
        waitUntil(() -> shown(rewards) instanceof AddBenefitsFragment);
        RecyclerView list = rewards.findViewById(R.id.recycler_point_benefits);
        // The seeded benefits give 2 tier rows.
        assertEquals(2, count(list));

        // Add appends a blank row. A second add is refused while that row is still empty, and
        // saving with it empty raises the improper-value alert.
        rewards.findViewById(R.id.btn_add).performClick();
        assertEquals(3, count(list));
        rewards.findViewById(R.id.btn_add).performClick();
        assertEquals("Please Enter All Data", ShadowToast.getTextOfLatestToast());
        rewards.findViewById(R.id.btn_add_benefits).performClick();
        assertEquals("Value Is Not Proper...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        View added = row(list, 2);
        EditText points = added.findViewById(R.id.add_benefits_points);
        // 500 already exists as a tier, so the field flags the duplicate as soon as it is typed.
        points.setText("500");
        assertEquals("Same Points Can Not Be Added.", points.getError());
        points.setText("250");
        ((EditText) added.findViewById(R.id.add_benefits_text)).setText("Free gift");
        // 99999999999 is beyond the int range, and saving it is refused with the same alert.
        points.setText("99999999999");
        rewards.findViewById(R.id.btn_add_benefits).performClick();
        assertEquals("Value Is Not Proper...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        points.setText("250");
        // Deleting tier 0 needs a confirmation. After it the list holds the 500 tier and the new
        // 250 row.
        row(list, 0).findViewById(R.id.btn_delete_benefits).performClick();
        confirm();
        assertEquals(2, count(list));

        rewards.findViewById(R.id.btn_add_benefits).performClick();
        confirm();
        waitUntil(() -> shown(rewards) instanceof RewardsMainFragment);
        // The saved string joins points_text pairs with commas, sorted by ascending points rather
        // than by row order. It is written both to the backend and to the "login" preferences.
        assertEquals("250_Free gift,500_10% off", backend.store.settings.getString("point_benefit"));
        assertEquals("250_Free gift,500_10% off", rewards.getSharedPreferences("login", 0).getString("point_benefit", ""));
    }

    @Test
    public void pointSettingIsCheckedAndSaved() throws Exception {
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.add_settings).performClick();
        waitUntil(() -> shown(rewards) instanceof AddSettingsFragment);
        // The menu button and this field share the id add_settings, so the lookup starts from the
        // fragment's view to reach the field.
        EditText setting = shown(rewards).getView().findViewById(R.id.add_settings);
        assertEquals("10", setting.getText().toString());
        View save = rewards.findViewById(R.id.btn_add_setting);

        // Empty input and a value too large for int both give the "enter" toast; 150 parses but
        // breaks the limit of 100.
        setting.setText("");
        save.performClick();
        assertEquals("Please Enter Point Setting", ShadowToast.getTextOfLatestToast());
        setting.setText("150");
        save.performClick();
        assertEquals("You Can Not Enter More Then 100", ShadowToast.getTextOfLatestToast());
        setting.setText("99999999999");
        save.performClick();
        assertEquals("Please Enter Point Setting", ShadowToast.getTextOfLatestToast());
        setting.setText("20");
        save.performClick();
        confirm();
        waitForToast("Settings Added Successfully");
        assertEquals("20", backend.store.settings.getString("point_settings"));
        // The saved value goes to the backend as point_settings and locally under the "settings"
        // key that openRewards waits on.
        assertEquals("20", rewards.getSharedPreferences("login", 0).getString("settings", ""));
    }

    @Test
    public void pointsAreRedeemedForACustomerWithinTheBalance() throws Exception {
        // Adds 25 status-3 rows for customer 3, dated 30 to 54 days back. With the one row already
        // seeded, the history holds 26.
        for (int i = 0; i < 25; i++) {
            backend.store.insert("point_requests", new JSONObject().put("customer_id", 3).put("requested_amount", "100")
                    .put("given_point", "0").put("bill_image", "").put("bill_no", "").put("status", "3")
                    .put("date", Store.date(System.currentTimeMillis() - 86400000L * (30 + i))).put("rejection_reason", "Free shipping"));
        }
        // The first tier's text contains a comma, which the tier parsing has to keep.
        backend.store.settings.put("point_benefit", "100_Free shipping, any order,500_10% off");
        RewardsActivity rewards = openRewards(false);
        rewards.findViewById(R.id.rewards_redeem).performClick();
        waitUntil(() -> shown(rewards) instanceof CustomerRewardsFragment);
        ListView customers = rewards.findViewById(R.id.customer_rewards_list);
        waitUntil(() -> customers.getAdapter().getCount() == 5);
        assertEquals("Meena Iyer (9812345603)  Points: 560", customers.getAdapter().getItem(2));
        // performItemClick with a null view still reaches the list's click listener at position 2.
        customers.performItemClick(null, 2, 2);
        waitUntil(() -> shown(rewards) instanceof RedeemPointsFragment);
        assertEquals("560", text(rewards, R.id.business_reddem_point));
        RecyclerView history = rewards.findViewById(R.id.recycler_redeem_history);
        waitUntil(() -> count(history) == 20);
        scrollToEnd(history);
        // 25 added + 1 seeded = 26 history rows once the second page has loaded.
        waitUntil(() -> count(history) == 26);

        View redeem = rewards.findViewById(R.id.btn_find_customer_for_reedim);
        // Redeeming before a tier is picked only shows a toast.
        redeem.performClick();
        assertEquals("Please Add Point To redeem", ShadowToast.getTextOfLatestToast());
        Spinner tiers = rewards.findViewById(R.id.redeem_spin);
        // Position 1 is the 100-point tier and position 2 the 500-point tier.
        tiers.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10% off", text(rewards, R.id.business_redeem_remark));
        redeem.performClick();
        confirm();
        // 560 − 500 = 60 remain. The success alert that follows needs its own confirm.
        waitUntil(() -> row(backend.store, "customers", 3).optDouble("points") == 60
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm();
        // The history reloads at page one with the new redemption first, and scrolling now reaches
        // 27.
        waitUntil(() -> count(history) == 20);
        assertEquals("Congratulations You Got 10% off", text(row(history, 0), R.id.redeem_remark));
        assertEquals("Redeem", backend.store.rows("notifications", n -> n.optString("token").equals("token-meena")).get(0).getString("feature"));
        scrollToEnd(history);
        waitUntil(() -> count(history) == 27);

        // The balance now reads 60.0, which is below the 100-point tier, so that redemption is
        // refused.
        assertEquals("60.0", text(rewards, R.id.business_reddem_point));
        tiers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Free shipping, any order", text(rewards, R.id.business_redeem_remark));
        redeem.performClick();
        assertEquals("You Not Have Sufficient Points", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsSaySoWithoutResendingAndEveryQueueStops() throws Exception {
        // Taken before any screen exists, so the final wait can check that every request thread
        // has ended.
        long before = volleyThreads();
        loggedIn();
        // Opened directly with the push extra, without going through the dashboard.
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, new Intent().putExtra("from", "Request")).setup().get();
        waitUntil(() -> shown(rewards) instanceof AllRequestFragment && rewards.getSharedPreferences("login", 0).contains("settings"));
        RecyclerView list = rewards.findViewById(R.id.recycler_month_wise);
        waitUntil(() -> count(list) == 8);
        int toasts = ShadowToast.shownToastCount();
        // From here on, both endpoints answer through null-returning handlers, which the screen
        // reports as the generic failure.
        backend.api("change_request_status.php", call -> null);
        backend.api("get_request.php", call -> null);
        row(list, 0).findViewById(R.id.btn_approve).performClick();
        confirm();
        waitForToast(WENT_WRONG);
        rewards.findViewById(R.id.all_request_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_dialog_filter).performClick();
        // Each failed action adds exactly one toast: approve, then filter, then show-all. A resend
        // would show up as an extra toast.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        rewards.findViewById(R.id.show_all_request).performClick();
        // The thread count going back to its starting value shows that each queue was stopped
        // after its failure.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3 && volleyThreads() == before);
        // The shared progress bar must be hidden again after the failures.
        assertFalse(RewardsActivity.linear_progress_rewards.isShown());
        // The failed approval left request 7 at status 0.
        assertEquals("0", row(backend.store, "point_requests", 7).getString("status"));
    }

    @Test
    public void aClosedRewardsScreenDropsTheAnswerToItsRequest() {
        long before = volleyThreads();
        CountDownLatch closed = new CountDownLatch(1);
        // The list request blocks on the latch, which opens only after the screen is destroyed, so
        // its answer arrives for a screen that is already gone.
        backend.api("get_request.php", call -> {
            closed.await();
            return null;
        });
        loggedIn();
        Robolectric.buildActivity(RewardsActivity.class).setup().pause().stop().destroy();
        closed.countDown();
        // Passes once the late request's thread has ended.
        waitUntil(() -> volleyThreads() == before);
    }

    @Test
    public void failedLoadsAndSavesOfSettingsAndBenefitsSaySo() {
        RewardsActivity rewards = openRewards(false);
        int toasts = ShadowToast.shownToastCount();
        backend.api("get_contact_us_data.php", call -> null);
        backend.api("add_contact_us.php", call -> null);
        // Clearing the preferences removes the cached settings and benefits, so each fragment has
        // to load them and fails.
        rewards.getSharedPreferences("login", 0).edit().clear().commit();
        rewards.findViewById(R.id.add_settings).performClick();
        waitForToast(WENT_WRONG);
        ((EditText) shown(rewards).getView().findViewById(R.id.add_settings)).setText("20");
        rewards.findViewById(R.id.btn_add_setting).performClick();
        confirm();
        // The four failures, in order, each add one toast: load settings, save settings, load
        // benefits, save benefits.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        rewards.onBackPressed();
        waitUntil(() -> shown(rewards) instanceof RewardsMainFragment);
        rewards.findViewById(R.id.add_benefits).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3);
        rewards.findViewById(R.id.btn_add).performClick();
        View added = row((RecyclerView) rewards.findViewById(R.id.recycler_point_benefits), 0);
        ((EditText) added.findViewById(R.id.add_benefits_points)).setText("100");
        ((EditText) added.findViewById(R.id.add_benefits_text)).setText("Free gift");
        rewards.findViewById(R.id.btn_add_benefits).performClick();
        confirm();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 4);
        assertFalse(RewardsActivity.linear_progress_rewards.isShown());
        // The failed save wrote no benefits locally.
        assertEquals("", rewards.getSharedPreferences("login", 0).getString("point_benefit", ""));
    }

    @Test
    public void benefitTextsKeepCommasAndUnderscoresAndScrolledRowsKeepTheirPoints() throws Exception {
        // The leading entry has no underscore and is not a tier, which leaves 5. Tier texts keep
        // their commas and everything after the first underscore.
        backend.store.settings.put("point_benefit", "Welcome,100_Free shipping, any order,200_Buy_1 get 1,300_C,400_D,500_E");
        RewardsActivity rewards = openRewards(false);
        // Blanking the local copy makes the fragment show the backend's string.
        rewards.getSharedPreferences("login", 0).edit().putString("point_benefit", "").commit();
        rewards.findViewById(R.id.add_benefits).performClick();
        waitUntil(() -> shown(rewards) instanceof AddBenefitsFragment && count(AddBenefitsFragment.recycler_point_benefits) == 5);
        RecyclerView list = AddBenefitsFragment.recycler_point_benefits;
        // A list 60 px tall binds only a few rows, so scrolling to the end and back recycles row
        // views. Deleting row 4 afterwards checks that recycled rows still hold their own points.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -1000000);
        row(list, 4).findViewById(R.id.btn_delete_benefits).performClick();
        confirm();
        rewards.findViewById(R.id.btn_add_benefits).performClick();
        confirm();
        waitUntil(() -> shown(rewards) instanceof RewardsMainFragment);
        // Row 4, 500_E, is gone, and the entry that was not a tier is dropped from the saved
        // string.
        assertEquals("100_Free shipping, any order,200_Buy_1 get 1,300_C,400_D", backend.store.settings.getString("point_benefit"));
        rewards.findViewById(R.id.add_benefits).performClick();
        waitUntil(() -> shown(rewards) instanceof AddBenefitsFragment);
        assertEquals(4, count(AddBenefitsFragment.recycler_point_benefits));
        // After a reload the second tier's text still holds its underscore.
        assertEquals("Buy_1 get 1", text(row(AddBenefitsFragment.recycler_point_benefits, 1), R.id.add_benefits_text));
    }

    @Test
    public void walletsListAndOneWalletsDepositsAndWithdrawals() {
        HomeScreenActivity home = dashboard();
        // Calls the dashboard handler directly with a null view, as openRewards does.
        home.WalletManagements(null);
        WalletManagementActivity wallets = Robolectric.buildActivity(WalletManagementActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = wallets.findViewById(R.id.viewPager);
        // Both pages use the same list id, so each list is looked up inside its own page.
        ListView refer = pager.getChildAt(0).findViewById(R.id.wallet_list);
        ListView cashback = pager.getChildAt(1).findViewById(R.id.wallet_list);
        waitUntil(() -> refer.getAdapter() != null && cashback.getAdapter() != null);
        assertEquals(3, refer.getAdapter().getCount());
        assertEquals(3, cashback.getAdapter().getCount());
        View asha = refer.getAdapter().getView(0, null, refer);
        assertEquals("Asha Patel", text(asha, R.id.customer_name));
        // A total of 200 less the 80 withdrawal checked below leaves 120.
        assertEquals("Total Amount: \u20b9200", text(asha, R.id.total_amount));
        assertEquals("Wallet Balance: \u20b9120", text(asha, R.id.wallet_balance));
        assertEquals("Wallet Balance: \u20b90", text(cashback.getAdapter().getView(1, null, cashback), R.id.wallet_balance));

        asha.findViewById(R.id.view_transaction).performClick();
        WalletTransactionsActivity transactions = Robolectric.buildActivity(WalletTransactionsActivity.class,
                shadowOf(wallets).getNextStartedActivity()).setup().get();
        ViewPager tabs = transactions.findViewById(R.id.viewPager);
        ListView deposits = tabs.getChildAt(0).findViewById(R.id.deposit_transaction);
        ListView withdrawals = tabs.getChildAt(1).findViewById(R.id.deposit_transaction);
        waitUntil(() -> deposits.getAdapter() != null && withdrawals.getAdapter() != null);
        assertEquals("Asha Patel", text(tabs.getChildAt(0), R.id.customer_name));
        assertEquals(2, deposits.getAdapter().getCount());
        View withdrawal = withdrawals.getAdapter().getView(0, null, withdrawals);
        assertEquals("Refer Withdraw", text(withdrawal, R.id.tran_type));
        assertEquals("\u20b980", text(withdrawal, R.id.tran_amount));
    }

    @Test
    public void walletListsShowPagesAtOnceStartAfreshWhenTheirViewIsMadeAgainAndHideTheFooterOnAnError() throws Exception {
        for (int i = 0; i < 60; i++) {
            // i / 40 gives wallet_type 1 to the first 40 rows and 2 to the last 20.
            backend.store.insert("wallets", new JSONObject().put("customer_id", 1).put("wallet_type", String.valueOf(1 + i / 40)));
        }
        loggedIn();
        long before = volleyThreads();
        WalletManagementActivity wallets = Robolectric.buildActivity(WalletManagementActivity.class).setup().get();
        ViewPager pager = wallets.findViewById(R.id.viewPager);
        ListView refer = pager.getChildAt(0).findViewById(R.id.wallet_list);
        waitUntil(() -> refer.getAdapter() != null && refer.getAdapter().getCount() == 20);
        // Selecting row 19, the last row of page one, loads page two and brings the count to 40.
        refer.setSelection(19);
        waitUntil(() -> refer.getAdapter().getCount() == 40);
        assertEquals(40, refer.getCount());

        Fragment cashback = wallets.getSupportFragmentManager().getFragments().get(1);
        waitUntil(() -> ((ListView) cashback.getView().findViewById(R.id.wallet_list)).getCount() == 20);
        // Detaching and re-attaching rebuilds the cashback view. The new list starts again at page
        // one with 20 rows instead of keeping or doubling the earlier pages.
        wallets.getSupportFragmentManager().beginTransaction().detach(cashback).commitNow();
        wallets.getSupportFragmentManager().beginTransaction().attach(cashback).commitNow();
        ListView again = cashback.getView().findViewById(R.id.wallet_list);
        waitUntil(() -> again.getAdapter() != null && volleyThreads() <= before);
        assertEquals(20, again.getAdapter().getCount());

        // With the backend stopped, the next page load fails; it must show one toast and hide the
        // endless-scroll footer.
        backend.stop();
        refer.setSelection(39);
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.GONE, WalletManagementActivity.linear_endless_progress_wallet.getVisibility());
    }

    @Test
    public void walletTransactionsStopTheirQueuesAndIgnoreRepliesAfterTheScreenIsLeft() {
        Intent wallet = new Intent(RuntimeEnvironment.getApplication(), WalletTransactionsActivity.class)
                .putExtra("wallet_type", "1").putExtra("wallet_id", "1").putExtra("customer_name", "Asha Patel");
        long before = volleyThreads();
        ActivityController<WalletTransactionsActivity> screen = Robolectric.buildActivity(WalletTransactionsActivity.class, wallet).setup();
        ViewPager tabs = screen.get().findViewById(R.id.viewPager);
        waitUntil(() -> ((ListView) tabs.getChildAt(1).findViewById(R.id.deposit_transaction)).getAdapter() != null
                && volleyThreads() <= before);
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        // Rebuilding each tab's view starts new loads, and destroying the screen right after must
        // still let every request thread end.
        for (Fragment tab : fragments.getFragments()) {
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        screen.pause().stop().destroy();
        waitUntil(() -> volleyThreads() <= before);
    }
}
