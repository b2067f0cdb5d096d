/*
 * Lists the products of the deal being edited, with each product's image, stock and prices. Each
 * DealsDetails row reaches its ProductsList through the productsList field. This adapter has no
 * click handling or write-back, so it only displays data. The list is held by reference, so
 * changes made to it elsewhere appear after the adapter is notified.
 */
package u.smartlook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The products already in the deal being edited, with their stock and prices.
 */
public class RecyclerDealProductAdapter extends RecyclerView.Adapter<RecyclerDealProductAdapter.ViewHolder> {
    Context context;
    ArrayList<DealsDetails> arrayList;

    public RecyclerDealProductAdapter(Context context, ArrayList<DealsDetails> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerDealProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_deal_product_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the nested productsList field directly, so each DealsDetails must carry a non-null
        // product.
        ProductsList product = arrayList.get(position).productsList;
        Picasso.get().load(product.getProductImage()).resize(200, 200).onlyScaleDown().into(holder.product_image);
        holder.product_name.setText(product.getProductName());
        // The int stock is joined into the text, so a stock of 5 shows "Stock: 5".
        holder.product_stock.setText("Stock: " + product.getProductStock());
        // The sale price is shown as the deal price: sale "399" and regular "499" give "Deal
        // price: 399 (regular 499)".
        holder.product_price.setText("Deal price: " + product.getSalePrice() + " (regular " + product.getRegularPrice() + ")");
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image;
        TextView product_name, product_stock, product_price;

        public ViewHolder(View itemView) {
            super(itemView);
            product_image = itemView.findViewById(R.id.product_image);
            product_name = itemView.findViewById(R.id.product_name);
            product_stock = itemView.findViewById(R.id.product_stock);
            product_price = itemView.findViewById(R.id.product_price);
        }
    }
}
