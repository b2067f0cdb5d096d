// SHELL: to be written for real
package u.smartlook;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class WalletManagementActivity extends AppCompatActivity {

    static LinearLayout linear_endless_progress_wallet;
}
