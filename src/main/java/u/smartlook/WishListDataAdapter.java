/*
 * Binds a list of WishListData into rows built from a layout resource the caller passes in, so any
 * row layout works as long as it holds the five view ids the ViewHolder looks up. Each bind writes
 * all five views from one entry, so a recycled row never keeps text from an earlier entry. The
 * rows have no click handling.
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
 * Rows of the wishlist: the product and the customer who saved it.
 */
public class WishListDataAdapter extends RecyclerView.Adapter<WishListDataAdapter.ViewHolder> {

    Context context;
    int resource;
    /**
     * Kept by reference, so the rows follow this list; a caller that changes it must notify the
     * adapter.
     */
    ArrayList<WishListData> wish_list_data;

    public WishListDataAdapter(Context context, int resource, ArrayList<WishListData> wish_list_data) {
        this.context = context;
        this.resource = resource;
        this.wish_list_data = wish_list_data;
    }

    @Override
    public WishListDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached, because RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WishListData wish = wish_list_data.get(position);
        holder.product_name.setText(wish.getProductName());
        // Larger images shrink to 200 by 200 pixels, and onlyScaleDown leaves smaller ones at
        // their own size.
        Picasso.get().load(wish.getProductImage()).resize(200, 200).onlyScaleDown().into(holder.product_image);
        holder.customer_name.setText(wish.getCustomerName());
        holder.customer_phone.setText(wish.getPhoneNo());
        holder.customer_email.setText(wish.getEmail());
    }

    @Override
    public int getItemCount() {
        return wish_list_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image;
        TextView product_name, customer_name, customer_phone, customer_email;

        public ViewHolder(View itemView) {
            super(itemView);
            // If the layout lacks any of these ids, the field is null and the bind that sets it
            // throws.
            product_image = itemView.findViewById(R.id.product_image);
            product_name = itemView.findViewById(R.id.product_name);
            customer_name = itemView.findViewById(R.id.customer_name);
            customer_phone = itemView.findViewById(R.id.customer_phone);
            customer_email = itemView.findViewById(R.id.customer_email);
        }
    }
}
