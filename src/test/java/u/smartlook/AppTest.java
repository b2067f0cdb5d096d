package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Store;

/** Runs the app under Robolectric against a fresh in-process stand-in of the shop's backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    /** The stand-in's data: conditions are read under its lock, so never in the middle of a request. */
    private static Store store;

    @Before
    public void startBackend() throws IOException {
        backend = new Backend(0, new File("stubs/backend/data")).start();
        store = backend.store;
        System.setProperty("smartlook.only_link", backend.url());
    }

    /**
     * What the device does at the app's start: install the manifest's Picasso provider, which hands Picasso its
     * context; and a fresh Picasso, as its singleton would keep the previous test's (stopped) dispatcher thread.
     */
    @Before
    public void startPicasso() throws ReflectiveOperationException {
        Robolectric.setupContentProvider(PicassoProvider.class, "u.smartlook.com.squareup.picasso");
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("smartlook.only_link");
    }

    /** Runs the main looper, while Volley's threads talk to the stand-in, until the condition holds. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean met;
            synchronized (store) {
                met = done.getAsBoolean();
            }
            if (met) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** waitUntil that also moves the main looper's clock on by this step each round (delayed work: Picasso, list refreshes). */
    protected static void waitUntil(Duration step, BooleanSupplier done) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return done.getAsBoolean();
        });
    }

    /** The dispatcher threads of Volley queues still running: a stopped queue leaves none behind. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()).count();
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The shop owner as logged in: what OTPActivity stores. */
    protected static void loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("useridKey", "1").commit();
    }

    /** The dashboard, logged in. */
    static HomeScreenActivity dashboard() {
        loggedIn();
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /** The next activity the app starts, once its request has been answered. */
    static Intent next(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the screen of the app that the given activity starts next, checking its class; the intents started in
     * between that open none of the app's screens (permission requests, pickers, the image cropper) are passed.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().startsWith("u.smartlook."));
        Intent intent = started[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view tree from this root, root first. */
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

    /** The views of this type in the tree, in its order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : views(root)) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    /** The first view of this type in the tree, or null. */
    static <T extends View> T first(View root, Class<T> type) {
        List<T> found = views(root, type);
        return found.isEmpty() ? null : found.get(0);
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

    /** The first view in the tree that reads this text, or null. */
    static View withText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the view that reads this text, as the user taps it; whether the view took the click. */
    static boolean click(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("No view reads " + text + " in\n" + screen(root));
        }
        return view.performClick();
    }

    static boolean click(Activity activity, String text) {
        return click(activity.getWindow().getDecorView(), text);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The laid-out row at this adapter position of a recycler view. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row a list view shows at this position, once it has an adapter. */
    static View row(ListView list, int position) {
        waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter().getView(position, null, list);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest alert dialog (AppCompat's or the platform's) and runs what it posts. */
    static void press(int which) {
        Dialog latest = ShadowDialog.getLatestDialog();
        View button = latest instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) latest).getButton(which) : ((AlertDialog) latest).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app on the device that the launcher can start. */
    static void installApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    static String fetch(String link) throws IOException {
        try (InputStream in = new URL(link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The order the stand-in stored last. */
    JSONObject lastOrder() {
        List<JSONObject> orders = backend.store.rows("orders", o -> true);
        return orders.get(orders.size() - 1);
    }
}
