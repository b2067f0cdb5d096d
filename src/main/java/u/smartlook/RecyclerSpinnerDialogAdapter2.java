// SHELL: to be written for real
package u.smartlook;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerSpinnerDialogAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerSpinnerDialogAdapter2(Context context, ArrayList<ProductsList> arrayList) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
