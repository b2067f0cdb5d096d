/*
 * Drives the online order screen, opened from the dashboard or from an order form a customer sent,
 * and checks both the widgets and the rows in backend.store. OrderGenOfflineTest also imports the
 * static helpers fromHome, pick and add. fromHome opens a screen the way a dashboard tap does.
 * pick selects a product through the search dialog d of either order screen. add picks a product,
 * taps Add and waits for the new total. The tests cover a full order for a known customer, input
 * checks with a new customer, and an order form turned into an order whose form status then
 * changes.
 */
package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** Generating website orders, from the dashboard or from an order form a customer sent. */
public class OrderGenTest extends AppTest {

    /** The screen the dashboard opens through one of its buttons. */
    static <T extends Activity> T fromHome(Consumer<HomeScreenActivity> tap, Class<T> screen) {
        HomeScreenActivity home = dashboard();
        tap.accept(home);
        // The first started intent must be the wanted screen, and it is reused to build that
        // activity so its extras reach it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the dashboard's own permission request
        }
        // Later started intents were drained above, so the caller starts with an empty queue on
        // the dashboard.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks a product in the search dialog of either order screen, as the user does: search, tap the row. */
    static void pick(Activity screen, android.app.Dialog dialog, String search, String name) {
        // The dialog is passed in (GenerateOrderActivity.d or GenerateOfflineOrderActivity.d), and
        // the first filtered row must be the expected product.
        screen.findViewById(R.id.btn_products_list).performClick();
        ((EditText) dialog.findViewById(R.id.edt_spinner_dialog_search)).setText(search);
        View found = row((RecyclerView) dialog.findViewById(R.id.dialog_recycler_single), 0);
        assertEquals(name, text(found, R.id.spinner_dialog_product_name));
        found.performClick();
        // Tapping the row labels the product button with the product name and closes the dialog.
        assertEquals(name, ((Button) screen.findViewById(R.id.btn_products_list)).getText().toString());
        assertTrue(!dialog.isShowing());
    }

    /** Picks a product and adds it after the stand-in's stock check. */
    static void add(Activity screen, android.app.Dialog dialog, String search, String name, int total) {
        pick(screen, dialog, search, name);
        screen.findViewById(R.id.add_product).performClick();
        // order_total shows a double, so the expected int is compared with ".0" appended; for
        // example, 1999 becomes "1999.0".
        waitUntil(() -> text(screen, R.id.order_total).equals(total + ".0"));
    }

    @Test
    public void generatesAnOnlineOrderForACustomerFoundByMobile() throws Exception {
        // The lookup by mobile also fills in the last name and selects Gujarat in the state
        // spinner.
        GenerateOrderActivity screen = fromHome(home -> home.GenerateOrders(null), GenerateOrderActivity.class);
        type(screen, R.id.customer_email_mobile, "9812345601");
        screen.findUserData(null);
        waitUntil(() -> text(screen, R.id.first_name).equals("Asha"));
        assertEquals("Patel", text(screen, R.id.last_name));
        assertEquals("Gujarat", screen.state.getSelectedItem());

        // Silk Saree at 1999, then Cotton Saree at 999 twice, gives 2998 and 3997; the "COTTON"
        // search finds the same product as "cotton".
        add(screen, GenerateOrderActivity.d, "silk", "Silk Saree", 1999);
        add(screen, GenerateOrderActivity.d, "COTTON", "Cotton Saree", 2998);
        add(screen, GenerateOrderActivity.d, "cotton", "Cotton Saree", 3997);
        type(screen, R.id.shipping_charge, "50");
        type(screen, R.id.received_amount, "1000");
        // pay_amount is total plus shipping less received: 3997 + 50 - 1000 = 3047.
        assertEquals("3047.0", text(screen, R.id.pay_amount));
        type(screen, R.id.payment_method, "Cash");

        screen.PlaceOrder(null);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A placed online order leads to ManageOrderActivity.
        assertEquals(ManageOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = lastOrder();
        // order_type "1" has status 1; total 4047 is 3997 plus the 50 shipping, and the three adds
        // end as two items.
        assertEquals("1", order.getString("order_type"));
        assertEquals(1, order.getInt("status"));
        assertEquals(1, order.getInt("customer_id"));
        assertEquals(4047, order.getInt("total"));
        assertEquals(1000, order.getInt("received_amount"));
        JSONArray items = order.getJSONArray("items");
        assertEquals(2, items.length());
        // The stock of products 1 and 2 reflects the units sold.
        assertEquals(24, backend.store.find("products", "1").getInt("stock"));
        assertEquals(23, backend.store.find("products", "2").getInt("stock"));
    }

    @Test
    public void onlineOrderRules() throws Exception {
        GenerateOrderActivity screen = fromHome(home -> home.GenerateOrders(null), GenerateOrderActivity.class);
        screen.findUserData(null);
        // An empty lookup and a five-digit mobile are refused with toasts before any reply is
        // awaited.
        assertEquals("Please Enter Email Address/Mobile No", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.customer_email_mobile, "98123");
        screen.findUserData(null);
        assertEquals("Mobile No Must Be 10 Digits Long.", ShadowToast.getTextOfLatestToast());

        // A customer the shop doesn't know yet: the form stays blank and the order creates the customer.
        type(screen, R.id.customer_email_mobile, "nina@mail.example");
        // An unknown email leaves the names blank but still loads the state list. Each lookup
        // replaces that adapter, which is how the wait below knows the second lookup answered with
        // 18 states and 6 products.
        screen.findUserData(null);
        waitUntil(() -> screen.state.getAdapter() != null);
        assertEquals("", text(screen, R.id.first_name));
        Object states = screen.state.getAdapter();
        screen.findUserData(null);
        waitUntil(() -> screen.state.getAdapter() != states);
        assertEquals(18, screen.state.getAdapter().getCount());
        assertEquals(6, screen.arrayList.size());
        screen.add_product.performClick();
        assertEquals("Please Select Product.", ShadowToast.getTextOfLatestToast());

        // A stock of 0 set directly on the stored product makes the stock check refuse Chiffon
        // Dupatta.
        backend.store.find("products", "5").put("stock", 0);
        pick(screen, GenerateOrderActivity.d, "chiffon", "Chiffon Dupatta");
        screen.add_product.performClick();
        waitForToast("Chiffon Dupatta is out of stock.");
        // Two adds of Anarkali Kurti at 1299 give 2598 as two separate lines.
        add(screen, GenerateOrderActivity.d, "anarkali", "Anarkali Kurti", 1299);
        add(screen, GenerateOrderActivity.d, "anarkali", "Anarkali Kurti", 2598);

        // Deleting one of two lines of the same product leaves the other one listed.
        screen.ViewProducts(null);
        androidx.appcompat.app.AlertDialog list = dialog();
        ViewGroup lines = (ViewGroup) first(list.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        lines.getChildAt(1).performClick();
        assertEquals("1299.0", text(screen, R.id.order_total));
        list.dismiss();
        screen.ViewProducts(null);
        // A product with attributes, whose dialog is opened again before the stock check's reply.
        pick(screen, GenerateOrderActivity.d, "printed", "Printed Kurti");
        screen.add_product.performClick();
        // One attribute dialog is confirmed, then a second is opened and cancelled before the
        // reply; the result is a single Printed Kurti, 1299 + 649 = 1948.
        synchronized (backend.store) { // the stand-in answers once the second dialog is open
            press(DialogInterface.BUTTON_POSITIVE);
            screen.add_product.performClick();
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        waitUntil(() -> text(screen, R.id.order_total).equals("1948.0"));

        // "." cannot be parsed, so placing stops at the amount check before the progress dialog
        // shows.
        type(screen, R.id.received_amount, ".");
        screen.PlaceOrder(null);
        assertEquals("Please Enter Valid Amount.", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.progress.isShowing());

        // 2000 exceeds the 1948 total and is refused. An empty received amount then passes, and
        // the missing mobile is reported next.
        type(screen, R.id.received_amount, "2000");
        type(screen, R.id.payment_method, "Cash");
        screen.PlaceOrder(null);
        assertEquals("Received Amount Must Be Less Than The Order Total.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.received_amount, "");
        screen.PlaceOrder(null);
        assertEquals("Please Enter Mobile No.", ShadowToast.getTextOfLatestToast());
        // A known customer looked up, then the new one again: the order is not booked to the first.
        type(screen, R.id.customer_email_mobile, "9812345601");
        screen.findUserData(null);
        waitUntil(() -> text(screen, R.id.first_name).equals("Asha"));
        Object asha = screen.state.getAdapter();
        type(screen, R.id.customer_email_mobile, "nina@mail.example");
        screen.findUserData(null);
        // Waiting for a new state adapter confirms that Nina's lookup has answered before her
        // details are typed.
        waitUntil(() -> screen.state.getAdapter() != asha);
        // These fields build the new customer, stored as "Nina Rao" with the typed email.
        type(screen, R.id.first_name, "Nina");
        type(screen, R.id.last_name, "Rao");
        type(screen, R.id.address_1, "7 Mill Road");
        type(screen, R.id.city, "Surat");
        type(screen, R.id.pincode, "395003");
        type(screen, R.id.mobile_no, "9000000001");
        type(screen, R.id.email_address, "nina@mail.example");
        screen.PlaceOrder(null);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        JSONObject customer = backend.store.find("customers", lastOrder().getString("customer_id"));
        assertEquals("Nina Rao", customer.getString("name"));
        assertEquals("nina@mail.example", customer.getString("email"));
        // Every line has qty 1, and only Printed Kurti carries two attributes; no order_form_id is
        // set because no order form was involved.
        JSONArray items = lastOrder().getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            assertEquals(1, items.getJSONObject(i).getInt("qty"));
            assertEquals(items.getJSONObject(i).getString("name").equals("Printed Kurti") ? 2 : 0, items.getJSONObject(i).getJSONArray("attributes").length());
        }
        assertNull(lastOrder().opt("order_form_id"));
    }

    @Test
    public void turnsAnOrderFormIntoAnOrder() throws Exception {
        // The "from" extra opens the Order Form tab, which lists two forms; row 1 is Asha's.
        ManageOrderActivity manage = Robolectric.buildActivity(ManageOrderActivity.class,
                new Intent().putExtra("from", "Order Form")).setup().get();
        RecyclerView forms = manage.findViewById(R.id.recycler_order_form);
        waitUntil(() -> forms.getAdapter() != null && forms.getAdapter().getItemCount() == 2);
        row(forms, 1).performClick();
        OrderFormActivity form = Robolectric.buildActivity(OrderFormActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("Asha Patel", text(form, R.id.order_form_customer_name));
        // Asha's form has a colour (Red) but no size, so only the colour view is shown.
        assertEquals(View.GONE, form.findViewById(R.id.order_form_size).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.order_form_color).getVisibility());
        assertEquals("Red", text(form, R.id.order_form_color));

        // Without WhatsApp installed a toast is shown; after installApp the link carries the
        // mobile with 91 in front.
        form.findViewById(R.id.order_whatsapp).performClick();
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        installApp("com.whatsapp");
        form.findViewById(R.id.order_whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=919812345601", shadowOf(form).getNextStartedActivity().getDataString());
        // Without CALL_PHONE the first tap asks for the permission; once it is granted, the second
        // tap starts ACTION_CALL with a tel: URI.
        form.findViewById(R.id.order_contact).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(form).getNextStartedActivity().getAction());
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        form.findViewById(R.id.order_contact).performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9812345601", call.getDataString());

        // Generate Order opens GenerateOrderActivity with the intent the form started, and that
        // screen fills in Asha's details.
        form.findViewById(R.id.btn_generate_order).performClick();
        GenerateOrderActivity screen = Robolectric.buildActivity(GenerateOrderActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(screen, R.id.first_name).equals("Asha"));
        add(screen, GenerateOrderActivity.d, "silk", "Silk Saree", 1999);
        type(screen, R.id.payment_method, "Cash");
        screen.PlaceOrder(null);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Placing the order sets order form 2's status to "1" and stores order_form_id 2 on the
        // new order.
        assertEquals("1", backend.store.find("order_forms", "2").getString("status"));
        assertEquals(2, lastOrder().getInt("order_form_id"));

        Spinner status = manage.findViewById(R.id.spinner_order_form);
        // At status position 2 both forms are listed, with form 2 first as Generated; a generated
        // form hides its Generate button.
        status.setSelection(2, false);
        waitUntil(() -> forms.getAdapter().getItemCount() == 2 && ((RecyclerOrderFormAdapter) forms.getAdapter()).arrayList.get(0).getOrderId().equals("2"));
        assertEquals("Generated", text(row(forms, 0), R.id.order_form_row_status));
        row(forms, 0).performClick();
        OrderFormActivity generated = Robolectric.buildActivity(OrderFormActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, generated.findViewById(R.id.btn_generate_order).getVisibility());

        // Once form 1 also has status "1", the list at spinner position 1 is empty and shows the
        // empty text.
        backend.store.find("order_forms", "1").put("status", "1");
        status.setSelection(1, false);
        waitUntil(() -> text(manage, R.id.txt_false_order_form).equals("No order forms found."));
        assertEquals(0, forms.getAdapter().getItemCount());
    }
}
