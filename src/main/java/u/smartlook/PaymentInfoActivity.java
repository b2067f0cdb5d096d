package u.smartlook;

/**
 * Payments, opened from the dashboard: the received and the receivable payments in two tabs.
 */
public class PaymentInfoActivity extends TabsActivity {

    @Override
    int layout() {
        return R.layout.activity_payment_info;
    }

    @Override
    void addTabs(TabAdapter adapter) {
        adapter.addFragment(new ReceivedPaymentFragment(), "Received");
        adapter.addFragment(new ReceivablePaymentFragment(), "Receivable");
    }
}
