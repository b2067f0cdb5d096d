/*
 * Drives OrderDetailsActivity through the actions its screen offers (notes, an SMS offer, buyer
 * and price edits, approval, cancellation, dispatch, return, exchange, completion and an offline
 * bill) and checks both the screen and the order rows in the backend's store afterwards. Each test
 * opens an order with details(id, tag), where the tag is the order_type extra the screen is
 * started with, taps buttons by their text, fills the latest dialog's EditText fields by position
 * and answers dialogs with DialogInterface button constants. The "from" extra of the intent the
 * screen starts next names the orders tab the app goes to. Order ids refer to rows already in the
 * backend data, so each test depends on those rows' starting state.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ArrayAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrdersDetailsTest extends OrdersAppTest {

    /**
     * Collects the EditText views of the latest dialog's window, so tests reach form fields by
     * index; it needs a dialog to be showing when called.
     */
    static List<EditText> fields() {
        return views(dialog().getWindow().getDecorView(), EditText.class);
    }

    /** Starts the action and answers its dialog; returns where the app went next. */
    Intent act(OrderDetailsActivity activity, String button, int... answers) {
        tap(activity.order_details, button);
        // Each answer presses a button on whichever dialog is latest after the previous press, so
        // the answers must be listed in the order the action opens its dialogs, for example a
        // confirmation and then a follow-up choice.
        for (int answer : answers) {
            answer(answer);
        }
        // Read only after every answer has been given, so the returned intent reflects the whole
        // exchange and not the first dialog alone.
        return next(activity);
    }

    /**
     * Order 1 opened as a new order must show its price, product, quantity, buyer, phone, address,
     * payment method and shipping charge in the flattened screen text; a failing check prints that
     * text.
     */
    @Test
    public void showsTheOrderAndSavesItsNoteAndSendsAnOfferSms() {
        OrderDetailsActivity activity = details(1, "new");
        String screen = screen(activity.order_details);
        for (String shown : new String[]{"₹2048", "Cotton Saree", "Quantity 2", "Ravi Kumar", "Phone No\n9812345602",
                "5 Hill View,Kothrud,Pune-411038,Maharashtra,India", "Cash on delivery (cod)", "Shipping Charge:  ₹50"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // A note of three spaces must be refused with an error on the field; only the second,
        // non-blank note reaches the order row.
        tap(activity.order_details, "Add Note");
        EditText note = activity.d.findViewById(R.id.edt_add_note);
        note.setText("   ");
        activity.d.findViewById(R.id.btn_add_note).performClick();
        assertNotNull(note.getError());
        note.setText("Call before delivery & gift wrap");
        activity.d.findViewById(R.id.btn_add_note).performClick();
        // The label is polled instead of asserted at once because the note is saved through a
        // backend request; the store is checked only after the label shows the new text.
        waitUntil(() -> activity.label_note_final.getText().toString().equals("Call before delivery & gift wrap"));
        assertEquals("Call before delivery & gift wrap", order(1).optString("note"));

        // The SMS action has no text to tap, so it is found as the first ImageView whose drawable
        // was created from chat_icon; get() throws if no such icon is on screen.
        views(activity.order_details).stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.chat_icon).findFirst().get().performClick();
        // The offer goes into the first field of the SMS dialog; after the positive button the sms
        // table records the buyer's mobile number and the exact text.
        fields().get(0).setText("Festive sale: 20% off");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> backend.store.table("sms").length() > 0);
        JSONObject sms = backend.store.table("sms").optJSONObject(0);
        assertEquals("9812345602", sms.optString("mobile"));
        assertEquals("Festive sale: 20% off", sms.optString("text"));
    }

    @Test
    public void editsBuyerDetailsAddressAndPrices() {
        OrderDetailsActivity activity = details(2, "approved");
        // The buyer edit button is the first Button with empty text on the screen.
        Button edit = (Button) views(activity.order_details).stream()
                .filter(v -> v instanceof Button && ((Button) v).getText().length() == 0).findFirst().get();
        edit.performClick();
        // Field 2 of the buyer dialog is the mobile number; saving with it empty must stop with a
        // toast.
        fields().get(2).setText("");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mobile Number can not empty", ShadowToast.getTextOfLatestToast());

        // The reopened dialog starts from the order's stored values (first name Meena); going by
        // the screen checked below, fields 0, 2, 5, 6 and 7 are first name, mobile, second address
        // line, city and postcode.
        edit.performClick();
        List<EditText> fields = fields();
        assertEquals("Meena", fields.get(0).getText().toString());
        fields.get(0).setText("Meenakshi");
        fields.get(2).setText("9812345699");
        fields.get(5).setText("");
        fields.get(6).setText("Kochi");
        fields.get(7).setText("682001");
        Spinner state = first(dialog().getWindow().getDecorView(), Spinner.class);
        // The state Spinner is preselected from the stored address, and Kerala is chosen by
        // looking up its position in the spinner's adapter.
        assertEquals("Tamil Nadu", state.getSelectedItem());
        state.setSelection(((ArrayAdapter) state.getAdapter()).getPosition("Kerala"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // A successful save starts OrderDetailsActivity again; that intent is built here to read
        // the refreshed screen.
        Intent again = next(activity);
        assertEquals(OrderDetailsActivity.class.getName(), again.getComponent().getClassName());
        OrderDetailsActivity updated = Robolectric.buildActivity(OrderDetailsActivity.class, again).setup().get();
        waitUntil(() -> updated.order_details.getChildCount() > 0);
        String screen = screen(updated.order_details);
        // The cleared second address line leaves two adjacent commas in the joined address, which
        // reads line1,line2,city-postcode,state,country.
        assertTrue(screen, screen.contains("Meenakshi Iyer") && screen.contains("9812345699")
                && screen.contains("9 Beach Street,,Kochi-682001,Kerala,India"));

        // In the price dialog, once field 1 is set to 497, field 2 must read 1500.0; field 0 then
        // takes the new total, and the store must hold total 1900 and received_amount 497.
        tap(updated.order_details, "Edit Price");
        fields = fields();
        fields.get(1).setText("497");
        assertEquals("1500.0", fields.get(2).getText().toString());
        fields.get(0).setText("1900");
        answer(DialogInterface.BUTTON_POSITIVE);
        next(updated);
        assertEquals(1900, order(2).optInt("total"));
        assertEquals(497, order(2).optInt("received_amount"));
    }

    @Test
    public void approvesWithTheFormOrWithoutItAndCancels() {
        OrderDetailsActivity activity = details(4, "new");
        // Approve Order opens a confirmation first; its positive button brings up the approval
        // form whose fields are used by index.
        tap(activity.order_details, "Approve Order");
        answer(DialogInterface.BUTTON_POSITIVE);
        List<EditText> form = fields();
        // With only field 3 filled and the dispatch date left empty, the save must stop with a
        // toast and order 4 must stay at status 1.
        form.get(3).setText("110017");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Expected Dispatch can not empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order(4).optInt("status"));

        tap(activity.order_details, "Approve Order");
        answer(DialogInterface.BUTTON_POSITIVE);
        form = fields();
        // The second try clears field 1 and gives field 4 a day-month-year date; the order then
        // reaches status 2 with that dispatch_date, and the cleared field is stored as an empty
        // billing address_2.
        form.get(1).setText("");
        form.get(4).setText("5-3-2030");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("approved", next(activity).getStringExtra("from"));
        JSONObject approved = order(4);
        assertEquals(2, approved.optInt("status"));
        assertEquals("5-3-2030", approved.optString("dispatch_date"));
        assertEquals("", approved.optJSONObject("billing").optString("address_2"));

        // Answering the follow-up dialog with the negative button still moves order 5 to status 2,
        // but the app goes to the new tab instead of approved, so that answer only decides where
        // it goes next.
        assertEquals("new", act(details(5, "new"), "Approve Order", DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE).getStringExtra("from"));
        assertEquals(2, order(5).optInt("status"));
        // Cancelling order 21 needs one confirmation and sets status 5; its from extra is the
        // button text itself, a value ManageOrderActivity is also opened with in the list tests.
        assertEquals("Cancel Order", act(details(21, "new"), "Cancel Order", DialogInterface.BUTTON_POSITIVE).getStringExtra("from"));
        assertEquals(5, order(21).optInt("status"));
    }

    @Test
    public void dispatchesReturnsExchangesAndCompletes() {
        // Dispatched Order needs no dialog answer, so act gets no answers; the order moves from
        // its starting state to status 10.
        assertEquals("dispatched", act(details(28, "readytodispatched"), "Dispatched Order").getStringExtra("from"));
        assertEquals(10, order(28).optInt("status"));
        act(details(30, "dispatched"), "Return Order", DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, order(30).optInt("status"));

        // An exchange without a note is refused with a toast; on the second try the note is kept,
        // the order goes to status 11, and the note shows when the order is reopened under the
        // exchange tag.
        OrderDetailsActivity dispatched = details(31, "dispatched");
        tap(dispatched.order_details, "Exchange Order");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please Enter Exchange Note", ShadowToast.getTextOfLatestToast());
        tap(dispatched.order_details, "Exchange Order");
        fields().get(0).setText("Size L instead of M");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("exchange", next(dispatched).getStringExtra("from"));
        assertEquals(11, order(31).optInt("status"));
        assertTrue(screen(details(31, "exchange").order_details).contains("Size L instead of M"));

        // Completing a dispatched order takes one confirmation, sets status 4 and goes to the
        // complete tab.
        assertEquals("complete", act(details(32, "dispatched"), "Complete Order", DialogInterface.BUTTON_POSITIVE).getStringExtra("from"));
        assertEquals(4, order(32).optInt("status"));
    }

    @Test
    public void approvesOrRejectsAReturnRequest() {
        // An approved return request moves order 33 to status 7, and the reopened screen then
        // shows the approval notice.
        act(details(33, "returnrequest"), "Approve Return Request", DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, order(33).optInt("status"));
        assertTrue(screen(details(33, "returnrequest").order_details).contains("Return Request Approved For This Order"));

        // A rejected return request leaves order 34 at status 8, and from there the uncompleted
        // view can still complete it to status 4.
        act(details(34, "returnrequest"), "Cancel Return Request", DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, order(34).optInt("status"));
        act(details(34, "uncompleted"), "Complete Order", DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, order(34).optInt("status"));
    }

    @Test
    public void offlineOrderSendsItsBillAndOpensItsInvoicePdf() throws Exception {
        // A copy of order 39 with order_type 2 is inserted so the offline view has an order of its
        // own; the id the insert returns is used for both the screen and the invoice URL.
        JSONObject offline = backend.store.insert("orders", new JSONObject(order(39).toString()).put("order_type", "2"));
        String id = offline.optString("id");
        OrderDetailsActivity activity = details(offline.optInt("id"), "offline");
        assertEquals(View.VISIBLE, activity.linear_offline_order.getVisibility());
        assertTrue(screen(activity.order_details).contains("Vikram Singh"));
        // The offline view must not offer the Edit Price button.
        assertTrue(views(activity.order_details).stream().noneMatch(v -> v instanceof Button && ((Button) v).getText().toString().equals("Edit Price")));

        // The bill SMS must carry the activity's whatsappLink inside its text.
        activity.sms_bill_activity.performClick();
        waitForToast("SMS sent successfully.");
        assertTrue(backend.store.table("sms").optJSONObject(0).optString("text").contains(activity.whatsappLink));

        activity.download_bill_activity.performClick();
        Intent bill = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bill.getAction());
        assertEquals("application/pdf", bill.getType());
        // The invoice opens as a PDF view intent whose URL carries the order id, user id 4 and
        // order_type 2, each encoded by Store.encode.
        assertEquals(backend.url() + "order_invoice.php?id=" + standin.Store.encode(id) + "&user_id=" + standin.Store.encode("4") + "&order_type=2", bill.getDataString());

        // With activity checking on, Robolectric throws for intents no activity resolves, so this
        // click takes the no-viewer path and must show a toast instead of opening anything.
        shadowOf(activity.getApplication()).checkActivities(true); // a device without a PDF viewer
        activity.download_bill_activity.performClick();
        assertEquals("No app found to open the invoice.", ShadowToast.getTextOfLatestToast());
    }
}
