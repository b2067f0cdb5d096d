/*
 * Binds each product category to a row with a thumbnail, its name and an edit button. The edit
 * button starts EditProductCategoryActivity with the row's category_id as an extra.
 */
package u.smartlook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductCategoryListAdapter extends ArrayAdapter<ProductCategoryList> {

    Context context;
    int resource;
    private static ArrayList<ProductCategoryList> listArrayList;
    ArrayList<ProductCategoryList> product_categories = new ArrayList<>();

    public ProductCategoryListAdapter(Context context, int resource, ArrayList<ProductCategoryList> product_categories) {
        super(context, resource, product_categories);
        this.context = context;
        this.resource = resource;
        this.product_categories = product_categories;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a null convertView is inflated. Recycled rows keep their views and are refilled
        // below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.product_category_listview, null, true);
        }

        ProductCategoryList category = getItem(position);

        ImageView category_image = convertView.findViewById(R.id.category_image);
        TextView category_name = convertView.findViewById(R.id.category_name);
        Button edit_button = convertView.findViewById(R.id.edit_category);

        // The listener is replaced on each bind, so a recycled row's button edits the category now
        // shown in it.
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, EditProductCategoryActivity.class);
                // The new-task flag is needed because ProductCategoryActivity passes the
                // application context, and starting an activity from a non-activity context
                // requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("category_id", category.getCategoryId());
                context.startActivity(intent);
            }
        });

        // Images larger than 200 by 200 are shrunk, and smaller ones are shown at their own size.
        Picasso.get().load(category.getCategoryImage()).resize(200, 200).onlyScaleDown().into(category_image);
        category_name.setText(category.getCategoryName());

        return convertView;
    }
}
