/*
 * Fills in SettingActivity's hooks for the shop's shipping charge: the setting name, the key of
 * its value, the label text and the keyboard type.
 */
package u.smartlook;

import android.text.InputType;

/**
 * The shop's shipping charge, kept on the site.
 */
public class ManageShippingChargeActivity extends SettingActivity {

    @Override
    String settingName() {
        return "shipping_charge_settings";
    }

    @Override
    String valueKey() {
        return "shipping_charge";
    }

    @Override
    String label() {
        return "Shipping Charge";
    }

    /**
     * Digits with a decimal point; without the signed flag, no minus sign can be typed.
     */
    @Override
    int inputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
