// Part of the stand-in backend (see Backend): the endpoints of the app's ordergen screens: generating website and
// offline orders, the offline orders list, the order forms customers sent from the site, and payments.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Own table "order_forms" (stubs/backend/data/ordergen.json): id, customer_name, mobile_no, email_id, address, city,
 * pincode, state, country, product_name, qty, size, colour, remark, date, status ("0" pending, "1" generated),
 * order (the id of the order generated from it). Products with variations (type "2") may carry
 * variations [{color_term_id, size_term_id, stock}]; the colour attribute has id 1 and the size attribute id 2.
 */
final class OrderGen {

    private static final String[] COUNTRIES = {"India"};

    private OrderGen() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.api("get_user_data.php", call -> {
            String username = call.get("username");
            JSONObject customer = null;
            for (JSONObject row : store.rows("customers", c -> true)) {
                if (!username.isEmpty() && (username.equals(row.optString("mobile"))
                        || username.equalsIgnoreCase(row.optString("email")))) {
                    customer = row;
                }
            }
            JSONObject user = new JSONObject();
            if (customer != null) {
                String[] name = names(customer.optString("name"));
                user.put("customer_id", customer.optString("id")).put("first_name", name[0]).put("last_name", name[1])
                        .put("address_1", customer.optString("address_1")).put("address_2", customer.optString("address_2"))
                        .put("city", customer.optString("city")).put("pincode", customer.optString("postcode"))
                        .put("phone_no", customer.optString("mobile")).put("email", customer.optString("email"))
                        .put("state", customer.optString("state")).put("country", customer.optString("country"));
            }
            // The offline screen (from=yes) sells the shop's offline products too.
            boolean offline = call.get("from").equals("yes");
            JSONArray products = new JSONArray();
            for (JSONObject product : store.rows("products", p -> offline || p.optString("status").equals("1"))) {
                products.put(new JSONObject().put("product_id", product.optString("id"))
                        .put("product_name", product.optString("name"))
                        .put("product_image", image(backend, product))
                        .put("product_price", Store.amount(price(product)))
                        .put("product_attrs", attributes(store, product)));
            }
            return Backend.ok(customer == null ? "Customer not found." : "Customer found.")
                    .put("states", new JSONArray(Orders.STATES)).put("countries", new JSONArray(COUNTRIES))
                    .put("user_info", user).put("product_list", products);
        });
        backend.api("check_stock.php", call -> {
            JSONObject product = store.find("products", call.get("product_id"));
            if (product == null) {
                return Backend.fail("Product not found.");
            }
            if (stock(product, call.get("product_attribute")) < 1) {
                return Backend.fail(product.optString("name") + " is out of stock.");
            }
            return Backend.ok("In stock.");
        });
        backend.api("generate_order.php", call -> {
            Map<String, Integer> lines = lines(call.get("product_info"));
            if (lines.isEmpty()) {
                return Backend.fail("Please select product.");
            }
            String short_ = shortOf(store, lines);
            if (short_ != null) {
                return Backend.fail(short_ + " is out of stock.");
            }
            JSONObject customer = store.find("customers", call.get("customer_id"));
            if (customer == null) {
                customer = customer(store, call, call.get("first_name") + " " + call.get("last_name"));
                customer.put("email", call.get("email_address")).put("address_1", call.get("address_1"))
                        .put("address_2", call.get("address_2")).put("city", call.get("city"))
                        .put("state", call.get("state")).put("country", call.get("country")).put("postcode", call.get("pincode"));
            }
            double shipping = number(call.get("shipping_charge"));
            JSONObject order = order(store, lines, customer, "1")
                    .put("shipping_cost", Store.amount(shipping))
                    .put("total", Store.amount(number(call.get("order_total")) + shipping))
                    .put("received_amount", Store.amount(number(call.get("received_amount"))))
                    .put("payment_method", call.get("payment_method")).put("payment_method_title", call.get("payment_method"))
                    .put("billing", new JSONObject().put("first_name", call.get("first_name")).put("last_name", call.get("last_name"))
                            .put("address_1", call.get("address_1")).put("address_2", call.get("address_2"))
                            .put("city", call.get("city")).put("state", call.get("state"))
                            .put("postcode", call.get("pincode")).put("country", call.get("country")));
            JSONObject form = store.find("order_forms", call.get("order_form_order_id"));
            if (form != null) {
                form.put("status", "1").put("order", order.getInt("id"));
                order.put("order_form_id", form.getInt("id"));
            }
            return Backend.ok("Order generated successfully.");
        });
        backend.api("generate_offline_order.php", call -> {
            Map<String, Integer> lines = lines(call.get("product_info"));
            if (lines.isEmpty()) {
                return Backend.fail("Please select product.");
            }
            if (!call.get("payment_mode").matches("[123]")) {
                return Backend.fail("Please select payment mode.");
            }
            String short_ = shortOf(store, lines);
            if (short_ != null) {
                return Backend.fail(short_ + " is out of stock.");
            }
            JSONObject customer = store.find("customers", call.get("customer_id"));
            if (customer == null) {
                customer = customer(store, call, call.get("first_name") + " " + call.get("last_name"));
            }
            double total = number(call.get("order_total"));
            double discount = number(call.get("discount_amount"));
            if (call.get("discount_type").equals("2")) {
                discount = total * discount / 100;
            }
            discount = Math.min(discount, total);
            // Cash and online orders are paid at the counter; a credit order is paid later.
            boolean credit = call.get("payment_mode").equals("3");
            JSONObject order = order(store, lines, customer, "2")
                    .put("shipping_cost", 0).put("discount", Store.amount(discount)).put("discount_type", call.get("discount_type"))
                    .put("total", Store.amount(total - discount)).put("received_amount", credit ? 0 : Store.amount(total - discount))
                    .put("payment_method", call.get("payment_mode"))
                    .put("billing", new JSONObject().put("first_name", call.get("first_name")).put("last_name", call.get("last_name"))
                            .put("address_1", customer.optString("address_1")).put("address_2", customer.optString("address_2"))
                            .put("city", customer.optString("city")).put("state", customer.optString("state"))
                            .put("postcode", customer.optString("postcode")).put("country", customer.optString("country")));
            return Backend.ok("Order generated successfully.").put("OrderId", order.optString("id"))
                    .put("order_id", Store.encode(order.optString("id")))
                    .put("customer_id", Store.encode(customer.optString("id")));
        });
        backend.api("get_offline_orders.php", call -> {
            int month = (int) number(call.get("month"));
            int year = (int) number(call.get("year"));
            String mode = call.get("payment_mode");
            JSONArray result = new JSONArray();
            for (JSONObject order : Store.newestFirst(store.rows("orders", o -> o.optString("order_type").equals("2")
                    && o.optInt("status") != 12 && (mode.isEmpty() || o.optString("payment_method").equals(mode))))) {
                Calendar date = Calendar.getInstance();
                date.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(order.optString("date")));
                if (date.get(Calendar.MONTH) + 1 != month || date.get(Calendar.YEAR) != year) {
                    continue;
                }
                JSONObject customer = store.find("customers", order.optString("customer_id"));
                result.put(new JSONObject().put("customer_id", order.optString("customer_id"))
                        .put("encode_customer_id", Store.encode(order.optString("customer_id")))
                        .put("encode_id", Store.encode(order.optString("id")))
                        .put("mobile_number", customer == null ? "" : customer.optString("mobile"))
                        .put("order_date", order.optString("date")).put("order_id", order.optString("id"))
                        .put("order_note", order.optString("note")).put("order_status", order.optString("status"))
                        .put("order_total", order.optString("total")).put("OrderId", order.optString("id"))
                        .put("product_image", itemImage(backend, store, order)).put("waybill_link", "")
                        .put("received_amount", order.optString("received_amount"))
                        .put("payment_method", order.optString("payment_method")));
            }
            if (result.length() == 0) {
                return Backend.fail("No offline orders found.");
            }
            return Backend.ok("Offline orders.").put("result", result);
        });
        backend.api("update_offline_order_status.php", call -> {
            JSONObject order = store.find("orders", call.get("order_id"));
            if (order == null || !order.optString("order_type").equals("2")) {
                return Backend.fail("Order not found.");
            }
            order.put("status", (int) number(call.get("status")));
            return Backend.ok("Order status updated.");
        });
        backend.api("add_offline_order_recieve_amount.php", call -> {
            JSONObject order = store.find("orders", call.get("order_id"));
            if (order == null || !order.optString("order_type").equals("2")) {
                return Backend.fail("Order not found.");
            }
            double received = number(call.get("received_amount"));
            if (received > order.optDouble("total") + 0.001) {
                return Backend.fail("Received amount is more than the order total.");
            }
            order.put("received_amount", Store.amount(received)).put("payment_method", call.get("payment_mode"));
            return Backend.ok("Payment received.");
        });
        backend.api("get_order_form.php", call -> {
            String type = call.get("type");
            JSONArray result = new JSONArray();
            for (JSONObject form : Store.newestFirst(store.rows("order_forms", f -> (type.isEmpty() || f.optString("status").equals(type))
                    && (!call.has("order_id") || f.optString("id").equals(call.get("order_id")))))) {
                result.put(new JSONObject().put("order_id", form.optString("id"))
                        .put("customer_name", form.optString("customer_name")).put("mobile_no", form.optString("mobile_no"))
                        .put("email_id", form.optString("email_id")).put("address", form.optString("address"))
                        .put("city", form.optString("city")).put("pincode", form.optString("pincode"))
                        .put("state", form.optString("state")).put("country", form.optString("country"))
                        .put("product_name", form.optString("product_name")).put("qty", form.optString("qty"))
                        .put("size", form.optString("size")).put("colour", form.optString("colour"))
                        .put("remark", form.optString("remark")).put("entry_date", form.optString("date"))
                        .put("status", form.optString("status").equals("1") ? "Generated" : "Pending")
                        .put("OrderId", form.optString("id")));
            }
            if (result.length() == 0) {
                return Backend.fail("No order forms found.");
            }
            return Backend.ok("Order forms.").put("result", result);
        });
        backend.api("get_payment_info.php", call -> {
            boolean received = call.get("payment_type").equals("1");
            String name = call.get("user_name").replace("_", " ").toLowerCase(Locale.ROOT);
            JSONArray result = new JSONArray();
            double sum = 0;
            for (JSONObject order : Store.newestFirst(store.rows("orders", o -> o.optInt("status") != 5
                    && o.optInt("status") != 7 && o.optInt("status") != 12))) {
                double paid = order.optDouble("received_amount", 0);
                double due = order.optDouble("total", 0) - paid;
                JSONObject customer = store.find("customers", order.optString("customer_id"));
                if (customer == null || (received ? paid <= 0 : due <= 0.001)
                        || (call.has("mobile_no") && !customer.optString("mobile").equals(call.get("mobile_no")))
                        || (call.has("order_id") && !order.optString("id").equals(call.get("order_id")))
                        || (!name.isEmpty() && !customer.optString("name").toLowerCase(Locale.ROOT).contains(name))) {
                    continue;
                }
                int products = 0;
                JSONArray items = order.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    products += items.getJSONObject(i).optInt("qty");
                }
                sum += received ? paid : due;
                result.put(new JSONObject().put("order_id", order.optString("id"))
                        .put("user_name", customer.optString("name")).put("user_mobile", customer.optString("mobile"))
                        .put("recieved_amount", text(paid)).put("recievable_amount", text(due))
                        .put("product_img_url", itemImage(backend, store, order))
                        .put("total_products", String.valueOf(products)).put("OrderId", order.optString("id")));
            }
            JSONObject answer = result.length() == 0 ? Backend.fail("No payments found.") : Backend.ok("Payments.").put("result", result);
            return answer.put(received ? "total_received_amt" : "total_receivable_amt", text(sum));
        });
        backend.api("payment_received.php", call -> {
            JSONObject order = store.find("orders", call.get("order_id"));
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            if (order.optDouble("total", 0) - order.optDouble("received_amount", 0) <= 0.001) {
                return Backend.fail("Payment already received.");
            }
            order.put("received_amount", order.get("total"));
            return Backend.ok("Payment received successfully.");
        });
    }

    /** First and last name of a customer's full name. */
    private static String[] names(String name) {
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? new String[]{trimmed, ""} : new String[]{trimmed.substring(0, space), trimmed.substring(space + 1).trim()};
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(double value) {
        return String.valueOf(Store.amount(value));
    }

    static double price(JSONObject product) {
        double sale = product.optDouble("sale_price", 0);
        return sale > 0 ? sale : product.optDouble("regular_price", 0);
    }

    private static String image(Backend backend, JSONObject product) {
        String path = product.optString("image");
        return backend.url() + (path.isEmpty() ? "images/product.png" : path);
    }

    /** The image of an order's first product. */
    private static String itemImage(Backend backend, Store store, JSONObject order) throws JSONException {
        JSONArray items = order.optJSONArray("items");
        JSONObject product = items == null || items.length() == 0 ? null
                : store.find("products", items.getJSONObject(0).optString("product_id"));
        return product == null ? backend.url() + "images/product.png" : image(backend, product);
    }

    /** The attributes of a product with variations, with the terms its variations use (or all terms). */
    private static JSONArray attributes(Store store, JSONObject product) throws JSONException {
        JSONArray attrs = new JSONArray();
        if (!product.optString("type").equals("2")) {
            return attrs;
        }
        JSONArray variations = product.optJSONArray("variations");
        for (JSONObject attribute : store.rows("attributes", a -> true)) {
            String key = attribute.optString("id").equals("1") ? "color_term_id" : "size_term_id";
            JSONArray terms = new JSONArray();
            for (JSONObject term : store.rows("terms", t -> t.optString("attribute_id").equals(attribute.optString("id")))) {
                boolean used = variations == null;
                for (int i = 0; variations != null && i < variations.length(); i++) {
                    used |= variations.getJSONObject(i).optString(key).equals(term.optString("id"));
                }
                if (used) {
                    terms.put(new JSONObject().put("term_id", term.optString("id")).put("term_name", term.optString("name")));
                }
            }
            if (terms.length() > 0) {
                attrs.put(new JSONObject().put("attribute_id", attribute.optString("id"))
                        .put("attribute_name", attribute.optString("name")).put("attribute_terms", terms));
            }
        }
        return attrs;
    }

    /** The variation of a product the "attrId_termId,..." pairs pick, or null. */
    private static JSONObject variation(JSONObject product, String pairs) throws JSONException {
        JSONArray variations = product.optJSONArray("variations");
        if (variations == null || pairs.isEmpty()) {
            return null;
        }
        String colour = "", size = "";
        for (String pair : pairs.split(",")) {
            String[] parts = pair.split("_");
            if (parts.length == 2 && parts[0].equals("1")) {
                colour = parts[1];
            } else if (parts.length == 2 && parts[0].equals("2")) {
                size = parts[1];
            }
        }
        for (int i = 0; i < variations.length(); i++) {
            JSONObject v = variations.getJSONObject(i);
            if (v.optString("color_term_id").equals(colour) && v.optString("size_term_id").equals(size)) {
                return v;
            }
        }
        return null;
    }

    /** The stock of a product, or of its variation when the pairs pick one (none: 0). */
    private static int stock(JSONObject product, String pairs) throws JSONException {
        if (product.optJSONArray("variations") != null && !pairs.isEmpty()) {
            JSONObject v = variation(product, pairs);
            return v == null ? 0 : v.optInt("stock");
        }
        return product.optInt("stock");
    }

    /** The line items of product_info ("pid=pairs__pid=pairs"): each entry one piece, same entries add up. */
    private static Map<String, Integer> lines(String info) {
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (String entry : info.split("__")) {
            if (!entry.trim().isEmpty()) {
                String key = entry.contains("=") ? entry.trim() : entry.trim() + "=";
                lines.merge(key, 1, Integer::sum);
            }
        }
        return lines;
    }

    /** The name of the first product short of stock for these lines, or null when all are in stock. */
    private static String shortOf(Store store, Map<String, Integer> lines) throws JSONException {
        Map<String, Integer> perProduct = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            String[] parts = line.getKey().split("=", 2);
            JSONObject product = store.find("products", parts[0]);
            if (product == null) {
                return "Product " + parts[0];
            }
            perProduct.merge(parts[0], line.getValue(), Integer::sum);
            if (stock(product, parts[1]) < line.getValue() || product.optInt("stock") < perProduct.get(parts[0])) {
                return product.optString("name");
            }
        }
        return null;
    }

    /** The customer with the mobile number sent, or a new one. */
    private static JSONObject customer(Store store, Backend.Call call, String name) throws JSONException {
        List<JSONObject> found = store.rows("customers", c -> c.optString("mobile").equals(call.get("mobile_no")));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        return store.insert("customers", new JSONObject().put("name", name.trim()).put("mobile", call.get("mobile_no"))
                .put("email", "").put("gender", "").put("city", "").put("state", "").put("country", "")
                .put("address_1", "").put("address_2", "").put("postcode", "").put("points", 0).put("token", ""));
    }

    /** Stores a new order of these lines (stock taken from the products) and returns it. */
    private static JSONObject order(Store store, Map<String, Integer> lines, JSONObject customer, String type) throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            String[] parts = line.getKey().split("=", 2);
            JSONObject product = store.find("products", parts[0]);
            JSONArray attributes = new JSONArray();
            for (String pair : parts[1].isEmpty() ? new String[0] : parts[1].split(",")) {
                String[] ids = pair.split("_");
                JSONObject attribute = store.find("attributes", ids[0]);
                JSONObject term = ids.length > 1 ? store.find("terms", ids[1]) : null;
                if (attribute != null && term != null) {
                    attributes.put(new JSONObject().put("attribute_name", attribute.optString("name"))
                            .put("attribute_term", term.optString("name")));
                }
            }
            JSONObject v = variation(product, parts[1]);
            if (v != null) {
                v.put("stock", v.optInt("stock") - line.getValue());
            }
            product.put("stock", product.optInt("stock") - line.getValue());
            items.put(new JSONObject().put("product_id", product.getInt("id")).put("name", product.optString("name"))
                    .put("price", Store.amount(price(product))).put("qty", line.getValue()).put("attributes", attributes));
        }
        return store.insert("orders", new JSONObject().put("customer_id", customer.getInt("id")).put("order_type", type)
                .put("status", 1).put("date", Store.date(System.currentTimeMillis())).put("items", items)
                .put("discount", 0).put("note", ""));
    }
}
