/*
 * Shows each phone book contact as a checkbox row labelled with the contact's name and using the
 * number as its hint. The tick comes from the selection map held by ImportContactsActivity, so the
 * adapter must be built with that activity as its context.
 */
package u.smartlook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

public class PhoneBookContactListAdapter extends ArrayAdapter<PhoneBookContactList> {

    Context context;
    int resource;
    ArrayList<PhoneBookContactList> contact_list = new ArrayList<>();

    public PhoneBookContactListAdapter(Context context, int resource, ArrayList<PhoneBookContactList> contact_list) {
        super(context, resource, contact_list);
        this.context = context;
        this.resource = resource;
        this.contact_list = contact_list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.phonebook_contactlist_custom_layout, null);
        }

        PhoneBookContactList contact = getItem(position);
        // A null item, or a layout without the checkbox, leaves the recycled row as it was.
        if (contact != null) {

            CheckBox contact_name = convertView.findViewById(R.id.contact_id);

            if (contact_name != null) {
                contact_name.setText(contact.getContactName());
                // The hint holds the number, which is also the key looked up in the selection map.
                contact_name.setHint(contact.getContactNumber());
                // A recycled row shows this contact's own tick: whether its number is selected.
                contact_name.setChecked(((ImportContactsActivity) context).map.containsKey(contact.getContactNumber()));
            }
        }

        return convertView;
    }
}
