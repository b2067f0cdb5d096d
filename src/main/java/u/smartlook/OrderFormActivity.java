/*
 * Shows one order's details, all read from string extras of the launching intent, and offers three
 * actions on them: calling the shown mobile number, opening a WhatsApp chat with it, and moving on
 * to GenerateOrderActivity. onCreate binds the views and fills them once from the intent. It then
 * wires the call and chat icons, which read the number back from the mobile-number view rather
 * than from the intent. The generate button is made visible when the order's status extra is
 * anything other than "Generated".
 */
package u.smartlook;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

public class OrderFormActivity extends AppCompatActivity{
     Button btn_generate_order;
     ImageView order_contact,order_whatsapp;
    /**
     * Each TextView mirrors one intent extra; the size and colour values each have a label view
     * that is shown or hidden together with them.
     */
    TextView order_form_customer_name,order_form_mobile_no,order_form_email_id,order_form_product_name,order_form_qty,order_form_size_lable,order_form_color_lable,order_form_size,order_form_color,order_form_order_id,order_form_entry_date,order_form_order_address,order_form_order_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Up navigation shows a custom back icon and is handled in onSupportNavigateUp below.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        btn_generate_order  = findViewById(R.id.btn_generate_order);
        order_contact       = findViewById(R.id.order_contact);
        order_whatsapp      = findViewById(R.id.order_whatsapp);
        order_form_customer_name               = findViewById(R.id.order_form_customer_name);
        order_form_mobile_no                   = findViewById(R.id.order_form_mobile_no);
        order_form_email_id                    = findViewById(R.id.order_form_email_id);
        order_form_product_name                = findViewById(R.id.order_form_product_name);
        order_form_qty                         = findViewById(R.id.order_form_qty);
        order_form_size_lable                  = findViewById(R.id.order_form_size_lable);
        order_form_color_lable                 = findViewById(R.id.order_form_color_lable);
        order_form_size                        = findViewById(R.id.order_form_size);
        order_form_color                       = findViewById(R.id.order_form_color);
        order_form_order_id                    = findViewById(R.id.order_form_order_id);
        order_form_entry_date                  = findViewById(R.id.order_form_entry_date);
        order_form_order_address               = findViewById(R.id.order_form_address);
        order_form_order_remark                = findViewById(R.id.order_form_remark);

        ImageView redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flags are set, so the home screen starts as a new activity on top of this one
                // rather than returning to an earlier instance.
                Intent intent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(intent);
            }
        });

       if(getIntent()!=null){

           // The button is only ever made visible here, never hidden, so for a "Generated" order
           // it keeps whatever visibility the layout gives it.
           if(!getIntent().getStringExtra("status").equals("Generated")){
               btn_generate_order.setVisibility(View.VISIBLE);
           }

           order_form_customer_name.setText(getIntent().getStringExtra("customer_name"));
           order_form_mobile_no.setText(getIntent().getStringExtra("mobile_no"));
           order_form_email_id.setText(getIntent().getStringExtra("email_id"));
           order_form_product_name.setText(getIntent().getStringExtra("product_name"));
           order_form_qty.setText(getIntent().getStringExtra("qty"));

               // An empty size hides both the label and the value so no blank row remains; any
               // other value, even whitespace, is shown as it is.
               if(!getIntent().getStringExtra("size").equals(""))
               {
                   order_form_size_lable.setVisibility(View.VISIBLE);
                   order_form_size.setVisibility(View.VISIBLE);
                   order_form_size.setText(getIntent().getStringExtra("size"));
               }else
               {
                   order_form_size_lable.setVisibility(View.GONE);
                   order_form_size.setVisibility(View.GONE);
               }

           // Same rule as size: an empty colour hides its label and value together.
           if(!getIntent().getStringExtra("colour").equals(""))
           {
               order_form_color.setVisibility(View.VISIBLE);
               order_form_color_lable.setVisibility(View.VISIBLE);
               order_form_color.setText(getIntent().getStringExtra("colour"));
           }else
           {
               order_form_color_lable.setVisibility(View.GONE);
               order_form_color.setVisibility(View.GONE);
           }
           order_form_order_id.setText(getIntent().getStringExtra("order_id"));
           order_form_entry_date.setText(getIntent().getStringExtra("entry_date"));

           // The five location extras are joined with ", " in a fixed order, e.g. "A St", "B",
           // "C", "D", "123" gives "A St, B, C, D, 123"; a missing extra appears as the text
           // "null" through string concatenation.
           String address = getIntent().getStringExtra("address")+", "+getIntent().getStringExtra("city")+", "+getIntent().getStringExtra("state")+", "+getIntent().getStringExtra("country")+", "+getIntent().getStringExtra("pincode");
           order_form_order_address.setText(address);
           order_form_order_remark.setText(getIntent().getStringExtra("remark"));
       }

        order_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials without showing the dialer and needs the CALL_PHONE
                // permission, so the permission is checked before startActivity.
                Intent myIntent = new Intent(Intent.ACTION_CALL);
                myIntent.setData(Uri.parse("tel:"+order_form_mobile_no.getText().toString().trim()));
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The handler returns right after asking, so the tap that triggers the request
                    // places no call; the user taps again once permission is granted. Request code
                    // 10 tags this request.
                    ActivityCompat.requestPermissions(OrderFormActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10);
                    return;
                }

                try {

                    // If nothing can handle the call intent, the ActivityNotFoundException is
                    // caught and ignored, so the tap has no visible effect.
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        order_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed number is placed after a fixed 91 in the phone parameter, e.g. "
                // 9876543210 " gives phone=919876543210; spaces inside the number are kept.
                String url = "https://api.whatsapp.com/send?phone=91"+order_form_mobile_no.getText().toString().trim();

                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    Intent whatsapp_intent = pm.getLaunchIntentForPackage("com.whatsapp");
                    Intent whatsapp_business_intent = pm.getLaunchIntentForPackage("com.whatsapp.w4b");
                    // The two package lookups only decide whether WhatsApp or WhatsApp Business is
                    // present; both branches open the same URL through ACTION_VIEW and let the
                    // system choose the handler.
                    if (whatsapp_intent != null)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                    else if(whatsapp_business_intent != null)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception, e.g. no app able to open the link, shows the same toast as
                    // the not-installed case.
                    Toast.makeText(getApplicationContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like the back button; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Public with a single View parameter so it can act as a click handler; it opens
     * GenerateOrderActivity with "from" set to "order_form".
     */
    public void generate_order(View view) {
        Intent intent = new Intent(OrderFormActivity.this,GenerateOrderActivity.class);
        intent.putExtra("from","order_form");
        // The form id is the launching intent's "OrderId" extra, a different key from the
        // "order_id" shown on screen, while the mobile number is read back from its view.
        intent.putExtra("from_form_id",getIntent().getStringExtra("OrderId"));
        intent.putExtra("from_mobile",order_form_mobile_no.getText().toString().trim());
        startActivity(intent);
    }
}
