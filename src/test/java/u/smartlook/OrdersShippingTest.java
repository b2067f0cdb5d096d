package u.smartlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class OrdersShippingTest extends OrdersAppTest {

    /**
     * Opens the order as approved, taps the ship button and builds the partner screen from the
     * intent that tap started, checking the order id is carried over.
     */
    SelectShippingPartnerActivity partners(int order) {
        OrderDetailsActivity details = details(order, "approved");
        tap(details.order_details, "I want to ship");
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(String.valueOf(order), intent.getStringExtra("order_id"));
        return Robolectric.buildActivity(SelectShippingPartnerActivity.class, intent).setup().get();
    }

    @Test
    public void booksACourierPickupAndTheOrderWaitsInReadyToDispatchWithItsWaybill() throws Exception {
        SelectShippingPartnerActivity partners = partners(25);
        // The wait lasts until AreaCode is set; the booking intent later carries it as area_code,
        // PNQ for order 25.
        waitUntil(() -> partners.AreaCode != null);
        assertFalse(partners.dc_shipping_provider.isEnabled());
        partners.shipping_provider.setChecked(true);
        // RequestPickup is called directly with a null view; without a package weight it must stop
        // at a toast.
        partners.RequestPickup(null);
        assertEquals("Please Enter Package Weight.", ShadowToast.getTextOfLatestToast());
        partners.package_weight.setText("1.5");
        partners.RequestPickup(null);
        Intent book = shadowOf(partners).getNextStartedActivity();
        assertEquals("PNQ", book.getStringExtra("area_code"));
        // Blue Dart is the partner passed to the pickup screen.
        assertEquals("Blue Dart", book.getStringExtra("shipping_partner"));

        ShipmentPickupTimeActivity pickup = Robolectric.buildActivity(ShipmentPickupTimeActivity.class, book).setup().get();
        pickup.btn_submit.performClick();
        // Submitting with no date must put an error on the date field.
        assertNotNull(pickup.pickup_date.getError());
        Calendar day = Calendar.getInstance();
        // The date is written day-month-year without zero padding, for example 5-3-2030; today at
        // 00:00 is already past and must be refused.
        pickup.pickup_date.setText(day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR));
        pickup.pickup_time.setText("00:00");
        pickup.btn_submit.performClick();
        waitForToast("Pickup time can not be in the past.");
        // Tomorrow at 11:30 is in the future, so the booking goes through.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickup.pickup_date.setText(day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR));
        pickup.pickup_time.setText("11:30");
        pickup.btn_submit.performClick();
        Intent tab = next(pickup);
        // After booking the app goes to the ready to dispatch tab, and the order holds status 9
        // and the courier's name.
        assertEquals("ready_to_dispatched", tab.getStringExtra("from"));
        JSONObject booked = order(25);
        assertEquals(9, booked.optInt("status"));
        assertEquals("Blue Dart", booked.getJSONObject("courier").getString("name"));

        ManageOrderActivity orders = Robolectric.buildActivity(ManageOrderActivity.class, tab).setup().get();
        ReadyToDispatchedOrdersFragment ready = (ReadyToDispatchedOrdersFragment) tab(orders, 2);
        waitUntil(() -> ready.adapter != null);
        idle();
        // The tab lists 3 orders; position 2 is scrolled into view so its view holder exists.
        assertEquals(3, ready.adapter.getItemCount());
        ready.recycler_frag_ready_to_dispatch.scrollToPosition(2);
        idle();
        View row = ready.recycler_frag_ready_to_dispatch.findViewHolderForAdapterPosition(2).itemView;
        Button waybill = row.findViewById(R.id.new_frag_add_order_note);
        // That row's button reads Download Waybill, and its link must name the courier, pickup
        // date and time.
        assertEquals("Download Waybill", waybill.getText().toString());
        waybill.performClick();
        String link = shadowOf(orders).getNextStartedActivity().getDataString();
        assertTrue(fetch(link).contains("Blue Dart, pickup " + pickup.pickup_date.getText() + " 11:30"));
        assertTrue(screen(details(25, "readytodispatched").order_details).contains("Blue Dart"));
    }

    @Test
    public void withNoCourierForThePincodeRecordsAnOutsideCourierOrCompletes() throws Exception {
        // Both orders get a pincode no courier serves, so the partner screen shows the
        // complete-order view with a message naming the pincode, and the courier choice is
        // disabled.
        order(27).getJSONObject("billing").put("postcode", "700091");
        order(26).getJSONObject("billing").put("postcode", "700091");
        SelectShippingPartnerActivity partners = partners(27);
        waitUntil(() -> partners.complete_order_view.getVisibility() == View.VISIBLE);
        assertEquals("No courier service is available for pincode 700091.", partners.available_status.getText().toString());
        assertFalse(partners.shipping_provider.isEnabled());
        partners.other_shipping_provider.setChecked(true);
        partners.RequestPickup(null);
        Intent other = shadowOf(partners).getNextStartedActivity();
        OtherShippingActivity courier = Robolectric.buildActivity(OtherShippingActivity.class, other).setup().get();
        // A courier name without a website must be refused with an error on the website field.
        courier.delivery_name.setText("Speed Post");
        courier.btn_submit.performClick();
        assertNotNull(courier.delivery_website.getError());
        courier.delivery_website.setText("https://speedpost.example/");
        courier.awb_no.setText("EE123456789IN");
        courier.btn_submit.performClick();
        // With website and AWB number set, order 27 goes to status 10, and its dispatched screen
        // shows both courier fields.
        assertEquals("dispatched", next(courier).getStringExtra("from"));
        assertEquals(10, order(27).optInt("status"));
        String shown = screen(details(27, "dispatched").order_details);
        assertTrue(shown, shown.contains("Courier Name: Speed Post") && shown.contains("AWB No: EE123456789IN"));

        SelectShippingPartnerActivity again = partners(26);
        waitUntil(() -> again.complete_order_view.getVisibility() == View.VISIBLE);
        // CompleteOrder is called directly; after the confirmation order 26 reaches status 4 and
        // the app goes to the approved tab.
        again.CompleteOrder(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("approved", next(again).getStringExtra("from"));
        assertEquals(4, order(26).optInt("status"));
    }
}
