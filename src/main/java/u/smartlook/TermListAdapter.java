// SHELL: to be written for real
package u.smartlook;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TermListAdapter extends ArrayAdapter<TermsList> {

    public TermListAdapter(Context context, int resource, ArrayList<TermsList> list) {
        super(context, resource, list);
    }
}
