/*
 * Lists the submitted order forms, showing the customer, the product with its quantity, the entry
 * date and the status on each row. Tapping a row opens OrderFormActivity with every field of that
 * form as a String extra, so the detail screen needs no lookup. The click listener is set again on
 * each bind, so recycled rows always open the form they show. The list is held by reference from
 * the caller.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of the Order Form tab. A tap opens OrderFormActivity with the form's fields as extras.
 */
public class RecyclerOrderFormAdapter extends RecyclerView.Adapter<RecyclerOrderFormAdapter.ViewHolder> {

    Context context;
    ArrayList<OrderFormDetails> arrayList;

    public RecyclerOrderFormAdapter(Context context, ArrayList<OrderFormDetails> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the system service of the context passed in.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent gives the row its layout params; false leaves attaching to
        // RecyclerView.
        View view = inflater.inflate(R.layout.recycler_order_form_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener can capture this row's form.
        final OrderFormDetails form = arrayList.get(position);
        holder.order_form_row_customer_name.setText(form.getCustomer_name());
        // A form with product "Shirt" and quantity "2" reads "Shirt x 2"; a null quantity shows
        // "null".
        holder.order_form_row_product_name.setText(form.getProduct_name() + " x " + form.getQty());
        holder.order_form_row_entry_date.setText(form.getEntry_date());
        // The raw status string is shown unchanged.
        holder.order_form_row_status.setText(form.getOrderStatus());

        // Replaced on each bind so a recycled row doesn't keep the previous form's listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys are the contract with OrderFormActivity; renaming one here
                // without changing the reader leaves that value null there.
                Intent intent = new Intent(context, OrderFormActivity.class);
                intent.putExtra("customer_name", form.getCustomer_name());
                intent.putExtra("mobile_no", form.getMobile_no());
                intent.putExtra("email_id", form.getEmail_id());
                intent.putExtra("product_name", form.getProduct_name());
                intent.putExtra("qty", form.getQty());
                intent.putExtra("size", form.getSize());
                intent.putExtra("colour", form.getColour());
                // "order_id" carries Order_id, while "OrderId" below carries the separate OrderId
                // field; the two keys differ only in case and underscore.
                intent.putExtra("order_id", form.getOrder_id());
                intent.putExtra("entry_date", form.getEntry_date());
                intent.putExtra("address", form.getAddress());
                intent.putExtra("city", form.getCity());
                intent.putExtra("state", form.getState());
                intent.putExtra("country", form.getCountry());
                intent.putExtra("pincode", form.getPincode());
                intent.putExtra("remark", form.getRemark());
                // The status extra carries OrderStatus, the same text shown on the row.
                intent.putExtra("status", form.getOrderStatus());
                intent.putExtra("OrderId", form.getOrderId());
                // Started from the adapter's context, which should be an Activity; other contexts
                // need FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView order_form_row_customer_name, order_form_row_product_name, order_form_row_entry_date, order_form_row_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            order_form_row_customer_name = itemView.findViewById(R.id.order_form_row_customer_name);
            order_form_row_product_name = itemView.findViewById(R.id.order_form_row_product_name);
            order_form_row_entry_date = itemView.findViewById(R.id.order_form_row_entry_date);
            order_form_row_status = itemView.findViewById(R.id.order_form_row_status);
        }
    }
}
