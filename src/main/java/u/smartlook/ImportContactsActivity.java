/*
 * Lists the device's phone contacts with checkboxes and posts the chosen ones to
 * import_phone_book.php. onCreate reads every contact that has a phone number through the
 * ContentResolver and turns each number into one PhoneBookContactList row, so a contact with two
 * numbers appears twice. Checkbox clicks fill map, keyed by the checkbox hint with the checkbox
 * text as value, and ImportPhoneBook sends each key as a number and each value as a name in
 * numbered POST fields. On success the selection is cleared and the customers screen opens.
 */
package u.smartlook;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImportContactsActivity extends AppCompatActivity {

    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String url, msg, image_url;
    Boolean request_status, validate = true;
    String err_msg = apiObject.getErrMsg();
    ListView contact_list;
    TextView total_contacts;
    /**
     * Running field index used while the POST fields are built; getParams resets it at the start
     * of each build.
     */
    int i = 0;
    Button import_contact,select_contacts;
    /**
     * Selected contacts keyed by checkbox hint, so ticking the same key twice keeps one entry;
     * selectContact and the select-all toggle show the Import button when it has entries and hide
     * it when it is emptied.
     */
    Map<String, String> map;
    LinearLayout ContactList;
    /**
     * State of the select-all toggle, flipped each time selectUnselectAllContacts runs.
     */
    Boolean selectAllContacts=false;
    private ArrayAdapter<PhoneBookContactList> adapter;
    ArrayList<PhoneBookContactList> ContactData;
    ImageView redirect_home;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        redirect_home=findViewById(R.id.redirect_home);

        redirect_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeScreenActivity with a plain intent and no flags; this screen is not
                // finished and stays in the back stack.
                Intent i=new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(i);
            }
        });

        map = new HashMap<>();
        ContactData = new ArrayList<>();
        contact_list = findViewById(R.id.contact_list);
        ContactList = findViewById(R.id.ContactList);
        total_contacts = findViewById(R.id.total_contacts);
        import_contact = findViewById(R.id.import_contact);
        select_contacts=findViewById(R.id.select_contacts);
        ContentResolver cr = getContentResolver();
        try {
            // Queries all contacts with every column; the count shown is of contacts, not of
            // numbers, so it can differ from the rows listed, since contacts without numbers are
            // skipped and those with several numbers appear once per number.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            total_contacts.setText(cursor.getCount()+" Contacts");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // An exception on one contact is swallowed, so the loop moves on to the next
                    // contact.
                    try {
                        String id = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String contactname = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));

                        if (cursor.getInt(cursor.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            // Second query for each contact, matching phone rows to it by
                            // CONTACT_ID.
                            Cursor pCur = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            while (pCur.moveToNext()) {
                                try {
                                    String phoneNo = pCur.getString(pCur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // A null display name throws here, and the inner catch then
                                    // skips that number.
                                    if(contactname.length()>0) {
                                        PhoneBookContactList list = new PhoneBookContactList();
                                        list.setContactName(contactname);
                                        list.setContactNumber(phoneNo);
                                        ContactData.add(list);
                                    }
                                    else
                                    {
                                        // No display name: show the number as the name
                                        PhoneBookContactList list = new PhoneBookContactList();
                                        list.setContactName(phoneNo);
                                        list.setContactNumber(phoneNo);
                                        ContactData.add(list);
                                    }
                                } catch (Exception e) {

                                }
                            }
                            pCur.close();

                        }
                    } catch (Exception e) {

                    }
                }

                // The adapter is set only when the cursor has at least one contact, so an empty
                // phone book leaves the list without an adapter.
                adapter = new PhoneBookContactListAdapter(this, R.layout.phonebook_contactlist_custom_layout, ContactData);
                contact_list.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure of the contacts query shows the exception message in a long toast.
            Toast.makeText(ImportContactsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Layout onClick for each row's checkbox; the hint is used as the map key and the text as its
     * value.
     */
    public void selectContact(View view) {
        CheckBox cl = (CheckBox) view;

        if (cl.isChecked()) {
            map.put(cl.getHint().toString(), cl.getText().toString());
        } else {
            map.remove(cl.getHint().toString());
        }

        if (map.size()>0) {
            import_contact.setVisibility(View.VISIBLE);
        } else {
            import_contact.setVisibility(View.GONE);
        }

    }
    /**
     * Only the rows currently attached to the ListView are ticked, because getChildCount counts
     * the child views in the layout; with 200 contacts and 10 rows on screen, Select All puts at
     * most 10 entries in map.
     */
    public void selectUnselectAllContacts(View view) {
        if(!selectAllContacts) {
            selectAllContacts=true;
            select_contacts.setText("Unselect All");
                for (int index = 0; index < contact_list.getChildCount(); ++index) {
                    View nextChild = contact_list.getChildAt(index);
                    CheckBox test=nextChild.findViewById(R.id.contact_id);
                    test.setChecked(true);
                    map.put(test.getHint().toString(), test.getText().toString());
                }
            if (map.size()>0) {
                import_contact.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Unselect clears the whole map, including ticks made on rows that have since scrolled
            // away.
            select_contacts.setText("Select All");
            for (int index = 0; index < contact_list.getChildCount(); ++index) {
                View nextChild = contact_list.getChildAt(index);
                CheckBox test=nextChild.findViewById(R.id.contact_id);
                test.setChecked(false);
            }
            selectAllContacts=false;
            map.clear();
            import_contact.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog first, then either posts the selection or, when map
     * is empty, closes the dialog and shows the validation message.
     */
    public void ImportPhoneBook(View view) {
        i = 0;
        progress = new ProgressDialog(ImportContactsActivity.this);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.progress_bar);
        if (map.size() == 0) {
            validate = false;
            msg = "Select at least one contact to import from phone book.";
        } else {
            validate = true;
        }

        RequestQueue queue = Volley.newRequestQueue(this);
        // Stops the queue once its request finishes, whether it succeeded or failed, so the fresh
        // queue made on each tap does not keep its dispatcher threads running.
        queue.addRequestFinishedListener(finished -> queue.stop());
        url = baseUrl + "import_phone_book.php";

        if (validate) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The response arrives as text and is parsed here; malformed JSON goes to
                        // the catch, which dismisses the progress dialog and shows the parser
                        // message.
                        JSONObject dataObj = new JSONObject(response);
                        request_status = dataObj.getBoolean("success");
                        msg = dataObj.getString("message");
                        if (request_status) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // On success the selection is cleared before ManageCustomersActivity
                            // opens.
                            map.clear();
                            Intent i = new Intent(getApplicationContext(), ManageCustomersActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                        progress.dismiss();
                    } catch (Exception e) {
                        err_msg = e.getMessage();
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    err_msg = error.getMessage();
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() {
                    // Numbers are sent without spaces or dashes, indexed by the running counter,
                    // which restarts for every request body (a retry builds it again)
                    i = 0;
                    Map<String, String> map_data = new HashMap<>();
                    // contact_size carries the entry count; two entries produce contact_size=2,
                    // contact_no_0, contact_name_0, contact_no_1 and contact_name_1 in the map's
                    // iteration order, and a key of 98 765-43 is sent as 9876543.
                    map_data.put("contact_size", map.size() + "");
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        map_data.put("contact_no_" + i, entry.getKey().toString().replaceAll(" ", "").replaceAll("-", ""));
                        map_data.put("contact_name_" + i, entry.getValue().toString());
                        i++;
                    }

                    return map_data;
                }
            };
            queue.add(stringRequest);
        } else {
            // Stopped here directly, because no request was added to finish and trigger the stop
            // listener.
            queue.stop();
            progress.dismiss();
            Toast.makeText(ImportContactsActivity.this, msg, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the Back button.
        onBackPressed();
        return true;
    }
}
