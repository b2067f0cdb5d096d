/*
 * Shows three tabs of customer lists (Contacts, Buyers, Lists) in a ViewPager and lets the user
 * pick entries from the first two to build a list. Tapping the create-list button reveals
 * checkboxes in the rows shown on the Contacts and Buyers tabs. Checking or unchecking a box adds
 * or removes an entry in one of two maps, keyed by that checkbox's hint text. CreateList then
 * hands both maps to CreateListActivity, or shows a toast when both are empty. Other buttons open
 * contact creation, or the phonebook import once READ_CONTACTS is granted, with the permission
 * requested first when it is not.
 */
package u.smartlook;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ManageCustomersActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    Button btn_create_list;
    private ViewPager viewPager;
    /**
     * Static, so these refer to the views of whichever instance ran onCreate most recently, shared
     * by all instances of the class.
     */
    static FloatingActionButton send_broadcast_sms;
    static FloatingActionMenu ffMenu;
    FloatingActionButton create_contact,get_from_phonebook, create_list;
    Boolean isFABOpen=false;
    String msg;
    Boolean validate = true;
    static LinearLayout linear_progress_manage_customer,linear_endless_progress_contact_customer;
    ImageView redirect_home;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the READ_CONTACTS answer.
     */
    private static final int MY_CONTACT_PERMISSION_CODE = 1;
    /**
     * Selected entries from the two tabs, with the row checkbox's hint text as key and the shown
     * name as value; the checkbox listeners attached in the create-list handler fill them and
     * CreateList reads them.
     */
    Map<String, String> contact_map,buyer_map;
    private TabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_customers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        linear_progress_manage_customer=findViewById(R.id.linear_progress_manage_customer);
        ffMenu=findViewById(R.id.fab_menu);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        linear_endless_progress_contact_customer=findViewById(R.id.linear_endless_progress_contact_customer);
        send_broadcast_sms=findViewById(R.id.send_broadcast_sms);
        redirect_home=findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(i);
            }
        });
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        adapter = new TabAdapter(getSupportFragmentManager());
        // The fragments are kept in final locals so the create-list listener below can reach their
        // views; the add order fixes tab positions 0 Contacts, 1 Buyers, 2 Lists.
        final ContactListFragment fragmentContactList = new ContactListFragment();
        final BuyerListFragment fragmentBuyerList=new BuyerListFragment();
        final PromotersContactListFragment fragmentPromotersContactList=new PromotersContactListFragment();
        adapter.addFragment(fragmentContactList,"Contacts");
        adapter.addFragment(fragmentBuyerList,"Buyers");
        adapter.addFragment(fragmentPromotersContactList,"Lists");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        create_contact=findViewById(R.id.create_contact);
        get_from_phonebook=findViewById(R.id.get_from_phonebook);
        create_list=findViewById(R.id.create_list);
        btn_create_list=findViewById(R.id.btn_create_list);
        // Both maps start empty, so CreateList's size checks work even if the create-list button
        // was never tapped.
        contact_map=new HashMap<String, String>();
        buyer_map=new HashMap<String,String>();

        create_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_create_list.setVisibility(View.VISIBLE);
                // getView returns null for a fragment whose view has not been created yet, and
                // that tab is then skipped.
                View contactView= fragmentContactList.getView();
                View buyerView=fragmentBuyerList.getView();
                if(contactView!=null){
                    ListView listView = contactView.findViewById(R.id.contact_list);
                    if(listView != null){
                        // Only rows that exist as child views of the list at this moment get a
                        // visible checkbox and a listener.
                        for (int j = 0; j < listView.getChildCount(); j++) {
                            View view = listView.getChildAt(j);
                            final CheckBox cb = view.findViewById(R.id.list_contact_id);
                            final TextView customer_name=view.findViewById(R.id.customer_name);
                            cb.setVisibility(View.VISIBLE);
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(isChecked){
                                        // Checking a row whose key is already present overwrites
                                        // the stored name, and unchecking removes the key, so each
                                        // key appears at most once.
                                        contact_map.put(cb.getHint().toString(),customer_name.getText().toString());
                                    }
                                    else{
                                        contact_map.remove(cb.getHint().toString());

                                    }
                                }
                            });
                        }
                    }

                }

                if(buyerView!=null){
                    RecyclerView recyclerView= buyerView.findViewById(R.id.buyer_list);
                    if(recyclerView!=null){
                        // Same pass over the buyer RecyclerView's current children, filling
                        // buyer_map instead.
                        for (int i =0; i < recyclerView.getChildCount(); i++) {
                            View itemView = recyclerView.getChildAt(i);
                            final CheckBox cb = itemView.findViewById(R.id.list_buyer_id);
                            final TextView buyer_name=itemView.findViewById(R.id.buyer_name);
                            cb.setVisibility(View.VISIBLE);
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(isChecked){
                                        buyer_map.put(cb.getHint().toString(),buyer_name.getText().toString());
                                    }
                                    else{
                                        buyer_map.remove(cb.getHint().toString());
                                    }

                                }
                            });
                        }
                    }
                }
                // Closes the floating menu with animation once the checkboxes are shown.
                ffMenu.close(true);
            }
        });



    }

    /**
     * Ignores the clicked view, opens the contact form and closes the floating menu.
     */
    public void CreateContact(View v){
        Intent i = new Intent(ManageCustomersActivity.this, CreateContactActivity.class);
        startActivity(i);
        ffMenu.close(true);
    }

    /**
     * When READ_CONTACTS is not yet granted, the import screen is not opened here;
     * onRequestPermissionsResult opens it if the user grants. The menu closes in both cases.
     */
    public void GetContactFromPhoneBook(View v){
        if (ContextCompat.checkSelfPermission(ManageCustomersActivity.this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(ManageCustomersActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    MY_CONTACT_PERMISSION_CODE);
        }
        else{
            Intent i=new Intent(ManageCustomersActivity.this,ImportContactsActivity.class);
            startActivity(i);
        }

        ffMenu.close(true);
    }
    public void CreateList(View v){
        // validate is reset on every call so a previous empty attempt does not block a later one.
        validate=true;
        // Example: with one contact checked and no buyer, contact_map has size 1, so validate
        // stays true and both maps are sent, including the empty buyer map.
        if(contact_map.size()==0&&buyer_map.size()==0){
            validate=false;
            msg="Select At lease One Contact to Create List";
        }
        if(validate){
            Intent i = new Intent(ManageCustomersActivity.this, CreateListActivity.class);
            // HashMap implements Serializable, so the casts let both maps travel as intent extras
            // under contact_list and buyer_list.
            i.putExtra("contact_list", (Serializable) contact_map);
            i.putExtra("buyer_list",(Serializable)buyer_map);
            startActivity(i);
        }
        else{
            Toast.makeText(ManageCustomersActivity.this,msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Treats the toolbar's up arrow as a back press and reports the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_CONTACT_PERMISSION_CODE: {
                // An empty grantResults array, which occurs when the request is interrupted, falls
                // into the denial branch and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i=new Intent(getApplicationContext(),ImportContactsActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(ManageCustomersActivity.this,"Could Not Import Contact", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            // Other request codes go to the superclass handler.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
