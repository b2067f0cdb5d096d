package u.smartlook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Shows one wallet's deposits and withdrawals in two tabs; both fragments get the wallet_type,
 * wallet_id and customer_name extras as their arguments.
 */
public class WalletTransactionsActivity extends TabsActivity {

    @Override
    int layout() {
        return R.layout.activity_wallet_transactions;
    }

    @Override
    void addTabs(TabAdapter adapter) {
        getSupportActionBar().setTitle("Wallet Transactions");
        Bundle bundle = new Bundle();
        bundle.putString("wallet_type", getIntent().getStringExtra("wallet_type"));
        bundle.putString("wallet_id", getIntent().getStringExtra("wallet_id"));
        bundle.putString("customer_name", getIntent().getStringExtra("customer_name"));
        Fragment deposit = new DepositWalletTransactionsFragment();
        deposit.setArguments(bundle);
        Fragment withdraw = new WithdrawWalletTransactionsFragment();
        withdraw.setArguments(bundle);
        adapter.addFragment(deposit, "Deposit");
        adapter.addFragment(withdraw, "Withdraw");
    }
}
