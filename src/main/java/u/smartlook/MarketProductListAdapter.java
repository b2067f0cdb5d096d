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
 * Binds products into market_product_custom_layout cells of the market-your-product grids. The
 * product_id checkbox is left to the screen, which attaches its selection listener after this.
 */
public class MarketProductListAdapter extends ArrayAdapter<MarketProductList> {

    Context context;
    int resource;
    ArrayList<MarketProductList> product_list;

    public MarketProductListAdapter(Context context, int resource, ArrayList<MarketProductList> product_list) {
        super(context, resource, product_list);
        this.context = context;
        this.resource = resource;
        this.product_list = product_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.market_product_custom_layout, null);
        }

        MarketProductList product = getItem(position);

        ImageView product_image = convertView.findViewById(R.id.product_image);
        TextView product_name = convertView.findViewById(R.id.product_name);
        TextView product_price = convertView.findViewById(R.id.product_price);

        // The share actions read this ImageView's bitmap, so the image goes straight into it.
        Picasso.get().load(product.getProductImage()).resize(200, 200).onlyScaleDown().into(product_image);
        product_name.setText(product.getProductName());
        product_price.setText("Rs." + product.getProductPrice());

        return convertView;
    }
}
