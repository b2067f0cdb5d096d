/*
 * Collects a coupon's title, code, discount, usage limit, start and expiry dates, type and status
 * from a form, checks them in a fixed order, and posts them to add_coupon.php through Volley.
 * onCreate fills both spinners with fixed labels, ties the discount field's maximum length to the
 * chosen type, and wires date pickers that write the picked day into the date fields as text.
 * createCoupon shows a blocking progress dialog, validates, maps the spinner labels to "1"/"2"
 * codes and sends the request. Every outcome dismisses the dialog and shows a toast, and the
 * fields msg and validate carry the validation result to the branch that reports it.
 */
package u.smartlook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateCouponActivity extends AppCompatActivity {

    /**
     * msg holds whichever text is shown next: a validation message or the server's "message"
     * field. voucher_status and voucher_type are filled with codes just before the request is
     * built.
     */
    String msg,url,image_url,voucher_status,voucher_type;
    Boolean request_status;
    ProgressDialog progress;
    EditText coupon_title,coupon_code,coupon_discount,coupon_limit,start_date,expiry_date;
    Spinner coupon_status,coupon_type;
    List<String> couponStatus,couponType;
    /**
     * Field initializers run top to bottom, so apiObject must stay above baseUrl and err_msg,
     * which read from it.
     */
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    /**
     * Every branch of the validation chain in createCoupon overwrites this before it is read, so
     * the initial value has no effect.
     */
    Boolean validate = true;
    String err_msg = apiObject.getErrMsg();
    ImageView redirect_home;
    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_coupon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why these
        // calls follow setSupportActionBar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The home icon starts the home screen on top of this one; this activity is not finished
        // here.
        redirect_home = findViewById(R.id.redirect_home);
        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(getApplicationContext(),HomeScreenActivity.class);
                startActivity(newIntent);
            }
        });

        coupon_status = findViewById(R.id.coupon_status);
        coupon_type = findViewById(R.id.coupon_type);

        start_date = findViewById(R.id.start_date);
        expiry_date = findViewById(R.id.expiry_date);

        coupon_discount = findViewById(R.id.coupon_discount);

        // These labels are compared case-insensitively in createCoupon to pick the status code, so
        // renaming an entry breaks that mapping.
        couponStatus = new ArrayList<String>();
        couponStatus.add("Active");
        couponStatus.add("Inactive");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,couponStatus);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coupon_status.setAdapter(dataAdapter);

        // Order matters: the selection listener treats position 1 as "Percentage".
        couponType = new ArrayList<String>();
        couponType.add("Fixed Amount");
        couponType.add("Percentage");

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,couponType);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coupon_type.setAdapter(dataAdapter2);

        coupon_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Percentage caps input at 3 characters, enough for "100"; a fixed amount allows
                // 5, such as "99999". setFilters replaces the field's whole filter array each
                // time.
                if(position==1){
                    coupon_discount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
                }
                else{
                    coupon_discount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        start_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar cldr = Calendar.getInstance();
                // Get Current Date
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(CreateCouponActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1; dayOfMonth 5 with
                                // monthOfYear 2 gives "5-3-" followed by the year, with no zero
                                // padding.
                                start_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }, year, month, day);
                // Past days cannot be picked, while today stays selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                datePickerDialog.show();
            }
        });

        expiry_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                // Get Current Date
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(CreateCouponActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Uses the same day-month-year text format as the start date, and
                                // that text is sent unchanged.
                                expiry_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                datePickerDialog.show();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }
    /**
     * Reads every form field, validates them, and either posts the coupon or shows the first
     * validation message.
     */
    public void createCoupon(View v) {
        // The dialog is not cancelable, so it stays up until one of the branches below dismisses
        // it.
        progress = new ProgressDialog(this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // Replaces the dialog's default body with the progress_bar layout; the transparent
        // background set above leaves only that layout visible.
        progress.setContentView(R.layout.progress_bar);
        // Title, code and limit fields are looked up only here; the rest resolve to the same
        // widgets found in onCreate.
        coupon_title = findViewById(R.id.coupon_title);
        coupon_code = findViewById(R.id.coupon_code);
        coupon_discount = findViewById(R.id.coupon_discount);
        coupon_limit = findViewById(R.id.coupon_limit);
        start_date = findViewById(R.id.start_date);
        expiry_date = findViewById(R.id.expiry_date);
        coupon_type = findViewById(R.id.coupon_type);
        coupon_status = findViewById(R.id.coupon_status);

        final String CouponTitle = coupon_title.getText().toString().trim();
        final String CouponCode = coupon_code.getText().toString().trim();
        final String CouponDiscount = coupon_discount.getText().toString().trim();
        final String CouponLimit = coupon_limit.getText().toString().trim();
        final String StartDate = start_date.getText().toString().trim();
        final String ExpiryDate = expiry_date.getText().toString().trim();
        // With the fixed, non-empty spinner lists, the selected item is always one of their
        // labels.
        String selectedType = coupon_type.getSelectedItem().toString();
        final String selectedStatus = coupon_status.getSelectedItem().toString();
        // An empty field leaves the discount at 0, so the percentage check below is skipped. A
        // non-numeric entry such as "." leaves it null and is refused like an empty discount.
        Double discount = 0.00;
        // A valid entry such as "12.5" parses to 12.5 and is what the percentage check compares.
        if((CouponDiscount!=null)&&(!CouponDiscount.isEmpty())){
            try {
                discount = Double.parseDouble(CouponDiscount);
            } catch (NumberFormatException e) {
                discount = null;
            }
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Stops the queue once its single request finishes, whether it succeeded or failed.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        // The queue is built before validation; when validation fails it is stopped unused.
        url = baseUrl+"add_coupon.php";

        // --------------------------------------- Validations -----------------------------------//
        // Title Validation //
        if(CouponTitle.isEmpty()) {
            // The checks run in order and the first failure wins, so only one message is shown per
            // submit.
            validate = false;
            msg = "Please Enter Coupon Title.";
        }

        // Coupon Code Validation //
        else if(CouponCode.isEmpty()) {
            validate = false;
            msg = "Please Enter Coupon Code.";
        }
        // Discount Validation //
        else if(CouponDiscount.isEmpty() || discount == null) {
            // A null discount here means the text could not be parsed as a number.
            validate = false;
            msg = "Please Enter Coupon Discount Amount.";
        }
        // Coupon limit Validation //
        else if(CouponLimit.isEmpty()) {
            validate = false;
            msg = "Please Enter Coupon Limit.";
        }
        // Starting Date Validation //
        else if(StartDate.isEmpty()) {
            validate = false;
            msg = "Please Select Starting Date.";
        }
        // Expiry Date Validation //
        else if(ExpiryDate.isEmpty()) {
            validate = false;
            msg = "Please Select Expiry Date.";
        }
        // Coupon Type Validation //
        else if(selectedType.isEmpty()) {
            validate = false;
            msg = "Please Select Coupon Type.";
        }
        else if((selectedType.equalsIgnoreCase("Percentage"))&& discount>100){
            // discount cannot be null at this point because the previous branch caught that case,
            // so unboxing it for the comparison is safe. With "Percentage", 100 passes and 100.5
            // is refused.
            validate = false;
            msg = "You can entered percentage amount between 1 to 100";
        }
        // Status Validation //
        else if(selectedStatus.isEmpty()) {
            validate = false;
            msg = "Please Select Coupon Status.";
        }
        else {
            // The reset is needed because validate is a field and a failed earlier submit left it
            // false.
            validate = true;
        }

        // ------------------------------------------ On Success ------------------------------------//

        if (validate) {
            // Since the spinners hold only the fixed labels, one branch of each pair always
            // matches: Fixed Amount gives "1", Percentage "2", Active "1", Inactive "2".
            if(selectedType.equalsIgnoreCase("Fixed Amount"))
            {
                voucher_type ="1";
            }
            else if(selectedType.equalsIgnoreCase("Percentage")){
                voucher_type ="2";
            }

            if(selectedStatus.equalsIgnoreCase("Active"))
            {
                voucher_status="1";
            }
            else if(selectedStatus.equalsIgnoreCase("Inactive")){
                voucher_status="2";
            }

            // The server is expected to reply with a JSON object carrying a boolean "success" and
            // a string "message".
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A missing or non-boolean "success" throws JSONException, which the catch
                        // below reports as a toast.
                        request_status = jsonObj.getBoolean("success");
                        msg = jsonObj.getString("message");
                        if(request_status) {
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            // On success the coupon management screen opens; this activity stays
                            // on the back stack.
                            Intent newIntent = new Intent(getApplicationContext(),CouponManagementActivity.class);
                            startActivity(newIntent);
                        }
                        else{
                            // ----------------------------- On Error ---------------------------------//
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any parsing failure shows the exception's message; the dialog is
                        // dismissed after the try, so both paths close it.
                        err_msg= e.getMessage();
                        Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    // Covers network and HTTP failures, which never reach onResponse.
                    err_msg= error.getMessage();
                    Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when building the form-encoded POST body. The discount is
                    // sent as typed, so "12.50" goes out as "12.50" rather than the parsed value.
                    Map<String, String> params = new HashMap<>();
                    params.put("voucher_title",CouponTitle);
                    params.put("voucher_code",CouponCode);
                    params.put("discount_type",voucher_type);
                    params.put("discount",CouponDiscount);
                    params.put("usage_limit",CouponLimit);
                    params.put("status",voucher_status);
                    params.put("expiry_date",ExpiryDate);
                    params.put("start_date",StartDate);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            // No request was added, so the queue is stopped here and the finished listener never
            // fires.
            requestQueue.stop();
            progress.dismiss();
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        }
    }
}
