// Part of the stand-in backend (see Backend): the endpoints of the app's marketing screens.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tables of marketing.json:
 * <ul>
 * <li>coupons: id, title, code, discount_type ("1" fixed, "2" percentage), discount, usage_limit, status ("1" active,
 * "2" inactive), deleted (boolean), start_date, expiry_date ("d-M-yyyy"; a starting row may give "days_ago" and
 * "valid_days" instead)</li>
 * <li>deals: id, start_date, end_date ("d-M-yyyy"; or "days_ago" and "days"), notes, products (product ids),
 * entry_date, updated_date, entry_by</li>
 * <li>carts and wishlists (the site's customers'): id, customer_id, product_id, colour and size (carts only), date</li>
 * <li>cashback (one row): id, min_order_amount, cashback_amount, cashback_type ("1" fixed, "2" percentage);
 * refer (one row): id, refer_amount</li>
 * </ul>
 */
final class Marketing {

    private static final String DAY = "d-M-yyyy";

    private Marketing() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        try {
            for (JSONObject coupon : store.rows("coupons", row -> !row.has("start_date"))) {
                Date start = parseTime(coupon.getString("date"));
                coupon.put("start_date", day(start)).put("expiry_date", day(plusDays(start, coupon.optInt("valid_days"))));
            }
            for (JSONObject deal : store.rows("deals", row -> !row.has("start_date"))) {
                Date start = parseTime(deal.getString("date"));
                deal.put("start_date", day(start)).put("end_date", day(plusDays(start, deal.optInt("days"))))
                        .put("entry_date", deal.getString("date")).put("updated_date", "")
                        .put("entry_by", store.settings.getJSONObject("admin").getString("display_name"));
            }
        } catch (JSONException | ParseException e) {
            throw new IllegalStateException("Bad marketing data", e);
        }

        backend.api("get_coupons.php", call -> {
            String type = call.get("coupon_type");
            List<JSONObject> coupons = store.rows("coupons", row -> state(row).equals(type));
            coupons.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("id")).reversed());
            JSONArray result = new JSONArray();
            for (JSONObject coupon : coupons) {
                boolean fixed = coupon.getString("discount_type").equals("1");
                String save = fixed ? "Rs. " + coupon.getString("discount") : coupon.getString("discount") + "%";
                result.put(new JSONObject()
                        .put("voucher_id", coupon.getString("id"))
                        .put("voucher_code", coupon.getString("code"))
                        .put("voucher_type", coupon.getString("discount_type"))
                        .put("discount", coupon.getString("discount"))
                        .put("start_date", coupon.getString("start_date"))
                        .put("end_date", coupon.getString("expiry_date"))
                        .put("expiry_date", coupon.getString("expiry_date"))
                        .put("status", coupon.optBoolean("deleted") ? "Deleted"
                                : coupon.getString("status").equals("1") ? "Active" : "Inactive")
                        .put("usage_limit", coupon.getString("usage_limit"))
                        .put("coupon_content", coupon.optString("title") + ": use code " + coupon.getString("code")
                                + " and save " + save + " on your order at " + backend.url() + " . Valid from "
                                + coupon.getString("start_date") + " till " + coupon.getString("expiry_date") + "."));
            }
            if (result.length() == 0) {
                return Backend.fail("No coupons found.");
            }
            return Backend.ok("Coupons.").put("result", result);
        });
        backend.api("update_coupon_status.php", call -> {
            JSONObject coupon = store.find("coupons", call.get("coupon_id"));
            if (coupon == null || coupon.optBoolean("deleted")) {
                return Backend.fail("Coupon not found.");
            }
            switch (call.get("coupon_status")) {
                case "1":
                case "2":
                    coupon.put("status", call.get("coupon_status"));
                    return Backend.ok(call.get("coupon_status").equals("1") ? "Coupon activated." : "Coupon deactivated.");
                case "3":
                    coupon.put("deleted", true);
                    return Backend.ok("Coupon deleted.");
                default:
                    return Backend.fail("Invalid coupon status.");
            }
        });
        backend.api("add_coupon.php", call -> {
            for (String key : new String[]{"voucher_title", "voucher_code", "discount_type", "discount", "usage_limit",
                    "status", "start_date", "expiry_date"}) {
                if (!call.has(key)) {
                    return Backend.fail("Please fill in all the coupon details.");
                }
            }
            double discount;
            try {
                discount = Double.parseDouble(call.get("discount"));
                Integer.parseInt(call.get("usage_limit"));
                parseDay(call.get("start_date"));
                parseDay(call.get("expiry_date"));
            } catch (NumberFormatException | ParseException e) {
                return Backend.fail("Please enter valid coupon details.");
            }
            if (!call.get("discount_type").matches("[12]") || !call.get("status").matches("[12]")
                    || discount <= 0 || (call.get("discount_type").equals("2") && discount > 100)) {
                return Backend.fail("Please enter valid coupon details.");
            }
            String code = call.get("voucher_code");
            if (!store.rows("coupons", row -> !row.optBoolean("deleted") && row.optString("code").equalsIgnoreCase(code)).isEmpty()) {
                return Backend.fail("Coupon code " + code + " already exists.");
            }
            store.insert("coupons", new JSONObject().put("title", call.get("voucher_title")).put("code", code)
                    .put("discount_type", call.get("discount_type")).put("discount", call.get("discount"))
                    .put("usage_limit", call.get("usage_limit")).put("status", call.get("status")).put("deleted", false)
                    .put("start_date", call.get("start_date")).put("expiry_date", call.get("expiry_date")));
            return Backend.ok("Coupon created successfully.");
        });

        backend.api("get_deals.php", call -> {
            List<JSONObject> deals = store.rows("deals", row -> true);
            deals.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("id")).reversed());
            JSONArray result = new JSONArray();
            for (JSONObject deal : Store.page(deals, call.offset())) {
                List<JSONObject> products = products(store, deal);
                result.put(new JSONObject()
                        .put("deal_id", deal.getString("id"))
                        .put("start_date", deal.getString("start_date"))
                        .put("end_date", deal.getString("end_date"))
                        .put("notes", deal.optString("notes"))
                        .put("entry_date", deal.getString("entry_date"))
                        .put("updated_date", deal.optString("updated_date"))
                        .put("entry_by", deal.getString("entry_by"))
                        .put("product_image", products.isEmpty() ? backend.url() + "images/deal.png"
                                : backend.url() + products.get(0).getString("image")));
            }
            if (result.length() == 0) {
                return Backend.fail("No deals found.");
            }
            return Backend.ok("Deals.").put("result", result);
        });
        backend.api("deals_product.php", call -> {
            JSONArray result = productRows(backend, store.rows("products", row -> row.optString("status").equals("1")));
            if (result.length() == 0) {
                return Backend.fail("No products found.");
            }
            return Backend.ok("Products.").put("result", result);
        });
        backend.api("getproduct_by_id.php", call -> {
            JSONObject deal = store.find("deals", call.get("deal_id"));
            if (deal == null) {
                return Backend.fail("Deal not found.");
            }
            JSONArray result = productRows(backend, products(store, deal));
            if (result.length() == 0) {
                return Backend.fail("No products in this deal.");
            }
            return Backend.ok("Deal products.").put("result", result);
        });
        backend.api("add_deals_of_the_day.php", call -> {
            Date start;
            Date end;
            try {
                start = parseDay(call.get("start_date"));
                end = parseDay(call.get("end_date"));
            } catch (ParseException e) {
                return Backend.fail("Please select the start and end dates.");
            }
            if (end.before(start)) {
                return Backend.fail("End Date Must Be Greater Than Start Date.");
            }
            List<String> picked = new ArrayList<>();
            for (String id : call.get("product_id").split(",")) {
                if (!id.trim().isEmpty()) {
                    if (store.find("products", id.trim()) == null) {
                        return Backend.fail("Product not found.");
                    }
                    picked.add(id.trim());
                }
            }
            String now = Store.date(System.currentTimeMillis());
            JSONObject deal;
            if (call.has("deal_id")) {
                deal = store.find("deals", call.get("deal_id"));
                if (deal == null) {
                    return Backend.fail("Deal not found.");
                }
                deal.put("updated_date", now);
            } else {
                if (picked.isEmpty()) {
                    return Backend.fail("Please Select at Least One Product");
                }
                deal = store.insert("deals", new JSONObject().put("products", new JSONArray()).put("entry_date", now)
                        .put("updated_date", "").put("entry_by", store.settings.getJSONObject("admin").getString("display_name")));
            }
            deal.put("start_date", call.get("start_date")).put("end_date", call.get("end_date")).put("notes", call.get("notes"));
            JSONArray products = deal.getJSONArray("products");
            for (String id : picked) {
                boolean in = false;
                for (int i = 0; i < products.length(); i++) {
                    in |= products.optString(i).equals(id);
                }
                if (!in) {
                    products.put(Integer.parseInt(id));
                }
            }
            return Backend.ok(call.has("deal_id") ? "Deal updated successfully." : "Deal added successfully.");
        });
        backend.api("update_product_price.php", call -> {
            String[] ids = call.get("product_id").split(",");
            String[] prices = call.get("price").split(",");
            if (!call.has("product_id") || ids.length != prices.length) {
                return Backend.fail("Please select products and their prices.");
            }
            List<JSONObject> products = new ArrayList<>();
            List<Double> values = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                JSONObject product = store.find("products", ids[i].trim());
                if (product == null) {
                    return Backend.fail("Product not found.");
                }
                try {
                    values.add(Double.parseDouble(prices[i].trim()));
                } catch (NumberFormatException e) {
                    return Backend.fail("Please enter a valid price for " + product.getString("name") + ".");
                }
                products.add(product);
            }
            for (int i = 0; i < products.size(); i++) {
                double value = values.get(i);
                products.get(i).put("sale_price", value == Math.rint(value) ? (Object) (long) value : (Object) value);
            }
            return Backend.ok("Price updated successfully.");
        });

        backend.api("cashback_settings.php", call -> {
            List<JSONObject> rows = store.rows("cashback", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("Cashback is not set yet.");
            }
            JSONObject row = rows.get(0);
            return Backend.ok("Cashback settings.").put("result", new JSONObject()
                    .put("cashback_id", row.getString("id"))
                    .put("min_order_amount", row.getString("min_order_amount"))
                    .put("cashback_amount", row.getString("cashback_amount"))
                    .put("cashback_type", row.getString("cashback_type")));
        });
        backend.api("add_edit_cashback_settings.php", call -> {
            double amount;
            try {
                Double.parseDouble(call.get("min_order_amount"));
                amount = Double.parseDouble(call.get("cashback_amount"));
            } catch (NumberFormatException e) {
                return Backend.fail("Please enter valid amounts.");
            }
            if (!call.get("cashback_type").matches("[12]") || (call.get("cashback_type").equals("2") && amount > 100)) {
                return Backend.fail("Please enter a valid cashback.");
            }
            JSONObject row = setting(store, "cashback", call.get("cashback_id"));
            if (row == null) {
                return Backend.fail("Cashback setting not found.");
            }
            row.put("min_order_amount", call.get("min_order_amount")).put("cashback_amount", call.get("cashback_amount"))
                    .put("cashback_type", call.get("cashback_type"));
            return Backend.ok("Cashback settings saved successfully.");
        });
        backend.api("refer_settings.php", call -> {
            List<JSONObject> rows = store.rows("refer", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("Refer amount is not set yet.");
            }
            return Backend.ok("Refer settings.").put("result", new JSONObject()
                    .put("refer_id", rows.get(0).getString("id"))
                    .put("refer_amount", rows.get(0).getString("refer_amount")));
        });
        backend.api("add_edit_refer_settings.php", call -> {
            try {
                Double.parseDouble(call.get("refer_amount"));
            } catch (NumberFormatException e) {
                return Backend.fail("Please enter a valid refer amount.");
            }
            JSONObject row = setting(store, "refer", call.get("refer_id"));
            if (row == null) {
                return Backend.fail("Refer setting not found.");
            }
            row.put("refer_amount", call.get("refer_amount"));
            return Backend.ok("Refer settings saved successfully.");
        });

        backend.api("wishlist_data.php", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject item : Store.page(Store.newestFirst(store.rows("wishlists", row -> true)), call.offset())) {
                result.put(customerProduct(backend, store, item));
            }
            if (result.length() == 0) {
                return Backend.fail("No wishlist data found.");
            }
            return Backend.ok("Wishlist data.").put("result", result);
        });
        backend.api("cart_data.php", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject item : Store.page(Store.newestFirst(store.rows("carts", row -> true)), call.offset())) {
                result.put(customerProduct(backend, store, item)
                        .put("product_colour", item.optString("colour"))
                        .put("product_size", item.optString("size")));
            }
            if (result.length() == 0) {
                return Backend.fail("No cart data found.");
            }
            return Backend.ok("Cart data.").put("result", result);
        });
    }

    /** The tab a coupon is listed under: "1" active, "2" inactive, "3" deleted. */
    private static String state(JSONObject coupon) {
        return coupon.optBoolean("deleted") ? "3" : coupon.optString("status");
    }

    /** The one row of a settings table: the one named by id, or the existing one, or a new one. */
    private static JSONObject setting(Store store, String table, String id) throws JSONException {
        if (!id.isEmpty()) {
            return store.find(table, id);
        }
        List<JSONObject> rows = store.rows(table, row -> true);
        return rows.isEmpty() ? store.insert(table, new JSONObject()) : rows.get(0);
    }

    private static List<JSONObject> products(Store store, JSONObject deal) {
        List<JSONObject> products = new ArrayList<>();
        JSONArray ids = deal.optJSONArray("products");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject product = store.find("products", ids.optString(i));
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    private static JSONArray productRows(Backend backend, List<JSONObject> products) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject product : products) {
            result.put(new JSONObject()
                    .put("product_id", product.getString("id"))
                    .put("product_name", product.getString("name"))
                    .put("product_image", backend.url() + product.getString("image"))
                    .put("stock", product.optInt("stock"))
                    .put("sale_price", product.optString("sale_price"))
                    .put("regular_price", product.optString("regular_price"))
                    .put("product_description", product.optString("description"))
                    .put("product_link", backend.url() + product.optString("link")));
        }
        return result;
    }

    /** A wishlist or cart row as the app reads it: the customer and the product. */
    private static JSONObject customerProduct(Backend backend, Store store, JSONObject item) throws JSONException {
        JSONObject customer = store.find("customers", item.optString("customer_id"));
        JSONObject product = store.find("products", item.optString("product_id"));
        return new JSONObject()
                .put("customer_name", customer == null ? "" : customer.optString("name"))
                .put("email", customer == null ? "" : customer.optString("email"))
                .put("phone_no", customer == null ? "" : customer.optString("mobile"))
                .put("product_name", product == null ? "" : product.getString("name"))
                .put("product_image", backend.url() + (product == null ? "images/product.png" : product.getString("image")))
                .put("product_code", item.optString("product_id"));
    }

    private static String day(Date date) {
        return new SimpleDateFormat(DAY, Locale.US).format(date);
    }

    private static Date parseDay(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }

    private static Date parseTime(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }

    private static Date plusDays(Date date, int days) {
        return new Date(date.getTime() + days * 86400000L);
    }
}
