package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the customers' wallets in two tabs: refer and earn wallets and cashback wallets.
 */
public class WalletManagementActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    /**
     * Static so the wallet fragments can show and hide the paging progress without a reference to
     * this activity.
     */
    static LinearLayout linear_endless_progress_wallet;
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_management);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet Management");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        linear_endless_progress_wallet = (LinearLayout) findViewById(R.id.linear_endless_progress_wallet);
        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(i);
            }
        });
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new ReferEarnWalletInfoFragment(), "Refer & Earn");
        adapter.addFragment(new CashBackWalletInfoFragment(), "Cash Back");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
