package u.smartlook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows one wallet's deposits and withdrawals in two tabs; both fragments get the wallet_type,
 * wallet_id and customer_name extras as their arguments.
 */
public class WalletTransactionsActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transactions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet Transactions");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(i);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("wallet_type", getIntent().getStringExtra("wallet_type"));
        bundle.putString("wallet_id", getIntent().getStringExtra("wallet_id"));
        bundle.putString("customer_name", getIntent().getStringExtra("customer_name"));
        Fragment deposit = new DepositWalletTransactionsFragment();
        deposit.setArguments(bundle);
        Fragment withdraw = new WithdrawWalletTransactionsFragment();
        withdraw.setArguments(bundle);
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(deposit, "Deposit");
        adapter.addFragment(withdraw, "Withdraw");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
