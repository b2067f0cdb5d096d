/*
 * Binds GSTSettingList items to rows showing the percentage and status, colours the status green
 * or red, and opens EditGSTSettingsActivity with the row's values when its edit button is pressed.
 * Rows are recycled through convertView, so every bind sets the texts and the listener again.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class GSTSettingsAdapter extends ArrayAdapter<GSTSettingList> {

    Context context;
    int resource;
    ArrayList<GSTSettingList> gst_settings;


    public GSTSettingsAdapter(Context context, int resource, ArrayList<GSTSettingList> gst_settings) {
        super(context, resource, gst_settings);
        this.context = context;
        this.resource = resource;
        this.gst_settings = gst_settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused; a new one is inflated with no parent.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.gst_settings_listview, null, true);

        // getItem reads from the list passed to super, the same list as the gst_settings field.
        final GSTSettingList setting = getItem(position);

        TextView gst_settings = convertView.findViewById(R.id.gst_settings);
        TextView setting_status = convertView.findViewById(R.id.setting_status);
        Button edit_settings = convertView.findViewById(R.id.edit_setting);
        Button remove_settings = convertView.findViewById(R.id.remove_setting);

        gst_settings.setText(setting.getGstPercentage());
        setting_status.setText(setting.getSettingStatus());

        // The match is case-sensitive, so "Inactive" does not end with "Active". Text matching
        // neither keeps the colour of the recycled view, e.g. red from an earlier inactive row.
        if (setting.getSettingStatus().endsWith("Active")) {
            setting_status.setTextColor(Color.GREEN);
        } else if (setting.getSettingStatus().endsWith("Inactive")) {
            setting_status.setTextColor(Color.RED);
        }

        // The listener is set on every bind so it captures this position's setting, not the one
        // the recycled view showed before.
        edit_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit_gst_settings = new Intent(context,EditGSTSettingsActivity.class);
                // The new-task flag is needed because the stored context may not be an activity.
                edit_gst_settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The edit screen gets the bare number, e.g. "18%" becomes "18".
                edit_gst_settings.putExtra("gst_percentage", setting.getGstPercentage().replace("%",""));
                edit_gst_settings.putExtra("setting_id", setting.getSettingId());
                edit_gst_settings.putExtra("gst_status", setting.getSettingStatus());
                context.startActivity(edit_gst_settings);
            }
        });

        return convertView;
    }
}
