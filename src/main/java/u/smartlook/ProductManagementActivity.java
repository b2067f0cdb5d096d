/*
 * Shows the product management menu with a toolbar whose up arrow acts as Back and a home icon
 * that opens HomeScreenActivity. Five public handlers start the category, GST, product, attribute
 * and coupon screens.
 */
package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ProductManagementActivity extends AppCompatActivity {
    ImageView redirect_home;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_management);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the up arrow is drawn with the ic_backspace drawable.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the home screen with no intent flags, so this screen stays in the back
                // stack beneath it.
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Each handler is public, returns void and takes the clicked View, the signature
     * android:onClick needs; the View itself is not read.
     */
    public void ManageProductCategory(View view){
        startActivity(new Intent(this, ProductCategoryActivity.class));
    }
    public void ManageGSTSettings(View view){
        startActivity(new Intent(this, ManageGSTSettingsActivity.class));
    }
    public void ManageProducts(View view){
        startActivity(new Intent(this, ManageProductsActivity.class));
    }
    public void ManageProductAttribute(View view){
        startActivity(new Intent(this, ManageProductAttributesActivity.class));
    }
    public void ManageCoupons(View view){
        startActivity(new Intent(this, CouponManagementActivity.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the Back key, and returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
