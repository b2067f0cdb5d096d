package u.smartlook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Runs the app under Robolectric against a fresh in-process stand-in of the shop's backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws IOException {
        backend = new Backend(0, new File("stubs/backend/data")).start();
        System.setProperty("smartlook.only_link", backend.url());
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
            if (done.getAsBoolean()) {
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

    /** The shop owner as logged in: what OTPActivity stores. */
    protected static void loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("useridKey", "1").commit();
    }
}
