package u.smartlook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

/** What the order tests share: their screens settle 100 ms after a tap, and the stand-in's orders. */
public abstract class OrdersAppTest extends AppTest {

    /** Clicks the view that reads this text and lets the screen settle. */
    static void tap(View root, String text) {
        click(root, text);
        idle();
    }

    /** Presses a button of the latest dialog and lets the screen settle. */
    static void answer(int button) {
        press(button);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
}
