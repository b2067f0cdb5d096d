package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class MarketingTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    /** The dashboard, logged in. */
    private HomeScreenActivity dashboard() {
        loggedIn();
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /** Clicks the view showing this text, as the user taps it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, view);
        assertTrue(view.performClick());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds the activity the given one started (past the dashboard's permission requests), checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Intent intent = started[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Picks a date in the date picker the view opens, days from today. */
    private static String pickDate(View field, int days) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR);
    }

    private static void installApp(Activity activity, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    // ------------------------------------------------------------------ coupons

    private CouponManagementActivity coupons() {
        HomeScreenActivity home = dashboard();
        tap(home, "Product management");
        ProductManagementActivity products = next(home, ProductManagementActivity.class);
        tap(products, "Coupons");
        return next(products, CouponManagementActivity.class);
    }

    /** The coupon list of a tab once it has loaded this many rows. */
    private static ListView tab(CouponManagementActivity activity, int position, int rows) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() > position);
        Fragment fragment = ((TabAdapter) pager.getAdapter()).getItem(position);
        ListView list = fragment.getView().findViewById(R.id.coupon_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void couponsMoveBetweenTheTabsAsTheyAreTurnedOffOnAndDeleted() throws Exception {
        CouponManagementActivity screen = coupons();
        ListView active = tab(screen, 0, 2);
        View festive = row(active, 0);
        assertEquals("FESTIVE10", ((TextView) festive.findViewById(R.id.coupon_code)).getText().toString());
        assertEquals("Save 10%", ((TextView) festive.findViewById(R.id.coupon_discount)).getText().toString());
        assertTrue(((android.widget.Switch) festive.findViewById(R.id.coupon_status)).isChecked());

        // Off on an active coupon: the dialog asks to deactivate it.
        festive.findViewById(R.id.coupon_status).performClick();
        assertEquals("Are you sure you want to Inactive Coupon?", title(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CouponManagementActivity again = next(screen, CouponManagementActivity.class);
        assertEquals("2", backend.store.find("coupons", "2").getString("status"));
        assertEquals("Coupon deactivated.", toast());

        // It is listed as inactive now; on again asks to activate it.
        tab(again, 0, 1);
        ListView inactive = tab(again, 1, 2);
        View off = row(inactive, 1);
        assertEquals("FESTIVE10", ((TextView) off.findViewById(R.id.coupon_code)).getText().toString());
        assertFalse(((android.widget.Switch) off.findViewById(R.id.coupon_status)).isChecked());
        off.findViewById(R.id.coupon_status).performClick();
        assertEquals("Are you sure you want to Active Coupon?", title(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CouponManagementActivity third = next(again, CouponManagementActivity.class);
        assertEquals("1", backend.store.find("coupons", "2").getString("status"));

        // Deleting moves it to the deleted tab, whose rows carry no controls.
        View welcome = row(tab(third, 0, 2), 1);
        welcome.findViewById(R.id.remove_coupon).performClick();
        assertEquals("Are you sure you want to Delete Coupon?", title(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CouponManagementActivity fourth = next(third, CouponManagementActivity.class);
        assertTrue(backend.store.find("coupons", "1").getBoolean("deleted"));
        tab(fourth, 0, 1);
        View deleted = row(tab(fourth, 2, 2), 1);
        assertEquals("WELCOME50", ((TextView) deleted.findViewById(R.id.coupon_code)).getText().toString());
        assertEquals(View.GONE, deleted.findViewById(R.id.remove_coupon).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.coupon_status).getVisibility());
    }

    @Test
    public void aCouponIsSharedOnWhatsApp() {
        CouponManagementActivity screen = coupons();
        View festive = row(tab(screen, 0, 2), 0);
        festive.findViewById(R.id.wattsapp_link).performClick();
        assertEquals("Please Install Wattsapp First", toast());

        installApp(screen, "com.whatsapp");
        festive.findViewById(R.id.wattsapp_link).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("use code FESTIVE10 and save 10%"));
    }

    @Test
    public void aCreatedCouponIsListedUnderItsStatus() throws Exception {
        CouponManagementActivity screen = coupons();
        ListView active = tab(screen, 0, 2);
        tap(screen, "Create coupon");
        CreateCouponActivity create = next(screen, CreateCouponActivity.class);
        ((EditText) create.findViewById(R.id.coupon_title)).setText("Diwali");
        ((EditText) create.findViewById(R.id.coupon_code)).setText("DIWALI25");
        ((android.widget.Spinner) create.findViewById(R.id.coupon_type)).setSelection(1);
        ((EditText) create.findViewById(R.id.coupon_discount)).setText("25");
        ((EditText) create.findViewById(R.id.coupon_limit)).setText("300");
        String start = pickDate(create.findViewById(R.id.start_date), 1);
        String expiry = pickDate(create.findViewById(R.id.expiry_date), 20);
        tap(create, "Create coupon");
        CouponManagementActivity listed = next(create, CouponManagementActivity.class);
        assertEquals("Coupon created successfully.", toast());
        JSONObject coupon = backend.store.rows("coupons", c -> c.optString("code").equals("DIWALI25")).get(0);
        assertEquals("2", coupon.getString("discount_type"));
        assertEquals(start, coupon.getString("start_date"));
        assertEquals(expiry, coupon.getString("expiry_date"));

        View row = row(tab(listed, 0, 3), 0);
        assertEquals("DIWALI25", ((TextView) row.findViewById(R.id.coupon_code)).getText().toString());
        assertEquals("Valid till " + expiry, ((TextView) row.findViewById(R.id.expiry_date)).getText().toString());
    }

    @Test
    public void aCouponFormIsCheckedBeforeAndByTheSite() {
        loggedIn();
        CreateCouponActivity create = Robolectric.buildActivity(CreateCouponActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.coupon_title)).setText("Again");
        tap(create, "Create coupon");
        assertEquals("Please Enter Coupon Code.", toast());

        ((EditText) create.findViewById(R.id.coupon_code)).setText("welcome50");
        ((android.widget.Spinner) create.findViewById(R.id.coupon_type)).setSelection(1);
        ((EditText) create.findViewById(R.id.coupon_discount)).setText("120");
        ((EditText) create.findViewById(R.id.coupon_limit)).setText("5");
        ((EditText) create.findViewById(R.id.start_date)).setText("1-1-2030");
        ((EditText) create.findViewById(R.id.expiry_date)).setText("9-1-2030");
        tap(create, "Create coupon");
        assertEquals("You can entered percentage amount between 1 to 100", toast());

        ((EditText) create.findViewById(R.id.coupon_discount)).setText("12");
        tap(create, "Create coupon");
        waitUntil(() -> "Coupon code welcome50 already exists.".equals(toast()));
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(4, backend.store.rows("coupons", c -> true).size());
    }
}
