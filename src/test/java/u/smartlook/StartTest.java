package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void logsInByOtpAndReachesTheDashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("9876543210");
        main.SendOTP(null);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toOtp = shadowOf(main).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), toOtp.getComponent().getClassName());

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, toOtp).setup().get();
        ((EditText) otp.findViewById(R.id.otp)).setText(backend.store.settings.getString("otp"));
        otp.OTPlogin(null);
        waitUntil(() -> shadowOf(otp).peekNextStartedActivity() != null);
        Intent toHome = shadowOf(otp).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), toHome.getComponent().getClassName());

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup().get();
        TextView total = home.findViewById(R.id.total_orders);
        waitUntil(() -> total.getText().toString().equals(String.valueOf(backend.store.rows("orders", o -> o.optInt("status") != 12).size())));
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
