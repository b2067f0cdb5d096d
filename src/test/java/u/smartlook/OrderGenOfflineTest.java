/*
 * Drives the walk-in order screen and the Offline Orders tab through Robolectric, then checks both
 * the widgets and the rows written to backend.store. Each test opens its screen by a real route:
 * either a dashboard button through fromHome, or ManageOrderActivity with the "from" extra. It
 * then types and clicks as a user would and uses waitUntil so network replies land before
 * asserting. The pick and add helpers come from OrderGenTest, while type, text, row, press,
 * waitForToast, lastOrder and volleyThreads are inherited from AppTest, so every test works on the
 * same fixture data.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static u.smartlook.OrderGenTest.add;
import static u.smartlook.OrderGenTest.fromHome;
import static u.smartlook.OrderGenTest.pick;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Offline (walk-in) orders: generating them, their bill, and the Offline Orders tab. */
public class OrderGenOfflineTest extends AppTest {

    @Test
    public void generatesAnOfflineOrderWithADiscountAndSendsItsBill() throws Exception {
        // The lookup by mobile has to finish, shown by the first name filling in, before products
        // are added; this is what books the order to customer 3.
        GenerateOfflineOrderActivity screen = fromHome(home -> home.GenerateOfflineOrders(null), GenerateOfflineOrderActivity.class);
        type(screen, R.id.customer_email_mobile, "9812345603");
        screen.findUserData(null);
        waitUntil(() -> text(screen, R.id.first_name).equals("Meena"));
        // The running total grows with each add: Cotton Saree at 999, then Silk Saree at 1999,
        // makes order_total 2998.
        add(screen, GenerateOfflineOrderActivity.d, "cotton", "Cotton Saree", 999);
        add(screen, GenerateOfflineOrderActivity.d, "silk", "Silk Saree", 2998);
        // The same 50 is read by whichever radio button is active, and pay_amount follows each
        // switch: 50% of 2998 leaves 1499.0, a fixed 50 leaves 2948.0, and switching back gives
        // 1499.0 again.
        type(screen, R.id.discount_amount, "50");
        screen.rb_percentage.performClick();
        assertEquals("1499.0", text(screen, R.id.pay_amount));
        screen.rb_fixed.performClick();
        assertEquals("2948.0", text(screen, R.id.pay_amount));
        screen.rb_percentage.performClick();
        assertEquals("1499.0", text(screen, R.id.pay_amount));
        // Spinner position 3 is what comes back as payment_method "3" in the stored order.
        screen.spin_payment_mode.setSelection(3, false);

        // Success shows as the expanded info panel rather than a new screen, so the test waits on
        // that panel's visibility.
        screen.PlaceOrder(null);
        waitUntil(() -> screen.findViewById(R.id.layout_expand_info).getVisibility() == View.VISIBLE);
        // order_type "2" marks this as a walk-in order. total and discount are both 1499, because
        // half of 2998 is discounted, and received_amount stays 0 with this payment mode.
        JSONObject order = lastOrder();
        assertEquals("2", order.getString("order_type"));
        assertEquals(3, order.getInt("customer_id"));
        assertEquals(1499, order.getInt("total"));
        assertEquals(1499, order.getInt("discount"));
        assertEquals(0, order.getInt("received_amount"));
        assertEquals("3", order.getString("payment_method"));

        // Both bill actions point at the invoice page keyed by the order id, encoded as
        // Store.encode does it; the expected link is built the same way.
        screen.findViewById(R.id.sms_bill).performClick();
        waitForToast("SMS sent successfully.");
        List<JSONObject> sms = backend.store.rows("sms", m -> m.optString("mobile").equals("9812345603"));
        assertTrue(sms.get(0).getString("text").contains("order_invoice.php?id=" + standin.Store.encode(order.getString("id"))));

        screen.findViewById(R.id.download_bill).performClick();
        // The download button starts a viewer intent typed application/pdf whose data is the
        // invoice link.
        Intent bill = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", bill.getType());
        assertTrue(bill.getDataString().contains("order_invoice.php?id=" + standin.Store.encode(order.getString("id"))));
        // With checkActivities(true), Robolectric only starts intents an installed app can handle,
        // so the second tap falls back to the toast.
        shadowOf(screen.getApplication()).checkActivities(true); // a device without a PDF viewer
        screen.findViewById(R.id.download_bill).performClick();
        assertEquals("No app found to open the invoice.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOrderRules() throws Exception {
        // Both lehenga variations are in size term 5: colour 1 has stock 2 and colour 2 has stock
        // 0, with product stock 3. The final asserts read the object returned by this insert.
        JSONObject lehenga = backend.store.insert("products", new JSONObject().put("name", "Designer Lehenga")
                .put("category_id", 1).put("regular_price", 5000).put("sale_price", 0).put("stock", 3)
                .put("image", "images/product-lehenga.png").put("status", "2").put("type", "2")
                .put("variations", new JSONArray().put(new JSONObject().put("color_term_id", "1").put("size_term_id", "5").put("stock", 2))
                        .put(new JSONObject().put("color_term_id", "2").put("size_term_id", "5").put("stock", 0))));
        GenerateOfflineOrderActivity screen = fromHome(home -> home.GenerateOfflineOrders(null), GenerateOfflineOrderActivity.class);
        // A known customer looked up first, then a new number: the order is not booked to the first.
        type(screen, R.id.customer_email_mobile, "9812345603");
        screen.findUserData(null);
        waitUntil(() -> text(screen, R.id.first_name).equals("Meena"));
        // Keeping the first catalogue adapter lets the wait below see that the second lookup
        // replaced it.
        Object catalogue = screen.products_list.getAdapter();
        type(screen, R.id.customer_email_mobile, "9000000002");
        screen.findUserData(null);
        // The unknown number still reloads the products, now seven: the six fixture products plus
        // the lehenga inserted above.
        waitUntil(() -> screen.products_list.getAdapter() != catalogue && screen.arrayList.size() == 7);
        // Add with no product picked only shows a toast.
        screen.add_product.performClick();
        assertEquals("Please Select Product.", ShadowToast.getTextOfLatestToast());

        pick(screen, GenerateOfflineOrderActivity.d, "lehenga", "Designer Lehenga");
        // Colour position 1 is the variation with stock 0, so the check answers with the
        // out-of-stock toast and adds no line.
        screen.add_product.performClick();
        choose(screen, 1);
        waitForToast("Designer Lehenga is out of stock.");
        screen.add_product.performClick();
        // A second attribute dialog is opened and cancelled while the first reply is pending. The
        // later total of 5000.0 shows that only the confirmed colour produced a line.
        synchronized (backend.store) { // the stand-in answers once a second dialog is open
            choose(screen, 0);
            screen.add_product.performClick();
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        waitUntil(() -> text(screen, R.id.order_total).equals("5000.0"));
        // Cotton Saree at 999 on top of the lehenga's 5000 gives 5999.
        add(screen, GenerateOfflineOrderActivity.d, "cotton", "Cotton Saree", 5999);

        type(screen, R.id.first_name, "Sunil");
        type(screen, R.id.last_name, "Mehta");
        type(screen, R.id.mobile_no, "9000000002");
        screen.spin_payment_mode.setSelection(1, false);
        // The order count taken here proves that the refused attempts below write no order.
        int orders = backend.store.rows("orders", o -> true).size();
        // Checks run in this order. An unparsable "." discount fails first, without showing the
        // progress dialog. An empty discount then asks for a discount type. Once Fixed is chosen,
        // the empty first name is reported.
        type(screen, R.id.discount_amount, ".");
        screen.PlaceOrder(null);
        assertEquals("Please Enter Valid Amount.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progress.isShowing());
        type(screen, R.id.discount_amount, "");
        screen.PlaceOrder(null);
        assertEquals("Please Select Discount Type.", ShadowToast.getTextOfLatestToast());
        screen.rb_fixed.performClick();
        type(screen, R.id.first_name, "");
        screen.PlaceOrder(null);
        assertEquals("Please Enter First Name.", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, backend.store.rows("orders", o -> true).size());

        type(screen, R.id.first_name, "Sunil");
        screen.PlaceOrder(null);
        // With names and mobile typed for an unknown number, the order creates a customer named
        // from the first and last name fields.
        waitUntil(() -> screen.findViewById(R.id.layout_expand_info).getVisibility() == View.VISIBLE);
        JSONObject order = lastOrder();
        assertEquals("Sunil Mehta", backend.store.find("customers", order.getString("customer_id")).getString("name"));
        // The received amount is the whole 5999 here, with payment mode 1 and no discount entered.
        assertEquals(5999, order.getInt("received_amount"));
        JSONArray items = order.getJSONArray("items");
        // Only the lehenga line carries attributes (colour and size), so it has two while the
        // cotton line has none.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            assertEquals(item.getString("name"), item.getString("name").equals("Cotton Saree") ? 0 : 2, item.getJSONArray("attributes").length());
        }
        // Selling one of colour 1 lowers that variation's stock from 2 to 1 and the product's
        // stock from 3 to 2.
        assertEquals(1, lehenga.getJSONArray("variations").getJSONObject(0).getInt("stock"));
        assertEquals(2, lehenga.getInt("stock"));
    }

    @Test
    public void offlineOrderAndOrderFormTabsInAFrenchLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fr", "FR")); // groups digits with a space
        try {
            // This is the thread-count baseline taken before any request. Waiting for the count to
            // return to it means every queue the screen started has finished.
            long before = volleyThreads();
            ActivityController<ManageOrderActivity> controller = Robolectric.buildActivity(ManageOrderActivity.class,
                    new Intent().putExtra("from", "Offline Orders")).setup();
            ManageOrderActivity manage = controller.get();
            RecyclerView list = manage.findViewById(R.id.recycler_frag_offline_order);
            RecyclerView forms = manage.findViewById(R.id.recycler_order_form);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && forms.getAdapter() != null
                    && volleyThreads() == before);
            // The year spinner must show the year exactly as String.valueOf gives it, without the
            // space grouping the French format would add.
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), ((Spinner) manage.findViewById(R.id.years)).getSelectedItem());

            OfflineOrderFragment offline = (OfflineOrderFragment) OrdersAppTest.tab(manage, 9);
            // A text containing & and % must be stored once, exactly as sent.
            offline.send_sms("9812345606", "Sale & more: 20% off");
            waitForToast("SMS Sended Successfully");
            assertEquals(1, backend.store.rows("sms", m -> m.optString("text").equals("Sale & more: 20% off")).size());

            // All forms, then Generated (one) before the first reply: only the latter shows.
            OrderFormFragment form = (OrderFormFragment) OrdersAppTest.tab(manage, 8);
            // Two loads are started, "0" then "2", before either reply arrives; the list must end
            // with the later one's single form, shown as Generated.
            form.approveOrder("0");
            form.approveOrder("2");
            waitUntil(() -> volleyThreads() == before);
            assertEquals(1, forms.getAdapter().getItemCount());
            assertEquals("Generated", text(row(forms, 0), R.id.order_form_row_status));

            // The server gone: a failed batch leaves the generic error text for the next failure.
            backend.stop();
            // After backend.stop() every request fails. The SMS batch fails first, and the
            // following getOrders failure must still toast APIConfiguration's generic message.
            offline.send("9812345606", "Hi", true);
            waitUntil(() -> volleyThreads() == before);
            offline.getOrders("01", "2024", "");
            waitUntil(() -> volleyThreads() == before);
            assertEquals(new APIConfiguration().getErrMsg(), ShadowToast.getTextOfLatestToast());

            // Replies that come after the screen is closed.
            form.approveOrder("1");
            offline.getOrders("01", "2024", "");
            controller.pause().stop().destroy();
            waitUntil(() -> volleyThreads() == before);
        } finally {
            // Restored in finally so that a failed assertion cannot leave French as the default
            // locale for later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    /** Picks the colour at this position (size M) in the attribute dialog and taps Done. */
    private static void choose(GenerateOfflineOrderActivity screen, int colour) {
        // The first attribute label must read Colour, so the position passed in chooses among
        // colours.
        assertEquals("Colour", screen.textviewlist.get(0).getText().toString());
        screen.spinnerlists.get(0).setSelection(colour, false);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void offlineOrdersTab() throws Exception {
        // Opened straight on the Offline Orders tab through the "from" extra, the list loads two
        // orders, with 202 first.
        ManageOrderActivity manage = Robolectric.buildActivity(ManageOrderActivity.class,
                new Intent().putExtra("from", "Offline Orders")).setup().get();
        RecyclerView list = manage.findViewById(R.id.recycler_frag_offline_order);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("202", text(row(list, 0), R.id.new_frag_order_id));

        Spinner months = manage.findViewById(R.id.months);
        Spinner source = manage.findViewById(R.id.spinner_offline_data);
        // The next month, wrapping December to January through % 12, combined with source filter
        // 3, matches no order and shows the empty text.
        int month = months.getSelectedItemPosition();
        months.setSelection((month + 1) % 12, false);
        source.setSelection(3, false);
        waitUntil(() -> text(manage, R.id.txt_false_offline).equals("No offline orders found."));
        assertEquals(0, list.getAdapter().getItemCount());
        // Back on the original month, the Filter button reloads with source 3 still selected,
        // which leaves one order.
        months.setSelection(month, false);
        manage.findViewById(R.id.btnfilter).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // A credit order paid off: the balance 1200 - 500 in cash.
        row(list, 0).findViewById(R.id.offline_payment_received).performClick();
        // The 700 entered here plus the 500 already received makes 1200, and spinner position 1 is
        // saved as payment_method "1". Success restarts ManageOrderActivity on the Offline Orders
        // tab.
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.offline_dialog_edt)).setText("700");
        ((Spinner) pay.findViewById(R.id.offline_dialog_spinner)).setSelection(1, false);
        pay.findViewById(R.id.offline_payment_received).performClick();
        waitUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
        assertEquals("Offline Orders", shadowOf(manage).getNextStartedActivity().getStringExtra("from"));
        JSONObject paid = backend.store.find("orders", "202");
        assertEquals(1200, paid.getInt("received_amount"));
        assertEquals("1", paid.getString("payment_method"));

        // Source position 0 lists both orders again. Deleting the second row sets order 201's
        // status to 12 while keeping the row in the store.
        source.setSelection(0, false);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.img_offline_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Order Deleted Succesfully");
        assertEquals(12, backend.store.find("orders", "201").getInt("status"));

        // The FAB shows the broadcast button. After Select all, the send stores exactly one SMS,
        // to 9812345606.
        manage.findViewById(R.id.fab_offline_order).performClick();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.btn_send_broadcast_sms_offline).getVisibility());
        manage.findViewById(R.id.offline_select_all).performClick();
        manage.findViewById(R.id.btn_send_broadcast_sms_offline).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.edt_send_broadcast)).setText("Festive sale this Sunday");
        message.findViewById(R.id.btn_send_broadcast).performClick();
        waitForToast("Message sent successfully.");
        List<JSONObject> sms = backend.store.rows("sms", m -> m.optString("text").equals("Festive sale this Sunday"));
        assertEquals(1, sms.size());
        assertEquals("9812345606", sms.get(0).getString("mobile"));
    }
}
