/*
 * Fills attribute_term_custom_layout rows from the TermsList items that ArrayAdapter holds, and
 * reuses a recycled row whenever the list passes one in.
 */
package u.smartlook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * List adapter for the terms of one attribute; each row shows the term's symbol and name.
 */
public class TermListAdapter extends ArrayAdapter<TermsList> {

    Context context;
    int resource;

    public TermListAdapter(Context context, int resource, ArrayList<TermsList> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when none is recycled. A reused row still shows its old item, so
        // both texts are set on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout root's params are not resolved against the list, and
            // attachToRoot has no effect.
            convertView = inflater.inflate(R.layout.attribute_term_custom_layout, null, true);
        }
        TermsList term = getItem(position);
        TextView term_symbol = convertView.findViewById(R.id.term_symbol);
        TextView term_name = convertView.findViewById(R.id.term_name);
        term_symbol.setText(term.getTermSymbol());
        term_name.setText(term.getTermName());
        return convertView;
    }
}
