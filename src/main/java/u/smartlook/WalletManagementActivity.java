package u.smartlook;

import android.widget.LinearLayout;

/**
 * Shows the customers' wallets in two tabs: refer and earn wallets and cashback wallets.
 */
public class WalletManagementActivity extends TabsActivity {
    /**
     * Static so the wallet fragments can show and hide the paging progress without a reference to
     * this activity.
     */
    static LinearLayout linear_endless_progress_wallet;

    @Override
    int layout() {
        return R.layout.activity_wallet_management;
    }

    @Override
    void addTabs(TabAdapter adapter) {
        getSupportActionBar().setTitle("Wallet Management");
        linear_endless_progress_wallet = findViewById(R.id.linear_endless_progress_wallet);
        adapter.addFragment(new ReferEarnWalletInfoFragment(), "Refer & Earn");
        adapter.addFragment(new CashBackWalletInfoFragment(), "Cash Back");
    }
}
