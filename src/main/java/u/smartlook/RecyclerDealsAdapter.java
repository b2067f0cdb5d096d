/*
 * Lists deals, each with its product image, date range, note and who added it and when. Binding
 * sets a new click listener on every row, so a recycled row opens the deal it shows now. The tap
 * hands AddDealsActivity the deal's id, dates and note. The list is held by reference from the
 * caller.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the deals list. A tap opens AddDealsActivity in edit mode with the deal's id, dates and
 * note as extras.
 */
public class RecyclerDealsAdapter extends RecyclerView.Adapter<RecyclerDealsAdapter.ViewHolder> {
    Context context;
    ArrayList<DealsDetails> arrayList;

    public RecyclerDealsAdapter(Context context, ArrayList<DealsDetails> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerDealsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_deals_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this row's deal.
        final DealsDetails deal = arrayList.get(position);
        Picasso.get().load(deal.productsList.getProductImage()).resize(200, 200).onlyScaleDown().into(holder.product_image);
        // With start "01-05" and end "07-05" the row reads "01-05 to 07-05".
        holder.deal_dates.setText(deal.getStart_date() + " to " + deal.getEnd_date());
        holder.deal_notes.setText(deal.getNotes());
        // isEmpty is called on the updated date, so it must be an empty string, not null, for a
        // deal never updated.
        if (deal.getUpdated_date().isEmpty()) {
            holder.deal_entry.setText("Added by " + deal.getEntry_by() + " on " + deal.getEntry_date());
        } else {
            holder.deal_entry.setText("Added by " + deal.getEntry_by() + " on " + deal.getEntry_date() + ", updated on " + deal.getUpdated_date());
        }
        // Replaced on each bind, so a recycled view never keeps the previous deal's listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddDealsActivity receives only these four extras; it gets the deal's products by
                // other means.
                Intent intent = new Intent(context, AddDealsActivity.class);
                intent.putExtra("deal_id", deal.getDeal_id());
                intent.putExtra("start_date", deal.getStart_date());
                intent.putExtra("end_date", deal.getEnd_date());
                intent.putExtra("note", deal.getNotes());
                // The context should be an Activity; starting an activity from any other context
                // without FLAG_ACTIVITY_NEW_TASK fails.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image;
        TextView deal_dates, deal_notes, deal_entry;

        public ViewHolder(View itemView) {
            super(itemView);
            product_image = itemView.findViewById(R.id.product_image);
            deal_dates = itemView.findViewById(R.id.deal_dates);
            deal_notes = itemView.findViewById(R.id.deal_notes);
            deal_entry = itemView.findViewById(R.id.deal_entry);
        }
    }
}
