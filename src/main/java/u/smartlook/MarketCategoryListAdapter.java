package u.smartlook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds categories into market_product_custom_layout cells of the market-your-product categories
 * grid (no price). The product_id checkbox is left to the screen.
 */
public class MarketCategoryListAdapter extends ArrayAdapter<MarketCategoryList> {

    Context context;
    int resource;
    ArrayList<MarketCategoryList> category_list;

    public MarketCategoryListAdapter(Context context, int resource, ArrayList<MarketCategoryList> category_list) {
        super(context, resource, category_list);
        this.context = context;
        this.resource = resource;
        this.category_list = category_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.market_product_custom_layout, null);
        }

        MarketCategoryList category = getItem(position);

        ImageView category_image = convertView.findViewById(R.id.product_image);
        TextView category_name = convertView.findViewById(R.id.product_name);

        // The share actions read this ImageView's bitmap, so the image goes straight into it.
        Picasso.get().load(category.getCategoryImage()).resize(200, 200).onlyScaleDown().into(category_image);
        category_name.setText(category.getCategoryName());

        return convertView;
    }
}
