// SHELL: to be written for real
package u.smartlook;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MarketProductListAdapter extends ArrayAdapter<MarketProductList> {

    public MarketProductListAdapter(Context context, int resource, ArrayList<MarketProductList> list) {
        super(context, resource, list);
    }
}
