/*
 * Exercises the Customers screen opened from the logged-in dashboard, whose view pager holds
 * contacts, buyers and lists tabs that fill from the backend page by page. Tests seed extra rows
 * into backend.store before opening the screen, drive it with clicks, and then check the store's
 * contacts, orders, sms and contact_lists tables. settleUntil also advances the main looper's
 * clock, which the lists need for delayed refreshes and layout. lastStarted drains the
 * started-activity queue, so each call sees only starts made after the previous one. PhoneBook
 * serves a fixed device address book for the import test.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomersTest extends AppTest {

    @Test
    public void contactsTabPagesAndSendsAnOffer() throws Exception {
        // Twenty extra contacts fill the first page. The assertions expect 25 rows in all, so the
        // data directory must already hold 5.
        for (int i = 0; i < 20; i++) {
            // Mobiles run from 9000000010 to 9000000029: ten digits each, all distinct.
            backend.store.insert("contacts", new JSONObject().put("name", "Extra " + i).put("mobile", "90000000" + (10 + i)));
        }
        ManageCustomersActivity customers = openCustomers();
        ListView contacts = customers.findViewById(R.id.contact_list);
        assertEquals(20, contacts.getAdapter().getCount());
        contacts.setSelection(19);
        // Selecting the last loaded row makes the list request the next page; the wait ends once
        // the adapter holds all 25.
        waitUntil(() -> contacts.getAdapter().getCount() == 25);
        assertEquals(25, contacts.getCount());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            ids.add(((ContactList) contacts.getAdapter().getItem(i)).getContactID());
        }
        // Twenty-five distinct ids from 25 positions show that the second page repeated no row of
        // the first.
        assertEquals(25, ids.size());

        contacts.setSelection(0);
        // The list returns to the top only after a layout pass, which settleUntil's clock steps
        // allow.
        settleUntil(() -> contacts.getFirstVisiblePosition() == 0);
        // The first contact's SMS dialog sends the offer, which the backend must record for mobile
        // 9823456701.
        offer(contacts.getChildAt(0).findViewById(R.id.contact), "Diwali sale 20% off");
        waitUntil(() -> sms("9823456701", "Diwali sale 20% off"));
    }

    @Test
    public void contactRowEditsDeletesAndPromotes() throws Exception {
        ManageCustomersActivity customers = openCustomers();
        ListView contacts = customers.findViewById(R.id.contact_list);
        // Editing from the first row's menu passes the contact id as the string extra "1".
        menu(contacts.getChildAt(0), R.id.action_edit_contact);
        Intent toEdit = shadowOf(customers).getNextStartedActivity();
        assertEquals("1", toEdit.getStringExtra("contact_id"));
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, toEdit).setup().get();
        assertEquals("Kiran Mehta", ((EditText) edit.findViewById(R.id.contact_name)).getText().toString());
        type(edit, R.id.contact_name, "Kiran M. Mehta");
        type(edit, R.id.contact_no, "9823456799");
        click(edit, "Save contact");
        // The editor returns to ManageCustomersActivity only after its request is answered, so the
        // store is checked after that start.
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(ManageCustomersActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        JSONObject edited = backend.store.find("contacts", "1");
        assertEquals("Kiran M. Mehta", edited.getString("name"));
        assertEquals("9823456799", edited.getString("mobile"));

        // Deleting contact 2 also removes it from contact list 1, whose contacts array drops to
        // [1].
        menu(contacts.getChildAt(1), R.id.action_delete_contact);
        waitUntil(() -> backend.store.find("contacts", "2") == null);
        waitForToast("Contact removed successfully.");
        assertEquals(ManageCustomersActivity.class.getName(), lastStarted(customers).getComponent().getClassName());
        assertTrue(backend.store.find("contact_lists", "1").getJSONArray("contacts").toString().equals("[1]"));

        contacts.getChildAt(2).findViewById(R.id.promote_store).performClick();
        assertEquals(MarketYourProductActivity.class.getName(), lastStarted(customers).getComponent().getClassName());
    }

    @Test
    public void buyersTabPagesWithItsOffsetAndBroadcastsToTheSelected() throws Exception {
        // Each of the 21 new buyers gets one order with status 4 and total 100. The first page
        // shows 20, and paging must reach 27, so 6 buyers already exist.
        for (int i = 0; i < 21; i++) {
            JSONObject customer = backend.store.insert("customers", new JSONObject().put("name", "Buyer " + i).put("mobile", "91000000" + (10 + i)));
            backend.store.insert("orders", new JSONObject().put("customer_id", customer.getInt("id")).put("status", 4).put("total", 100));
        }
        ManageCustomersActivity customers = openCustomers();
        RecyclerView buyers = customers.findViewById(R.id.buyer_list);
        waitUntil(() -> buyers.getAdapter() != null && buyers.getChildCount() > 0);
        assertEquals(20, buyers.getAdapter().getItemCount());
        // BuyerListFragment.arrayList is static and filled by the fragment. Position 1 is customer
        // 2, whose order count and sum of totals exclude orders with status 12 and are compared as
        // strings.
        BuyerList ravi = BuyerListFragment.arrayList.get(1);
        assertEquals("Ravi Kumar", ravi.getBuyerName());
        List<JSONObject> raviOrders = backend.store.rows("orders", o -> o.optInt("customer_id") == 2 && o.optInt("status") != 12);
        assertEquals(String.valueOf(raviOrders.size()), ravi.getTotalOrders());
        assertEquals(raviOrders.stream().mapToInt(o -> o.optInt("total")).sum() + "", ravi.getOrderTotals());
        // Scrolling far past the end makes the list request the next page; settleUntil lets its
        // delayed load run.
        buyers.scrollBy(0, 100000);
        settleUntil(() -> BuyerListFragment.arrayList.size() >= 27);
        Set<String> ids = new HashSet<>();
        for (BuyerList buyer : BuyerListFragment.arrayList) {
            ids.add(buyer.getBuyerId());
        }
        assertEquals(27, BuyerListFragment.arrayList.size());
        // 27 distinct ids out of 27 entries mean no page was appended twice.
        assertEquals(27, ids.size());

        buyers.scrollToPosition(0);
        // The holder for position 0 exists only after the layout pass that follows the scroll.
        settleUntil(() -> buyers.findViewHolderForAdapterPosition(0) != null);
        View first = buyers.findViewHolderForAdapterPosition(0).itemView;
        offer(first.findViewById(R.id.contact), "Thanks for shopping");
        waitUntil(() -> sms("9812345601", "Thanks for shopping"));
        first.findViewById(R.id.market_product).performClick();
        assertEquals(MarketYourProductActivity.class.getName(), lastStarted(customers).getComponent().getClassName());

        // The broadcast button shows check-all, and ticking it selects every buyer. The dialog's
        // text is then stored once per buyer, 27 sms rows, including 9100000030, which is
        // "91000000" plus 30.
        customers.findViewById(R.id.send_broadcast_sms).performClick();
        CheckBox all = customers.findViewById(R.id.check_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        customers.findViewById(R.id.btn_send_broadcast_sms).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_send_broadcast)).setText("Weekend sale");
        dialog.findViewById(R.id.btn_send_broadcast).performClick();
        waitUntil(() -> backend.store.rows("sms", s -> s.optString("text").equals("Weekend sale")).size() == 27);
        assertTrue(sms("9100000030", "Weekend sale"));
    }

    @Test
    public void broadcastWithNoBuyersShowsTheMessageAndDoesNotCrash() {
        // Emptying orders before the screen opens leaves the buyers tab with no rows. Ticking
        // check-all on that empty list must not throw, which is all this test checks after the
        // click.
        while (backend.store.table("orders").length() > 0) {
            backend.store.table("orders").remove(0);
        }
        ManageCustomersActivity customers = openCustomers();
        settleUntil(() -> withText(customers.getWindow().getDecorView(), "No buyers yet.") != null);
        customers.findViewById(R.id.send_broadcast_sms).performClick();
        assertEquals(View.VISIBLE, customers.findViewById(R.id.check_all).getVisibility());
        customers.findViewById(R.id.check_all).performClick();
    }

    @Test
    public void listsTabOpensAListAndDeletesIt() throws Exception {
        // Page 2 is the lists tab; its ListView exists only once that fragment's view is created,
        // hence the null check in the wait.
        ManageCustomersActivity customers = openCustomers();
        ((ViewPager) customers.findViewById(R.id.viewPager)).setCurrentItem(2);
        settleUntil(() -> customers.findViewById(R.id.promoters_list) != null
                && ((ListView) customers.findViewById(R.id.promoters_list)).getChildCount() > 0);
        ListView lists = customers.findViewById(R.id.promoters_list);
        View row = lists.getChildAt(0);
        assertEquals("Festive offers", text(row, R.id.list_title));
        assertEquals("3 Contact(s)", text(row, R.id.total_contacts));

        row.findViewById(R.id.view_list).performClick();
        Intent toList = lastStarted(customers);
        ListContactsActivity list = Robolectric.buildActivity(ListContactsActivity.class, toList).setup().get();
        // The list screen's title, name plus member count in parentheses, appears only once its
        // request is answered.
        waitUntil(() -> "Festive offers (3)".equals(String.valueOf(list.getSupportActionBar().getTitle())));
        ListView members = list.findViewById(R.id.contact_list);
        settleUntil(() -> members.getChildCount() == 3);
        assertEquals("Meena Iyer", text(members.getChildAt(2), R.id.customer_name));
        // Rows shown inside a list hide the popup-menu button.
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.popupmenu).getVisibility());
        members.getChildAt(2).findViewById(R.id.promote_store).performClick();
        assertEquals(MarketYourProductActivity.class.getName(), lastStarted(list).getComponent().getClassName());
        offer(members.getChildAt(2).findViewById(R.id.contact), "For our buyers");
        waitUntil(() -> sms("9812345603", "For our buyers"));

        // Remove list asks for confirmation. After Yes both the adapter and the table are empty,
        // so the data held that single list.
        row.findViewById(R.id.remove_list).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> lists.getAdapter().getCount() == 0);
        assertTrue(backend.store.rows("contact_lists", l -> true).isEmpty());
    }

    @Test
    public void listsTabShowsALaterPageAtOnceAndTwoQuickDeletionsRemoveTheirOwnRows() throws Exception {
        // Twenty new lists plus the existing one make 21; the first page shows 20, and selecting
        // row 19 loads the 21st.
        for (int i = 0; i < 20; i++) {
            backend.store.insert("contact_lists", new JSONObject().put("name", "List " + i));
        }
        ManageCustomersActivity customers = openCustomers();
        ((ViewPager) customers.findViewById(R.id.viewPager)).setCurrentItem(2);
        settleUntil(() -> customers.findViewById(R.id.promoters_list) != null
                && ((ListView) customers.findViewById(R.id.promoters_list)).getChildCount() > 1);
        ListView lists = customers.findViewById(R.id.promoters_list);
        lists.setSelection(19);
        waitUntil(() -> lists.getAdapter().getCount() == 21);
        assertEquals(21, lists.getCount());

        lists.setSelection(0);
        settleUntil(() -> lists.getFirstVisiblePosition() == 0);
        View first = lists.getChildAt(0);
        View second = lists.getChildAt(1);
        // Yes of the first dialog is kept before the second row's dialog opens on top of it. Both
        // deletions are then confirmed while neither has been answered, and each must remove its
        // own row, leaving 19 with "List 1" first.
        first.findViewById(R.id.remove_list).performClick();
        View yes = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        second.findViewById(R.id.remove_list).performClick();
        yes.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.store.rows("contact_lists", l -> true).size() == 19 && lists.getAdapter().getCount() == 19);
        assertEquals("List 1", ((PromotersContactList) lists.getAdapter().getItem(0)).getListName());
    }

    @Test
    public void theTabsDropTheirRepliesOnceTheScreenIsLeftAndStopTheirQueues() {
        // Counts Volley's dispatcher threads before the screen exists. The first wait requires the
        // tabs' queues to stop once their initial requests finish; the lists tab then starts
        // another, and destroying the screen must again leave no extra threads.
        loggedIn();
        long before = volleyThreads();
        ActivityController<ManageCustomersActivity> screen = Robolectric.buildActivity(ManageCustomersActivity.class).setup();
        waitUntil(() -> volleyThreads() <= before);
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        screen.pause().stop().destroy();
        waitUntil(() -> volleyThreads() <= before);
    }

    @Test
    public void createsAContactFromTheMenuAfterCheckingNumberAndEmail() {
        ManageCustomersActivity customers = openCustomers();
        customers.findViewById(R.id.create_contact).performClick();
        Intent toCreate = shadowOf(customers).getNextStartedActivity();
        CreateContactActivity create = Robolectric.buildActivity(CreateContactActivity.class, toCreate).setup().get();
        type(create, R.id.contact_name, "Deepa Roy");
        // A 5-digit number is refused with a toast, and so is "deepa@"; only the valid pair saves,
        // creating exactly one matching contact.
        type(create, R.id.contact_no, "98765");
        type(create, R.id.email_id, "deepa@mail.example");
        click(create, "Save contact");
        assertEquals("Contact Number Must Be 10 Digits Long", ShadowToast.getTextOfLatestToast());
        type(create, R.id.contact_no, "9876501234");
        type(create, R.id.email_id, "deepa@");
        click(create, "Save contact");
        assertEquals("Please Enter Valid Email Id", ShadowToast.getTextOfLatestToast());
        type(create, R.id.email_id, "deepa@mail.example");
        click(create, "Save contact");
        waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(ManageCustomersActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, backend.store.rows("contacts", c -> c.optString("mobile").equals("9876501234")
                && c.optString("name").equals("Deepa Roy") && c.optString("email").equals("deepa@mail.example")).size());
    }

    @Test
    public void createsAListFromTickedContactsAndBuyers() throws Exception {
        ManageCustomersActivity customers = openCustomers();
        RecyclerView buyers = customers.findViewById(R.id.buyer_list);
        waitUntil(() -> buyers.getChildCount() > 0);
        customers.findViewById(R.id.btn_create_list).performClick();
        // create_list enters selection mode and shows btn_create_list; pressing it with nothing
        // ticked only toasts.
        customers.findViewById(R.id.create_list).performClick();
        assertEquals(View.VISIBLE, customers.findViewById(R.id.btn_create_list).getVisibility());
        customers.findViewById(R.id.btn_create_list).performClick();
        assertEquals("Select At lease One Contact to Create List", ShadowToast.getTextOfLatestToast());

        ListView contacts = customers.findViewById(R.id.contact_list);
        // Row 1 holds contact 2 and buyer row 0 holds buyer 1, which are the ids the new list must
        // store.
        CheckBox contact = contacts.getChildAt(1).findViewById(R.id.list_contact_id);
        assertEquals(View.VISIBLE, contact.getVisibility());
        contact.performClick();
        buyers.getChildAt(0).findViewById(R.id.list_buyer_id).performClick();
        customers.findViewById(R.id.btn_create_list).performClick();
        CreateListActivity create = Robolectric.buildActivity(CreateListActivity.class, lastStarted(customers)).setup().get();
        ListView chosen = create.findViewById(R.id.list_contacts);
        assertEquals(2, chosen.getAdapter().getCount());
        type(create, R.id.list_name, "VIP");
        click(create, "Create list");
        waitUntil(() -> !backend.store.rows("contact_lists", l -> l.optString("name").equals("VIP")).isEmpty());
        JSONObject vip = backend.store.rows("contact_lists", l -> l.optString("name").equals("VIP")).get(0);
        assertEquals("[2]", vip.getJSONArray("contacts").toString());
        assertEquals("[1]", vip.getJSONArray("buyers").toString());
    }

    @Test
    public void importsTickedNumbersFromThePhoneBook() {
        // Registers PhoneBook under the contacts authority so the importer's queries reach it.
        // READ_CONTACTS is granted before the import button is pressed.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ManageCustomersActivity customers = openCustomers();
        shadowOf(customers.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        customers.findViewById(R.id.get_from_phonebook).performClick();
        ImportContactsActivity importer = Robolectric.buildActivity(ImportContactsActivity.class, lastStarted(customers)).setup().get();
        // The total counts all three entries, including Bela, who has no number.
        assertEquals("3 Contacts", text(importer, R.id.total_contacts));
        ListView rows = importer.findViewById(R.id.contact_list);
        settleUntil(() -> rows.getChildCount() == 3);
        CheckBox anil = rows.getChildAt(0).findViewById(R.id.contact_id);
        assertEquals("Anil Gupta", anil.getText().toString());
        anil.performClick();
        assertEquals(View.VISIBLE, importer.findViewById(R.id.import_contact).getVisibility());
        ((CheckBox) rows.getChildAt(2).findViewById(R.id.contact_id)).performClick();
        importer.findViewById(R.id.import_contact).performClick();
        waitUntil(() -> shadowOf(importer).peekNextStartedActivity() != null);
        assertEquals("2 contact(s) imported successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Anil Gupta", backend.store.rows("contacts", c -> c.optString("mobile").equals("9988776655")).get(0).optString("name"));
        assertEquals(1, backend.store.rows("contacts", c -> c.optString("mobile").equals("9988770000")).size());
    }

    /** The device's contacts: Anil with two numbers (one with the country code), Bela with none, Chandu with one. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries on the Contacts URI return three rows. Every other query is answered as a phone
         * lookup keyed on args[0], the contact id: "1" gives two numbers and any other id gives
         * one.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{1, "Anil Gupta", 1});
                contacts.addRow(new Object[]{2, "Bela", 0});
                // Contact 3 has an empty display name, so the importer's third row has no label.
                contacts.addRow(new Object[]{3, "", 1});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (args[0].equals("1")) {
                phones.addRow(new Object[]{"+91 99887-76655"});
                phones.addRow(new Object[]{"98123 45601"});
            } else {
                phones.addRow(new Object[]{"99887 70000"});
            }
            return phones;
        }

        /**
         * The remaining methods are inert: no type, no inserts, and zero rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the screen from the dashboard, then waits until the contacts tab has an adapter and at
     * least one laid-out row.
     */
    private ManageCustomersActivity openCustomers() {
        HomeScreenActivity home = dashboard();
        click(home, "Customers");
        ManageCustomersActivity customers = Robolectric.buildActivity(ManageCustomersActivity.class, lastStarted(home)).setup().get();
        ListView contacts = customers.findViewById(R.id.contact_list);
        settleUntil(() -> contacts.getAdapter() != null && contacts.getChildCount() > 0);
        return customers;
    }

    /** Runs the main looper with its clock (the lists' delayed refreshes, layout passes) until the condition holds. */
    private static void settleUntil(java.util.function.BooleanSupplier done) {
        // Each round idles the looper and moves its clock on by 500 ms.
        waitUntil(Duration.ofMillis(500), done);
    }

    /** Taps a row's SMS button and sends the offer from its dialog. */
    private static void offer(View smsButton, String text) {
        smsButton.performClick();
        // The first edit text in the SMS dialog takes the message; press confirms it and runs what
        // it posts.
        first(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an item of a contact row's popup menu. */
    private static void menu(View row, int item) {
        row.findViewById(R.id.popupmenu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Opens the row's popup, then calls its menu listener directly with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private boolean sms(String mobile, String text) {
        // Called inside waitUntil, so the sms table is read under the store's lock.
        return !backend.store.rows("sms", s -> s.optString("mobile").equals(mobile) && s.optString("text").equals(text)).isEmpty();
    }

    /** The latest activity started (permission prompts of the dashboard aside); the older ones are dropped. */
    private static Intent lastStarted(Activity activity) {
        // Drains every started intent and keeps the earliest one that names a component, so
        // implicit starts such as permission prompts are skipped. Asserts that one was found.
        Intent started;
        Intent last = null;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (last == null && started.getComponent() != null) {
                last = started;
            }
        }
        assertNotNull(last);
        return last;
    }
}
