/*
 * Drives the shop admin app's screens under Robolectric against the HTTP backend in the inherited
 * backend field, and checks each flow by the activities it starts, the toasts and dialogs it
 * shows, and the rows and settings it leaves in backend.store. Each test builds activities with
 * Robolectric.buildActivity(...).setup(), clicks views or calls the screens' handlers directly,
 * then reads shadowOf(activity).getNextStartedActivity(), which consumes each started intent in
 * turn. Results that need a backend answer are awaited with waitUntil or waitForToast, while
 * checks the screens make before any request are read at once.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartTest extends AppTest {

    /**
     * Clicks whatever Button comes first under the decor view, so a Button placed earlier in a
     * screen's layout would change which control these tests press.
     */
    private static View button(android.app.Activity activity) {
        return views(activity.getWindow().getDecorView(), Button.class).get(0);
    }

    @Test
    public void logsInByOtpAndAStoredLoginGoesStraightToTheDashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.username, "9876543210");
        button(main).performClick();
        Intent toOtp = next(main);
        assertEquals(OTPActivity.class.getName(), toOtp.getComponent().getClassName());
        // The predicate r -> true takes every sms row, and the first one must carry the number
        // typed on the login screen.
        assertEquals("9876543210", backend.store.rows("sms", r -> true).get(0).getString("mobile"));

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, toOtp).setup().get();
        // The code is read from the backend's settings, so the test types whatever OTP the backend
        // issued rather than a fixed value.
        type(otp, R.id.otp, backend.store.settings.getString("otp"));
        button(otp).performClick();
        Intent toHome = next(otp);
        assertEquals(HomeScreenActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(otp.isFinishing());

        // A fresh login screen must redirect to the dashboard and finish itself, which holds only
        // because the OTP login above stored the session in this same test.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeScreenActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusesBadMobileNumbersAndAWrongOtp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText mobile = main.findViewById(R.id.username);
        // Rejected inputs: empty, a number starting with 5, and nine digits; none may start an
        // activity. SendOTP(null) calls the click handler without a view.
        for (String bad : new String[]{"", "5876543210", "987654321"}) {
            mobile.setText(bad);
            main.SendOTP(null);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // A well-formed number that is not registered goes to the backend, so its refusal toast
        // has to be awaited.
        mobile.setText("9123456789");
        main.SendOTP(null);
        waitForToast("This mobile number is not registered.");

        Intent intent = new Intent().putExtra("mobile_no", "9876543210");
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        otp.OTPlogin(null);
        // An empty OTP is refused before any request: the toast is already there and the latest
        // dialog must not be left showing.
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(otp, R.id.otp, "000000");
        otp.OTPlogin(null);
        waitForToast("Invalid OTP.");
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void dashboardShowsCountsAndAsksForAnUpdate() throws Exception {
        // With this admin_app_code the dashboard shows a dialog whose positive button opens a
        // link, and the wait below needs both that dialog and a loaded return count, as they
        // arrive separately.
        backend.store.settings.put("admin_app_code", "23");
        HomeScreenActivity home = dashboard();
        TextView returns = home.findViewById(R.id.return_orders);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !returns.getText().toString().equals("0"));
        assertEquals("3", returns.getText().toString());
        assertEquals("1542", text(home, R.id.website_views));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://examplestore.example/app", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensAndCopiesTheSiteLinks() {
        HomeScreenActivity home = dashboard();
        // Waiting for the summary makes the link buttons use the loaded site link instead of the
        // configured one (see the test that copies while nothing is loaded).
        waitUntil(() -> !text(home, R.id.total_orders).equals("0"));
        home.findViewById(R.id.redirect_website).performClick();
        assertEquals(backend.url(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.redirect_order_form).performClick();
        // Only the suffix is checked, as the opened link may join the site link and the page with
        // a doubled slash.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("/order_form.php"));
        home.privacy_policy(null);
        assertEquals(backend.url() + "privacy_policy.html", shadowOf(home).getNextStartedActivity().getDataString());

        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        home.findViewById(R.id.copy_site_link).performClick();
        assertEquals(backend.url().replaceAll("/$", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.findViewById(R.id.copy_order_form).performClick();
        assertEquals(backend.url() + "order_form.php", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiesTheConfiguredLinkWhileTheSummaryIsNotLoaded() {
        // Stopping the backend before the dashboard opens keeps the summary from loading, so the
        // copy falls back to the configured link with its trailing slash kept.
        backend.stop();
        HomeScreenActivity home = dashboard();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        home.findViewById(R.id.copy_site_link).performClick();
        assertEquals(backend.url(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void everyMenuEntryOpensItsScreenAndBackAsksToExit() {
        HomeScreenActivity home = dashboard();
        Set<String> opened = new HashSet<>();
        // Clicks every button on the dashboard and collects the class names it starts;
        // getShortClassName gives ".X" for a class in the app's package, hence the dot is removed.
        for (View button : views(home.getWindow().getDecorView(), Button.class)) {
            button.performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            // Buttons that start nothing, or an intent with no component such as a bare link, are
            // skipped.
            if (started != null && started.getComponent() != null) {
                opened.add(started.getComponent().getShortClassName().replace(".", ""));
            }
        }
        for (String screen : new String[]{"ManageProductsActivity", "ProductManagementActivity", "DealsManagementActivity",
                "ManageOrderActivity", "GenerateOrderActivity", "GenerateOfflineOrderActivity", "ManageShippingChargeActivity",
                "PaymentInfoActivity", "ManageCustomersActivity", "CartManagementActivity", "WishlistManagementActivity",
                "ReferralManagementActivity", "CashBackManagementActivity", "WalletManagementActivity", "SmsContentActivity",
                "WebLinkActivity", "MarketYourProductActivity", "RewardsActivity"}) {
            assertTrue(screen, opened.contains(screen));
        }
        // The return-orders count opens a screen marked with the extra from=return instead of a
        // screen of its own.
        home.findViewById(R.id.total_return_order).performClick();
        assertEquals("return", shadowOf(home).getNextStartedActivity().getStringExtra("from"));

        // The first back press shows an exit dialog; its negative button must close it and leave
        // the activity running, and only a second press answered with the positive button finishes
        // it.
        home.onBackPressed();
        AlertDialog exit = dialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(home::isFinishing);
    }

    @Test
    public void aPushMessageOpensTheScreenItNamesAndTheAppClearsIt() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data message whose feature is "cart" must post a notification titled from its title
        // field.
        service.onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com")
                .addData("title", "Abandoned cart").addData("body", "A customer left a cart").addData("feature", "cart").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Abandoned cart", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's saved tap intent is replayed into the dashboard after logging in, and
        // the feature "cart" routes it straight to CartManagementActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        loggedIn();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, tap).setup().get();
        assertEquals(CartManagementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Opening the login screen must cancel every notification the app posted.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void importantLinksOpenTheSiteAdminPages() throws Exception {
        WebLinkActivity links = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        List<Button> buttons = views(links.getWindow().getDecorView(), Button.class);
        // Exactly seven buttons; each must start a page whose "link" extra lies under the site's
        // admin/ folder and is the URL its web view loads.
        assertEquals(7, buttons.size());
        for (View button : buttons) {
            button.performClick();
            Intent intent = shadowOf(links).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            String link = intent.getStringExtra("link");
            assertTrue(link.startsWith(backend.url() + "admin/"));
            assertEquals(link, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void smsContentAndShippingChargeLoadAndSave() throws Exception {
        SmsContentActivity sms = Robolectric.buildActivity(SmsContentActivity.class).setup().get();
        EditText text = sms.findViewById(R.id.setting_value);
        // Waiting for the loaded text before clearing it keeps a late load from overwriting the
        // values typed below.
        waitUntil(() -> text.getText().toString().startsWith("Thank you"));
        text.setText("");
        sms.SaveSetting(null);
        // Empty SMS content is refused before any request, so the toast is checked at once.
        assertEquals("Please Enter SMS Content", ShadowToast.getTextOfLatestToast());
        text.setText("Diwali sale: 20% off");
        sms.SaveSetting(null);
        waitForToast("Settings saved successfully.");
        assertEquals("Diwali sale: 20% off", backend.store.settings.getString("sms_content"));

        ManageShippingChargeActivity shipping = Robolectric.buildActivity(ManageShippingChargeActivity.class).setup().get();
        EditText charge = shipping.findViewById(R.id.setting_value);
        // The stored charge is loaded as "50" and must show before it is replaced.
        waitUntil(() -> charge.getText().toString().equals("50"));
        charge.setText("75");
        button(shipping).performClick();
        // No toast is checked here, so the save is confirmed by waiting for the backend setting;
        // optString yields "" until the key exists.
        waitUntil(() -> backend.store.settings.optString("shipping_charge").equals("75"));
    }
}
