/*
 * Shows orders grouped by stage in ten ViewPager tabs, running from new orders through completed,
 * exchanged, the order form and offline orders. When the launching intent carries extras, its from
 * string chooses the starting tab; otherwise the pager opens on the first tab. The static progress
 * layout refers to the view of the latest instance, and the home icon opens HomeScreenActivity.
 */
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

public class ManageOrderActivity extends AppCompatActivity{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    /**
     * Static, so it refers to the view of whichever instance ran onCreate last.
     */
    static LinearLayout linear_endless_progress_manage_order;
    ImageView redirect_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        linear_endless_progress_manage_order=findViewById(R.id.linear_endless_progress_manage_order);
        redirect_home=findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(i);
            }
        });
        // The add order sets each tab's index, which the from checks below depend on: New 0, Order
        // Approved 1, Ready to Dispatched 2, Dispatched 3, Return Request 4, Uncompleted Orders 5,
        // Completed Order 6, Exchanged Order 7, Order Form 8, Offline Orders 9.
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new NewOrdersFragment(),"New");
        adapter.addFragment(new ApprovedOrdersFragment(),"Order Approved");
        adapter.addFragment(new ReadyToDispatchedOrdersFragment(),"Ready to Dispatched");
        adapter.addFragment(new DispatchedOrdersFragment(),"Dispatched");
        adapter.addFragment(new ReturnRequestOrderFragment(),"Return Request");
        adapter.addFragment(new UncompletedOrdersFragment(),"Uncompleted Orders");
        adapter.addFragment(new CompletedOrdersFragment(),"Completed Order");
        adapter.addFragment(new ExchangeOrderFragment(),"Exchanged Order");
        adapter.addFragment(new OrderFormFragment(),"Order Form");
        adapter.addFragment(new OfflineOrderFragment(),"Offline Orders");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        Intent i=getIntent();
        // The checks do not run in tab order; for example complete selects 6, Completed Order,
        // while Cancel Order selects 5, the Uncompleted Orders tab. A from value matching none of
        // the strings leaves the pager on tab 0.
        if(i.getExtras()!=null){
            if(i.getStringExtra("from").equals("new")){
                viewPager.setCurrentItem(0);
            }
            else if(i.getStringExtra("from").equals("approved")){
                viewPager.setCurrentItem(1);
            }
            else if(i.getStringExtra("from").equals("ready_to_dispatched")){
                viewPager.setCurrentItem(2);
            }
            else if(i.getStringExtra("from").equals("dispatched")){
                viewPager.setCurrentItem(3);
            }
            else if(i.getStringExtra("from").equals("complete")){
                viewPager.setCurrentItem(6);
            }
            else if(i.getStringExtra("from").equals("Cancel Order")){
                viewPager.setCurrentItem(5);
            }
            else if(i.getStringExtra("from").equals("return")){
                viewPager.setCurrentItem(4);
            }
            else if(i.getStringExtra("from").equals("exchange")){
                viewPager.setCurrentItem(7);
            }
            else if(i.getStringExtra("from").equals("Order Form")){
                viewPager.setCurrentItem(8);
            }
            else if(i.getStringExtra("from").equals("Offline Orders")){
                viewPager.setCurrentItem(9);
            }
        }
    }
    /**
     * Overrides AppCompatActivity's handler even without the annotation, so the toolbar's up arrow
     * acts as back.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }


}
