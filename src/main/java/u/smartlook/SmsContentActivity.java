package u.smartlook;

/**
 * The shop's SMS text, kept on the site.
 */
public class SmsContentActivity extends SettingActivity {

    @Override
    String settingName() {
        return "sms_settings";
    }

    @Override
    String valueKey() {
        return "sms_content";
    }

    @Override
    String label() {
        return "SMS Content";
    }
}
