/*
 * Binds a list of ProductsList entries into rows that each show a product name and a thumbnail,
 * and turns a row tap into a call to pick with that row's name. onCreateViewHolder inflates
 * recycler_spinner_dialog_single, the ViewHolder looks up its two views once, and onBindViewHolder
 * fills them for each position. pick is where the chosen product leaves the adapter, so a subclass
 * sends the choice to another screen by overriding it, as RecyclerSpinnerDialogAdapter2 does.
 */
package u.smartlook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of GenerateOrderActivity's product search dialog. A tap picks the product: it sets the
 * screen's static product_name and button text and closes its dialog.
 */
public class RecyclerSpinnerDialogAdapter extends RecyclerView.Adapter<RecyclerSpinnerDialogAdapter.ViewHolder> {

    Context context;
    /**
     * Kept by reference, not copied, so the rows follow this list; a caller that changes it must
     * notify the adapter.
     */
    ArrayList<ProductsList> arrayList;

    public RecyclerSpinnerDialogAdapter(Context context, ArrayList<ProductsList> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.recycler_spinner_dialog_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Read once into a final local so the listener can capture it; each rebind sets a new
        // listener, so a recycled row picks the product it now shows.
        final String name = arrayList.get(position).getProductName();
        holder.spinner_dialog_product_name.setText(name);
        // Picasso shrinks larger images to 100 by 100 pixels, and onlyScaleDown leaves smaller
        // ones at their own size.
        Picasso.get().load(arrayList.get(position).getProductImage()).resize(100, 100).onlyScaleDown().into(holder.spinner_dialog_product_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(name);
            }
        });
    }

    /** Hands the picked product to the screen. */
    void pick(String name) {
        // These are static members of GenerateOrderActivity, so that screen's button and dialog d
        // must be set up before any row can be tapped.
        GenerateOrderActivity.product_name = name;
        GenerateOrderActivity.btn_products_list.setText(name);
        GenerateOrderActivity.d.dismiss();
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView spinner_dialog_product_image;
        TextView spinner_dialog_product_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            spinner_dialog_product_image = itemView.findViewById(R.id.spinner_dialog_product_image);
            spinner_dialog_product_name = itemView.findViewById(R.id.spinner_dialog_product_name);
        }
    }
}
