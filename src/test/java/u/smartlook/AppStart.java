/*
 * Starts the app as the launcher would and prints its first screen. The package manager's launch
 * intent must name MainActivity, which Robolectric then creates, starts and resumes. describe
 * walks the window's view tree depth-first into a text listing, and the test passes only if that
 * listing contains "Send OTP".
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as the launcher makes it: MainActivity, against the backend that the system property
 * smartlook.only_link names (README); prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // getLaunchIntentForPackage returns null when no launcher entry resolves, so a missing one
        // fails at the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("u.smartlook");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The header shows the backend address as a new APIConfiguration reports it at this
        // moment.
        StringBuilder screen = new StringBuilder("Screen of " + main.getLocalClassName() + " (backend "
                + new APIConfiguration().getOnly_link() + "):\n");
        describe(main.getWindow().getDecorView(), screen);
        System.out.print(screen);
        assertTrue(screen.toString().contains("Send OTP"));
    }

    /**
     * A view that is not visible returns before the recursion, so its whole subtree is skipped.
     * Edit fields print their hint in brackets and then their content, other text views print only
     * when non-empty, and children follow in index order.
     */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            screen.append("[field: ").append(((EditText) view).getHint()).append("] ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
