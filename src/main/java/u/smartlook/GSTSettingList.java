/*
 * Plain holder for one GST setting row: its percentage, id and status as strings, set by callers
 * and read by GSTSettingsAdapter.
 */
package u.smartlook;

public class GSTSettingList {
    /**
     * May carry a "%" sign, which the adapter removes before passing the value to the edit screen.
     */
    private String gst_percentage;
    private String setting_id;
    private String setting_status;

    public String getGstPercentage() {
        return gst_percentage;
    }

    public String getSettingId() {
        return setting_id;
    }

    public String getSettingStatus() {
        return setting_status;
    }

    public void setGstPercentage(String gst_percentage) {
        this.gst_percentage = gst_percentage;
    }

    public void setSettingId(String setting_id) {
        this.setting_id = setting_id;
    }

    public void setSettingStatus(String setting_status) {
        this.setting_status = setting_status;
    }

}
