package u.smartlook;

/**
 * Hosts the coupon lists in three tabs: active, inactive and deleted (coupon_type 1, 2 and 3).
 */
public class CouponManagementActivity extends TabsActivity {

    @Override
    int layout() {
        return R.layout.activity_coupon_management;
    }

    @Override
    void addTabs(TabAdapter adapter) {
        adapter.addFragment(new ActiveCouponsFragment(), "Active");
        adapter.addFragment(new InactiveCouponsFragment(), "Inactive");
        adapter.addFragment(new DeletedCouponsFragment(), "Deleted");
    }
}
