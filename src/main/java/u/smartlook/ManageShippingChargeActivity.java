// SHELL: to be written for real
package u.smartlook;

import androidx.appcompat.app.AppCompatActivity;

public class ManageShippingChargeActivity extends AppCompatActivity {
}
