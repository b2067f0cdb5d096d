/*
 * A picker row for each product, with a check box and a price field. Each ViewHolder keeps one
 * check-box listener and one text watcher for its lifetime. Both write into whatever ProductsList
 * the holder points to at that moment. Binding clears that pointer, fills the widgets and then
 * points the holder at the new product. The edits are kept in the ProductsList objects of the
 * static list, which AddDealsActivity reads.
 */
package u.smartlook;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The product picker of AddDealsActivity: a check box per product, which sets its selection, and
 * its deal price, written back as the sale price. AddDealsActivity reads both from the static
 * arrayList when the picker is closed.
 */
public class RecyclerDialogAdapter extends RecyclerView.Adapter<RecyclerDialogAdapter.ViewHolder> {

    /**
     * Static and shared by all instances: building a new adapter replaces the list that earlier
     * instances and AddDealsActivity read.
     */
    static ArrayList<ProductsList> arrayList;
    Context context;

    public RecyclerDialogAdapter(Context context, ArrayList<ProductsList> arrayList) {
        this.context = context;
        RecyclerDialogAdapter.arrayList = arrayList;
    }

    @Override
    public RecyclerDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_dialog_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The listeners act on holder.product, which is cleared while the recycled views are refilled.
        holder.product = null;
        // Position comes straight from the list, so the list must not shrink between notify calls.
        ProductsList product = arrayList.get(position);
        holder.product_check.setText(product.getProductName());
        // setChecked fires onCheckedChanged when the state changes. For example, a row moving from
        // a checked product to an unchecked one would otherwise clear the first product's
        // selection.
        holder.product_check.setChecked(product.isSelected());
        // setText fires afterTextChanged as well, so without the null guard it would copy this
        // price into the product shown before.
        holder.product_price.setText(product.getSalePrice());
        // Set only after the widgets hold this product's values, so later user edits go to this
        // product.
        holder.product = product;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox product_check;
        EditText product_price;
        ProductsList product;

        public ViewHolder(View itemView) {
            super(itemView);
            product_check = itemView.findViewById(R.id.product_check);
            product_price = itemView.findViewById(R.id.product_price);
            product_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Null only during binding, so changes made while binding are not written to
                    // any product.
                    if (product != null) {
                        product.setSelected(b);
                    }
                }
            });
            product_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (product != null) {
                        // The trimmed text replaces the sale price as it is typed; an empty field
                        // stores "", and nothing checks that it is a number.
                        product.setSalePrice(s.toString().trim());
                    }
                }
            });
        }
    }
}
