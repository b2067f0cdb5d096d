/*
 * Binds editable benefit rows, each a point field, a benefit text field and a delete button, to a
 * RecyclerView. Every edit is written at the same index into both this adapter's list and the
 * static AddBenefitsFragment.arrayList, so the two lists need the same length and order. A point
 * is kept only if it differs from every other row's point. Deleting asks for confirmation, removes
 * the row from the static list, and leaves the redraw to AddBenefitsFragment.refresh_adapter.
 */
package u.smartlook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerBenefitsAdapter extends RecyclerView.Adapter<RecyclerBenefitsAdapter.ViewHolder> {

    Context context;
    /**
     * Supplies the bound values and the row count; edits change it in step with
     * AddBenefitsFragment.arrayList.
     */
    ArrayList<BenefitsDetails> arrayList;

    public RecyclerBenefitsAdapter( Context context,
                                    ArrayList<BenefitsDetails> arrayList) {

        this.context = context;
        this.arrayList = arrayList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.recycler_benefits_single, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    /**
     * Using the position as the view type gives each row its own recycling pool, so a holder only
     * comes back for the same position number its watchers captured.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        holder.add_benefits_points.setText(arrayList.get(position).getPoint());
        holder.add_benefits_text.setText(arrayList.get(position).getBenefits());

        // The watcher compares the point against other rows after every change to the field.
        holder.add_benefits_points.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts matching rows; only zero versus nonzero matters.
                int check = 0;

                try {

                    // Only the other rows' points count, so a row rebound with its own point is no
                    // duplicate.
                    for (int i =0; i<arrayList.size();i++) {
                        // The typed text is trimmed but stored points are compared as saved: with
                        // rows "10" and "20", typing " 20 " in row 0 matches row 1 and counts as a
                        // duplicate.
                        if(i != position && s.toString().trim().equals(arrayList.get(i).getPoint()))
                        {
                            // Each match is logged with the typed and stored points joined by an
                            // underscore.
                            Log.e("ubm url",s.toString()+"_"+ arrayList.get(i).getPoint());
                            check++;
                        }
                    }
                    // Only a point equal to no other row's point is saved; on a match both lists
                    // get "" for this row, which lets the user retype it.
                    if (check==0) {
                        holder.add_benefits_points.setError(null);


                            arrayList.get(position).setPoint(s.toString());
                            AddBenefitsFragment.arrayList.get(position).setPoint(s.toString());

                        }

                    else {
                        // The error shows on the field while the stored point is blanked.
                        holder.add_benefits_points.setError("Same Points Can Not Be Added.");

                        arrayList.get(position).setPoint("");
                        AddBenefitsFragment.arrayList.get(position).setPoint("");
                    }
                } catch (Exception e) {

                    // Any exception, such as a position outside either list, is shown in a short
                    // toast of its message.
                    Toast.makeText(context, "  =  "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.add_benefits_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Benefit text is stored unchecked, and any exception here is dropped without
                    // notice.
                    arrayList.get(position).setBenefits(s.toString());
                    AddBenefitsFragment.arrayList.get(position).setBenefits(s.toString());
                } catch (Exception e) {
                }

            }
        });


        // Each row's own button deletes that row's position once confirmed.
        holder.btn_delete_benefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Deletion waits for the user to press Yes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Sure, You Want To Delete...");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the static list loses the row here; refresh_adapter handles
                            // what the screen shows.
                            AddBenefitsFragment.arrayList.remove(position);
                            AddBenefitsFragment.refresh_adapter(context);

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Do nothing
                        }
                    });
                    // The "No" button closes the dialog and changes nothing.
                    builder.show();

                } catch (Exception e) {

                    // A failure to build or show the dialog is reported as a short toast.
                    Toast.makeText(context, " =  "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from this adapter's list, not the fragment's.
        return arrayList.size();
    }



    /**
     * Holds the two edit fields and the delete button found in recycler_benefits_single.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        EditText add_benefits_points,add_benefits_text;
        Button btn_delete_benefits;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            btn_delete_benefits = itemView.findViewById(R.id.btn_delete_benefits);
            add_benefits_points = itemView.findViewById(R.id.add_benefits_points);
            add_benefits_text = itemView.findViewById(R.id.add_benefits_text);

        }

    }
}
