// Part of the stand-in backend (see Backend): the endpoints of the app's orders screens.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Orders move between the app's tabs by their status code (see Store): New 1, Approved 2, Ready to
 * Dispatch 9, Dispatched 10, Return Request 6 and 7, Uncompleted 8/9/10/5, Completed 4, Exchanged 11.
 * The order tabs list website orders; offline orders (order_type "2") have a tab of their own.
 * Fields this area adds to an order row: exchange_note, dispatch_date, waybill_link, pickup_time,
 * courier {name, website, reference_number, tracking_link}, billing.phone and billing.email (when
 * edited; else the customer's).
 */
final class Orders {

    static final Map<Integer, String> STATUS = Map.ofEntries(Map.entry(1, "Pending"), Map.entry(2, "Approved"),
            Map.entry(4, "Completed"), Map.entry(5, "Cancelled"), Map.entry(6, "Return Requested"),
            Map.entry(7, "Request Approved"), Map.entry(8, "Request Reject"), Map.entry(9, "Item Shipped"),
            Map.entry(10, "Dispatched"), Map.entry(11, "Exchanged"), Map.entry(12, "Deleted"));

    static final List<String> STATES = Arrays.asList("Andhra Pradesh", "Assam", "Bihar", "Delhi", "Goa", "Gujarat",
            "Haryana", "Karnataka", "Kerala", "Madhya Pradesh", "Maharashtra", "Odisha", "Punjab", "Rajasthan",
            "Tamil Nadu", "Telangana", "Uttar Pradesh", "West Bengal");

    private Orders() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.api("get_orders.php", call -> {
            List<JSONObject> rows = monthOrders(store, call);
            if (rows.isEmpty()) {
                return Backend.fail("No orders found.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject order : Store.page(rows, call.offset())) {
                result.put(new JSONObject()
                        .put("customer_id", order.optString("customer_id"))
                        .put("encode_customer_id", Store.encode(order.optString("customer_id")))
                        .put("encode_id", Store.encode(order.optString("id")))
                        .put("mobile_number", phone(store, order))
                        .put("order_date", order.optString("date"))
                        .put("order_id", order.optString("id"))
                        .put("order_note", order.optString("note"))
                        .put("order_status", STATUS.get(order.optInt("status")))
                        .put("order_total", order.optString("total"))
                        .put("OrderId", order.optString("id"))
                        .put("product_image", productImage(backend, order))
                        .put("waybill_link", order.optString("waybill_link")));
            }
            if (result.length() == 0) {
                return Backend.fail("No more orders.");
            }
            return Backend.ok("Orders.").put("result", result);
        });
        backend.api("export_order.php", call -> {
            List<JSONObject> rows = monthOrders(store, call);
            if (rows.isEmpty()) {
                return Backend.fail("No orders found for this month.");
            }
            StringBuilder csv = new StringBuilder("Order Id,Date,Customer,Mobile,Status,Total,Received\n");
            for (JSONObject order : rows) {
                csv.append(order.optString("id")).append(',').append(order.optString("date")).append(',')
                        .append(name(store, order).replace(",", " ")).append(',').append(phone(store, order)).append(',')
                        .append(STATUS.get(order.optInt("status"))).append(',').append(order.optString("total")).append(',')
                        .append(order.optString("received_amount")).append('\n');
            }
            String file = "exports/orders_" + call.get(call.has("multi_status") ? "multi_status" : "order_status")
                    .replace(",", "-") + "_" + call.get("year") + "_" + Integer.parseInt(call.get("month")) + ".csv";
            return Backend.ok("Orders exported.").put("file_link",
                    backend.keep(file, csv.toString().getBytes(StandardCharsets.UTF_8), "text/csv"));
        });
        backend.api("order_info.php", call -> info(backend, call, o -> true));
        backend.api("offline_order_info.php", call -> info(backend, call, o -> "2".equals(o.optString("order_type"))));
        backend.api("update_order_status.php", call -> {
            JSONObject order = order(store, call);
            int status = Store.number(call.get("status")) == null ? 0 : Store.number(call.get("status")).intValue();
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            if (!STATUS.containsKey(status) || status == 12) {
                return Backend.fail("Invalid order status.");
            }
            order.put("status", status);
            if (status == 11) {
                order.put("exchange_note", call.get("exchangeNote"));
            }
            return Backend.ok("Order status updated successfully.");
        });
        backend.api("approve_update_order.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            address(order, call);
            order.put("dispatch_date", call.get("dispatch_date")).put("status", 2);
            return Backend.ok("Order approved successfully.");
        });
        backend.api("update_buyer_address.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            address(order, call);
            order.getJSONObject("billing").put("state", call.get("state")).put("phone", call.get("mobile_no"))
                    .put("email", call.get("email_id")).put("first_name", call.get("first_name"))
                    .put("last_name", call.get("last_name"));
            return Backend.ok("Buyer details updated successfully.");
        });
        backend.api("update_order.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            Number total = Store.number(call.get("order_total"));
            Number received = Store.number(call.get("received_amount"));
            if (total == null || received == null) {
                return Backend.fail("Please enter valid amounts.");
            }
            order.put("total", total).put("received_amount", received);
            return Backend.ok("Order updated successfully.");
        });
        backend.api("add_order_note.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            order.put("note", call.get("note"));
            return Backend.ok("Note saved successfully.");
        });
        backend.api("get_shipping_services.php", call -> {
            String pincode = call.get("pincode");
            List<JSONObject> areas = pincode.matches("[1-9][0-9]{5}")
                    ? store.rows("courier_areas", a -> pincode.startsWith(a.optString("prefix"))) : List.of();
            if (areas.isEmpty()) {
                return Backend.fail("No courier service is available for pincode " + pincode + ".");
            }
            JSONObject area = areas.get(0);
            return Backend.ok("Courier services.").put("result", new JSONObject()
                    .put("Is_BD_Available", area.getBoolean("bd")).put("Is_DC_Available", area.getBoolean("dc"))
                    .put("AreaCode", area.getString("area_code")).put("PincodeDescription", area.getString("description")));
        });
        backend.api("request_other_pickup.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            order.put("status", 10).put("courier", new JSONObject().put("name", call.get("courier_name"))
                    .put("website", call.get("courier_website")).put("reference_number", call.get("reference_number"))
                    .put("tracking_link", call.get("courier_website")));
            return Backend.ok("Order dispatched with " + call.get("courier_name") + ".");
        });
        backend.api("request_pickup.php", call -> {
            JSONObject order = order(store, call);
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            if (order.optInt("status") != 2) {
                return Backend.fail("Only approved orders can be shipped.");
            }
            Calendar pickup = Calendar.getInstance();
            try {
                SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy HH:mm", Locale.US);
                format.setLenient(false);
                pickup.setTime(format.parse(call.get("pickup_date") + " " + call.get("pickup_time")));
            } catch (ParseException e) {
                return Backend.fail("Please select pickup date and time.");
            }
            if (pickup.getTimeInMillis() < System.currentTimeMillis()) {
                return Backend.fail("Pickup time can not be in the past.");
            }
            String partner = call.get("shipping_partner");
            String awb = partner.replaceAll("[^A-Z]", "") + call.get("area_code") + (100000 + order.getInt("id"));
            String website = "https://" + partner.toLowerCase(Locale.US).replace(" ", "") + ".example/";
            String waybill = "<html><body><h1>Waybill " + awb + "</h1><p>" + Start.html(partner) + ", pickup "
                    + Start.html(call.get("pickup_date") + " " + call.get("pickup_time")) + "</p><p>Order #" + order.getInt("id")
                    + ", " + Start.html(name(store, order)) + ", " + Start.html(call.get("pincode")) + " "
                    + Start.html(call.get("PincodeDescription")) + "</p><p>Weight: " + Start.html(call.get("package_weight"))
                    + " kg</p></body></html>";
            order.put("status", 9).put("pickup_time", call.get("pickup_date") + " " + call.get("pickup_time"))
                    .put("waybill_link", backend.keep("waybills/" + awb + ".html", waybill.getBytes(StandardCharsets.UTF_8), "text/html"))
                    .put("courier", new JSONObject().put("name", partner).put("website", website)
                            .put("reference_number", awb).put("tracking_link", website + "track?awb=" + awb));
            return Backend.ok("Pickup booked with " + partner + ". AWB No " + awb + ".");
        });
    }

    /** The website orders of a tab (order_type / order_status N or multi_status) in the month asked, newest first. */
    private static List<JSONObject> monthOrders(Store store, Backend.Call call) {
        Set<Integer> statuses = new java.util.HashSet<>();
        String codes = call.has("multi_status") ? call.get("multi_status")
                : call.has("order_type") ? call.get("order_type") : call.get("order_status");
        for (String code : codes.split(",")) {
            Number status = Store.number(code.trim());
            if (status != null) {
                statuses.add(status.intValue());
            }
        }
        if (statuses.contains(6)) {
            statuses.add(7);
        }
        String month = String.format(Locale.US, "-%02d-", Store.number(call.get("month")) == null ? 0 : Store.number(call.get("month")).intValue());
        List<JSONObject> rows = store.rows("orders", o -> !"2".equals(o.optString("order_type"))
                && statuses.contains(o.optInt("status")) && o.optString("date").startsWith(call.get("year") + month));
        return Store.newestFirst(rows);
    }

    private static JSONObject order(Store store, Backend.Call call) {
        JSONObject order = store.find("orders", call.get("order_id"));
        return order == null || order.optInt("status") == 12 ? null : order;
    }

    /** order_info.php / offline_order_info.php: the order as it now stands. */
    private static JSONObject info(Backend backend, Backend.Call call, Predicate<JSONObject> kind) throws JSONException {
        Store store = backend.store;
        JSONObject order = order(store, call);
        if (order == null || !kind.test(order)) {
            return Backend.fail("Order not found.");
        }
        JSONObject customer = customer(store, order);
        JSONObject billing = order.optJSONObject("billing") == null ? new JSONObject() : order.getJSONObject("billing");
        JSONObject courier = order.optJSONObject("courier") == null ? new JSONObject() : order.getJSONObject("courier");
        JSONArray products = new JSONArray();
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = store.find("products", item.optString("product_id"));
            products.put(new JSONObject()
                    .put("product_image", backend.url() + (product == null ? "images/product-" + item.optString("product_id") + ".png" : product.getString("image")))
                    .put("product_link", backend.url() + (product == null ? "" : product.optString("link")))
                    .put("qty", item.optString("qty"))
                    .put("product_name", item.optString("name"))
                    .put("product_attributes", item.optJSONArray("attributes") == null ? new JSONArray() : item.getJSONArray("attributes")));
        }
        double wallet = order.optDouble("wallet_amount", 0);
        double total = order.optDouble("total", 0);
        return Backend.ok("Order details.").put("result", new JSONObject()
                .put("order_id", order.optString("id"))
                .put("OrderId", order.optString("id"))
                .put("encode_id", Store.encode(order.optString("id")))
                .put("encode_customer_id", Store.encode(order.optString("customer_id")))
                .put("order_type", order.optString("order_type"))
                .put("order_status", STATUS.get(order.optInt("status")))
                .put("order_grand_total", order.optString("total"))
                .put("order_discount_total", order.optDouble("discount", 0))
                .put("received_amount", order.optString("received_amount", "0"))
                .put("wallet_tran_amount", wallet)
                .put("wallet_type", "Paid From Wallet")
                .put("online_pay_amount", wallet > 0 ? Math.max(0, total - wallet) : 0)
                .put("online_pay_method", order.optString("payment_method_title"))
                .put("shipping_cost", order.optString("shipping_cost", "0"))
                .put("cod_cost", order.optString("cod_cost", "0"))
                .put("advanced_payment", order.optDouble("advanced_payment", 0))
                .put("pickup_address", store.settings.optString("pickup_address"))
                .put("payment_method_title", order.optString("payment_method_title"))
                .put("payment_method", order.optString("payment_method"))
                .put("products", products)
                .put("states", new JSONArray(STATES))
                .put("customer_name", name(store, order))
                .put("customer_phone", phone(store, order))
                .put("customer_email", billing.optString("email", customer == null ? "" : customer.optString("email")))
                .put("shipping_first_name", billing.optString("first_name"))
                .put("shipping_last_name", billing.optString("last_name"))
                .put("billing_address_1", billing.optString("address_1"))
                .put("billing_address_2", billing.optString("address_2"))
                .put("billing_city", billing.optString("city"))
                .put("billing_postcode", billing.optString("postcode"))
                .put("billing_state", billing.optString("state"))
                .put("billing_country", billing.optString("country", "India"))
                .put("order_note", order.optString("note"))
                .put("exchange_note", order.optString("exchange_note"))
                .put("courier_name", courier.optString("name"))
                .put("courier_website", courier.optString("website"))
                .put("reference_number", courier.optString("reference_number"))
                .put("tracking_link", courier.optString("tracking_link")));
    }

    /** Writes the address fields of approve_update_order / update_buyer_address; a missing address_2 clears it. */
    private static void address(JSONObject order, Backend.Call call) throws JSONException {
        if (order.optJSONObject("billing") == null) {
            order.put("billing", new JSONObject());
        }
        order.getJSONObject("billing").put("address_1", call.get("address_1")).put("address_2", call.get("address_2"))
                .put("city", call.get("city")).put("postcode", call.get("pincode"));
    }

    private static JSONObject customer(Store store, JSONObject order) {
        return store.find("customers", order.optString("customer_id"));
    }

    private static String phone(Store store, JSONObject order) {
        JSONObject billing = order.optJSONObject("billing");
        JSONObject customer = customer(store, order);
        String phone = billing == null ? "" : billing.optString("phone");
        return phone.isEmpty() && customer != null ? customer.optString("mobile") : phone;
    }

    private static String name(Store store, JSONObject order) {
        JSONObject billing = order.optJSONObject("billing");
        JSONObject customer = customer(store, order);
        String name = billing == null ? "" : (billing.optString("first_name") + " " + billing.optString("last_name")).trim();
        return name.isEmpty() && customer != null ? customer.optString("name") : name;
    }

    /** The URL of the first product's image. */
    private static String productImage(Backend backend, JSONObject order) {
        JSONArray items = order.optJSONArray("items");
        String id = items == null || items.length() == 0 ? "" : items.optJSONObject(0).optString("product_id");
        JSONObject product = backend.store.find("products", id);
        return backend.url() + (product == null ? "images/product-" + id + ".png" : product.optString("image"));
    }
}
