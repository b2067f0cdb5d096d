package u.smartlook;

import android.content.Context;

import java.util.ArrayList;

/**
 * Rows of GenerateOfflineOrderActivity's product search dialog. A tap picks the product: it sets the
 * screen's static product_name and button text and closes its dialog.
 */
public class RecyclerSpinnerDialogAdapter2 extends RecyclerSpinnerDialogAdapter {

    public RecyclerSpinnerDialogAdapter2(Context context, ArrayList<ProductsList> arrayList) {
        super(context, arrayList);
    }

    @Override
    void pick(String name) {
        GenerateOfflineOrderActivity.product_name = name;
        GenerateOfflineOrderActivity.btn_products_list.setText(name);
        GenerateOfflineOrderActivity.d.dismiss();
    }
}
