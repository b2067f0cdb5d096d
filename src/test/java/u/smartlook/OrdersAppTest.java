package u.smartlook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the order tests share: finding the views the app builds in code, and the stand-in's orders. */
public abstract class OrdersAppTest extends AppTest {

    /** What the device does at the app's start: install Picasso's provider, which hands it the context. */
    @Before
    public void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "u.smartlook.com.squareup.picasso");
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** Every text on the screen, one a line. */
    static String screen(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown()) {
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }

    static View withText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("No view reads " + text + " in\n" + screen(root));
    }

    static void click(View root, String text) {
        withText(root, text).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The next activity the app starts, once its request has been answered. */
    static Intent next(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    JSONObject order(int id) {
        return backend.store.find("orders", String.valueOf(id));
    }

    OrderDetailsActivity details(int id, String tag) {
        Intent intent = new Intent().putExtra("order_id", String.valueOf(id)).putExtra("order_type", tag);
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitUntil(() -> activity.order_details.getChildCount() > 0);
        return activity;
    }

    static ManageOrderActivity orders(String from) {
        Intent intent = from == null ? new Intent() : new Intent().putExtra("from", from);
        ManageOrderActivity activity = Robolectric.buildActivity(ManageOrderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static Fragment tab(ManageOrderActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((TabAdapter) pager.getAdapter()).getItem(index);
    }

    static String fetch(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
