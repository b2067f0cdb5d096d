// Part of the stand-in backend (see Backend): the endpoints of the app's customers screens.
// The shop's own contacts ("contacts": id, name, mobile, email) and contact lists ("contact_lists": id, name,
// contacts [contact ids], buyers [customer ids]) start from data/customers.json; buyers are the site's customers
// who ordered (the shared customers and orders tables); the market screen reads the shared products and categories.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

final class Customers {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int LATEST = 4;

    private Customers() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.api("get_contacts.php", call -> {
            List<JSONObject> page = Store.page(store.rows("contacts", c -> true), call.offset());
            if (page.isEmpty()) {
                return Backend.fail(call.offset() == 0 ? "No contacts yet." : "No more contacts.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject contact : page) {
                result.put(contact(contact));
            }
            return Backend.ok("Contacts.").put("result", result);
        });
        backend.api("get_buyers.php", call -> {
            List<JSONObject> page = Store.page(store.rows("customers", c -> !orders(store, c).isEmpty()), call.offset());
            if (page.isEmpty()) {
                return Backend.fail(call.offset() == 0 ? "No buyers yet." : "No more buyers.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject customer : page) {
                List<JSONObject> orders = orders(store, customer);
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject order : orders) {
                    total = total.add(new BigDecimal(order.optString("total", "0")));
                }
                result.put(new JSONObject()
                        .put("buyer_id", customer.optString("id"))
                        .put("buyer_name", customer.optString("name"))
                        .put("buyer_symbol", symbol(customer.optString("name")))
                        .put("total_order", String.valueOf(orders.size()))
                        .put("order_total", total.stripTrailingZeros().toPlainString())
                        .put("contact_no", customer.optString("mobile")));
            }
            return Backend.ok("Buyers.").put("result", result);
        });
        backend.api("get_contact_list.php", call -> {
            List<JSONObject> page = Store.page(store.rows("contact_lists", l -> true), call.offset());
            if (page.isEmpty()) {
                return Backend.fail(call.offset() == 0 ? "No lists yet." : "No more lists.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject list : page) {
                result.put(new JSONObject()
                        .put("list_id", list.optString("id"))
                        .put("list_name", list.optString("name"))
                        .put("list_symbol", symbol(list.optString("name")))
                        .put("total_contact", String.valueOf(members(store, list).length())));
            }
            return Backend.ok("Lists.").put("result", result);
        });
        backend.api("get_list_contacts.php", call -> {
            JSONObject list = store.find("contact_lists", call.get("list_id"));
            if (list == null) {
                return Backend.fail("List not found.");
            }
            JSONArray result = members(store, list);
            if (result.length() == 0) {
                return Backend.fail("This list has no contacts.");
            }
            return Backend.ok("List contacts.").put("total_contact", String.valueOf(result.length())).put("result", result);
        });
        backend.api("remove_contact.php", call -> {
            if (!store.delete("contacts", call.get("contact_id"))) {
                return Backend.fail("Contact not found.");
            }
            for (JSONObject list : store.rows("contact_lists", l -> true)) {
                list.put("contacts", without(list.optJSONArray("contacts"), call.get("contact_id")));
            }
            return Backend.ok("Contact removed successfully.");
        });
        backend.api("remove_list.php", call -> store.delete("contact_lists", call.get("list_id"))
                ? Backend.ok("List removed successfully.") : Backend.fail("List not found."));
        backend.api("create_contact.php", call -> {
            String name = call.get("contact_name");
            String mobile = call.get("contact_no");
            if (name.isEmpty() || !mobile.matches("\\d{10}")) {
                return Backend.fail("Please enter a name and a 10 digit mobile number.");
            }
            if (!call.get("email_id").isEmpty() && !EMAIL.matcher(call.get("email_id")).matches()) {
                return Backend.fail("Please enter a valid email id.");
            }
            if (!store.rows("contacts", c -> c.optString("mobile").equals(mobile)).isEmpty()) {
                return Backend.fail("A contact with this number already exists.");
            }
            store.insert("contacts", new JSONObject().put("name", name).put("mobile", mobile).put("email", call.get("email_id")));
            return Backend.ok("Contact created successfully.");
        });
        backend.api("edit_contact.php", call -> {
            JSONObject contact = store.find("contacts", call.get("contact_id"));
            if (contact == null) {
                return Backend.fail("Contact not found.");
            }
            if (call.get("contact_name").isEmpty() || call.get("contact_no").isEmpty()) {
                return Backend.fail("Please enter contact name and number.");
            }
            contact.put("name", call.get("contact_name")).put("mobile", call.get("contact_no"));
            return Backend.ok("Contact updated successfully.");
        });
        backend.api("create_list.php", call -> {
            if (call.get("list_name").isEmpty()) {
                return Backend.fail("Please enter list name.");
            }
            JSONArray contacts = new JSONArray();
            for (int i = 0; i < count(call, "contact_count"); i++) {
                JSONObject contact = store.find("contacts", call.get("contact_" + i));
                if (contact != null) {
                    contacts.put(contact.getInt("id"));
                }
            }
            JSONArray buyers = new JSONArray();
            for (int i = 0; i < count(call, "buyer_count"); i++) {
                JSONObject customer = store.find("customers", call.get("buyer_" + i));
                if (customer != null) {
                    buyers.put(customer.getInt("id"));
                }
            }
            if (contacts.length() + buyers.length() == 0) {
                return Backend.fail("Select at least one contact to create list.");
            }
            store.insert("contact_lists", new JSONObject().put("name", call.get("list_name"))
                    .put("contacts", contacts).put("buyers", buyers));
            return Backend.ok("List created successfully.");
        });
        backend.api("import_phone_book.php", call -> {
            int added = 0;
            for (int i = 0; i < count(call, "contact_size"); i++) {
                String digits = call.get("contact_no_" + i).replaceAll("\\D", "");
                // A device number may carry the country code (+91...): the shop keeps the last 10 digits.
                String mobile = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
                if (mobile.isEmpty() || !store.rows("contacts", c -> c.optString("mobile").equals(mobile)).isEmpty()) {
                    continue;
                }
                String name = call.get("contact_name_" + i);
                store.insert("contacts", new JSONObject().put("name", name.isEmpty() ? mobile : name)
                        .put("mobile", mobile).put("email", ""));
                added++;
            }
            return added == 0 ? Backend.fail("These numbers are already in your contacts.")
                    : Backend.ok(added + " contact(s) imported successfully.");
        });
        backend.api("market_your_products.php", call -> {
            List<JSONObject> published = store.rows("products", p -> "1".equals(p.optString("status")));
            List<JSONObject> latest = new ArrayList<>(published);
            latest.sort(Comparator.comparing((JSONObject p) -> p.optString("date")).reversed());
            JSONArray products = new JSONArray();
            for (JSONObject product : published) {
                products.put(product(backend, product));
            }
            JSONArray newest = new JSONArray();
            for (JSONObject product : latest.subList(0, Math.min(LATEST, latest.size()))) {
                newest.put(product(backend, product));
            }
            JSONArray categories = new JSONArray();
            for (JSONObject category : store.rows("categories", c -> true)) {
                categories.put(new JSONObject()
                        .put("category_name", category.optString("name"))
                        .put("category_image", url(backend, category.optString("image"), "images/category.png"))
                        .put("category_link", backend.url() + "product-category/"
                                + category.optString("name").toLowerCase().trim().replaceAll("[^a-z0-9]+", "-")));
            }
            if (products.length() == 0 && categories.length() == 0) {
                return Backend.fail("Add products to your store to market them.");
            }
            return Backend.ok("Products to market.").put("latest_products", newest).put("categories", categories)
                    .put("products", products);
        });
    }

    /** The orders a customer placed (deleted ones aside). */
    private static List<JSONObject> orders(Store store, JSONObject customer) {
        return store.rows("orders", o -> o.optString("customer_id").equals(customer.optString("id")) && o.optInt("status") != 12);
    }

    /** A list's members in the contact shape: its contacts, then its buyers. */
    private static JSONArray members(Store store, JSONObject list) throws JSONException {
        JSONArray members = new JSONArray();
        JSONArray contacts = list.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject contact = store.find("contacts", contacts.optString(i));
            if (contact != null) {
                members.put(contact(contact));
            }
        }
        JSONArray buyers = list.optJSONArray("buyers");
        for (int i = 0; buyers != null && i < buyers.length(); i++) {
            JSONObject customer = store.find("customers", buyers.optString(i));
            if (customer != null) {
                members.put(new JSONObject().put("contact_id", customer.optString("id"))
                        .put("contact_name", customer.optString("name")).put("contact_no", customer.optString("mobile"))
                        .put("contact_symbol", symbol(customer.optString("name"))));
            }
        }
        return members;
    }

    private static JSONObject contact(JSONObject contact) throws JSONException {
        return new JSONObject().put("contact_id", contact.optString("id")).put("contact_name", contact.optString("name"))
                .put("contact_no", contact.optString("mobile")).put("contact_symbol", symbol(contact.optString("name")));
    }

    private static JSONObject product(Backend backend, JSONObject product) throws JSONException {
        double sale = product.optDouble("sale_price", 0);
        Object price = sale > 0 ? product.opt("sale_price") : product.opt("regular_price");
        return new JSONObject()
                .put("product_name", product.optString("name"))
                .put("product_image", url(backend, product.optString("image"), "images/product.png"))
                .put("product_price", String.valueOf(price))
                .put("product_link", url(backend, product.optString("link"), "product/" + product.optString("id")));
    }

    /** A full URL of the site for a path kept in a row (or already a URL), the fallback when the row has none. */
    private static String url(Backend backend, String path, String fallback) {
        String kept = path.isEmpty() ? fallback : path;
        return kept.startsWith("http") ? kept : backend.url() + kept.replaceAll("^/+", "");
    }

    /** The letter shown in a row's round badge. */
    private static String symbol(String name) {
        String trimmed = name.trim();
        return trimmed.isEmpty() ? "#" : trimmed.substring(0, 1).toUpperCase();
    }

    private static int count(Backend.Call call, String name) {
        try {
            return Integer.parseInt(call.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONArray without(JSONArray ids, String id) {
        JSONArray kept = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!ids.optString(i).equals(id)) {
                kept.put(ids.opt(i));
            }
        }
        return kept;
    }
}
