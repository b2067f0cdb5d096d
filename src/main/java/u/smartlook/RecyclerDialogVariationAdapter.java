/*
 * Shows each colour and size pair with an editable stock field. Each row view gets one text
 * watcher when it is created. The watcher looks up the row's current adapter position on every
 * edit and writes the trimmed text into that VariationDetails. Because the list is static, the
 * dialog's submit code can read the edited stocks without a reference to the adapter.
 */
package u.smartlook;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Binds the colour x size rows of the variation dialog, each with an editable stock. Every edit is
 * written back into the static arrayList, which the dialog's submit button reads.
 */
public class RecyclerDialogVariationAdapter extends RecyclerView.Adapter<RecyclerDialogVariationAdapter.ViewHolder> {

    Context context;
    /**
     * Static: each new adapter replaces the list shared by all instances and by the code that
     * reads it.
     */
    static ArrayList<VariationDetails> arrayList;

    public RecyclerDialogVariationAdapter(Context context, ArrayList<VariationDetails> arrayList) {
        this.context = context;
        RecyclerDialogVariationAdapter.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated unattached; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_variation_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.color_term_name.setText(arrayList.get(position).getColor_term_name());
        holder.size_term_name.setText(arrayList.get(position).getSize_term_name());
        // setText also runs the row's watcher. The watcher finds its target through
        // getAdapterPosition rather than a captured index.
        holder.variation_stock.setText(arrayList.get(position).getStock());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current static list, which the latest constructor call set.
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView color_term_name, size_term_name;
        EditText variation_stock;

        ViewHolder(View itemView) {
            super(itemView);
            color_term_name = itemView.findViewById(R.id.color_term_name);
            size_term_name = itemView.findViewById(R.id.size_term_name);
            variation_stock = itemView.findViewById(R.id.variation_stock);
            // One watcher per row view; it writes into whichever variation the row shows now.
            variation_stock.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Position is looked up again on each edit because the same view is recycled
                    // across variations.
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the holder is removed or the adapter is changing;
                    // the edit is then dropped instead of written into the wrong item.
                    if (position != RecyclerView.NO_POSITION) {
                        // Stock is stored as trimmed text, so "  12 " becomes "12"; empty input
                        // stores "", and nothing checks that it is a number.
                        arrayList.get(position).setStock(s.toString().trim());
                    }
                }
            });
        }
    }
}
