// SHELL: to be written for real
package u.smartlook;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MarketCategoryListAdapter extends ArrayAdapter<MarketCategoryList> {

    public MarketCategoryListAdapter(Context context, int resource, ArrayList<MarketCategoryList> list) {
        super(context, resource, list);
    }
}
