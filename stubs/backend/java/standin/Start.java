// Part of the stand-in backend (see Backend): log in by OTP, the dashboard, the app settings and the site's pages.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Start {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The admin pages of the site, each keeping one text of the settings record. */
    private static final String[][] PAGES = {
            {"display_slider.php", "About Us Slider"}, {"company_logo.php", "Company Logo"},
            {"product_review.php", "Product Reviews"}, {"contact_us.php", "Contact Us"},
            {"about_us.php", "About Us"}, {"notifications.php", "Send Notification"},
            {"homepage_slider.php", "Homepage Slider"}};

    /** The fields of the order form the shop hands its customers, as the order_forms table keeps them. */
    private static final String[][] ORDER_FORM = {
            {"customer_name", "Name"}, {"mobile_no", "Mobile"}, {"email_id", "Email"}, {"address", "Address"},
            {"city", "City"}, {"pincode", "Pincode"}, {"state", "State"}, {"product_name", "Product"},
            {"qty", "Quantity"}, {"size", "Size"}, {"colour", "Colour"}, {"remark", "Remark"}};

    private Start() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.api("send_otp.php", call -> {
            if (!call.get("mobile_no").equals(store.settings.getString("admin_mobile"))) {
                return Backend.fail("This mobile number is not registered.");
            }
            String otp = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            store.settings.put("otp", otp);
            sms(store, call.get("mobile_no"), "Your login OTP is " + otp);
            return Backend.ok("OTP sent to your mobile number.");
        });
        backend.api("otp_login.php", call -> {
            String otp = store.settings.optString("otp");
            if (!call.get("mobile_no").equals(store.settings.getString("admin_mobile"))
                    || otp.isEmpty() || !otp.equals(call.get("otp_code"))) {
                return Backend.fail("Invalid OTP.");
            }
            store.settings.remove("otp");
            if (call.has("token")) {
                store.settings.put("admin_token", call.get("token"));
            }
            JSONObject admin = store.settings.getJSONObject("admin");
            return Backend.ok("Login successful.").put("result", new JSONObject()
                    .put("user_id", admin.getString("user_id"))
                    .put("user_name", admin.getString("user_name"))
                    .put("user_email", admin.getString("user_email"))
                    .put("display_name", admin.getString("display_name"))
                    .put("mobile_no", store.settings.getString("admin_mobile")));
        });
        backend.api("dashboard_summary.php", call -> Backend.ok("Dashboard summary.").put("result", new JSONObject()
                .put("total_orders", store.rows("orders", o -> o.optInt("status") != 12).size())
                .put("return_orders", store.rows("orders", o -> !"2".equals(o.optString("order_type"))
                        && (o.optInt("status") == 6 || o.optInt("status") == 7)).size())
                .put("total_visitors", store.settings.optInt("visitors"))
                .put("website_url", backend.url().replaceAll("/$", ""))));
        backend.api("get_contact_us_data.php", call -> Backend.ok("Settings.").put("result", new JSONObject()
                .put("admin_app_code", store.settings.getString("admin_app_code"))
                .put("admin_app_link", store.settings.getString("admin_app_link"))
                .put("point_benefit", store.settings.optString("point_benefit"))
                .put("point_settings", store.settings.optString("point_settings"))));
        backend.api("send_offer_sms.php", call -> {
            if (!call.has("mobile_no") || !call.has("offer_content")) {
                return Backend.fail("Please enter mobile number and message.");
            }
            for (String mobile : call.get("mobile_no").split(",")) {
                if (!mobile.trim().isEmpty()) {
                    sms(store, mobile.trim(), call.get("offer_content"));
                }
            }
            return Backend.ok("Message sent successfully.");
        });
        backend.api("send_offline_order_sms.php", call -> {
            JSONObject order = store.find("orders", call.get("order_id"));
            if (order == null) {
                return Backend.fail("Order not found.");
            }
            JSONObject customer = store.find("customers", order.optString("customer_id"));
            sms(store, customer.getString("mobile"), "Thank you for your order #" + order.getInt("id")
                    + ". Your bill: " + invoiceLink(backend, order));
            return Backend.ok("SMS sent successfully.");
        });
        backend.page("order_invoice.php", call -> {
            JSONObject order = store.find("orders", Store.decode(call.get("id")));
            if (order == null || !order.optString("customer_id").equals(Store.decode(call.get("user_id")))) {
                return "<html><body><h1>Invoice not found</h1></body></html>";
            }
            JSONObject customer = store.find("customers", order.optString("customer_id"));
            List<String> lines = new ArrayList<>(List.of("Invoice #" + order.getInt("id"), order.optString("date"),
                    customer.getString("name") + ", " + customer.getString("mobile"), "", "Product / Qty / Price"));
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                lines.add(item.getString("name") + " / " + item.getInt("qty") + " / " + item.get("price"));
            }
            lines.addAll(List.of("", "Shipping: " + order.opt("shipping_cost"), "Discount: " + order.opt("discount"),
                    "Total: " + order.opt("total"), "Received: " + order.opt("received_amount")));
            return pdf(lines);
        });
        backend.page("", call -> {
            store.settings.put("visitors", store.settings.optInt("visitors") + 1);
            StringBuilder page = new StringBuilder("<html><head><title>Our products</title></head><body><h1>Our products</h1><ul>");
            for (JSONObject product : store.rows("products", p -> p.optString("status").equals("1"))) {
                page.append("<li><a href=\"").append(backend.url()).append(product.optString("link")).append("\">").append(html(product.optString("name")))
                        .append("</a> ").append(Store.amount(OrderGen.price(product))).append("</li>");
            }
            return page.append("</ul><p><a href=\"").append(backend.url()).append("order_form.php\">Order form</a> <a href=\"")
                    .append(backend.url()).append("privacy_policy.html\">Privacy policy</a></p></body></html>").toString();
        });
        backend.page("product/*", call -> {
            List<JSONObject> found = store.rows("products", p -> p.optString("link").equals(call.path));
            if (found.isEmpty()) {
                return null;
            }
            JSONObject product = found.get(0);
            String name = html(product.optString("name"));
            return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><img src=\"" + backend.url() + product.optString("image")
                    + "\" alt=\"" + name + "\"><p>Price: " + Store.amount(OrderGen.price(product)) + "</p></body></html>";
        });
        backend.page("privacy_policy.html", call -> "<html><head><title>Privacy policy</title></head><body><h1>Privacy policy</h1>"
                + "<p>We keep your name, contact details and orders only to deliver your orders and tell you of our offers."
                + " We share them with no one else.</p></body></html>");
        backend.page("order_form.php", call -> {
            String message = "";
            if (call.has("customer_name") || call.has("mobile_no")) {
                if (!call.has("customer_name") || !call.get("mobile_no").matches("[0-9]{10}")) {
                    message = "Please enter your name and a 10-digit mobile number.";
                } else {
                    JSONObject form = new JSONObject().put("country", "India").put("status", "0")
                            .put("date", Store.date(System.currentTimeMillis()));
                    for (String[] field : ORDER_FORM) {
                        form.put(field[0], call.get(field[0]));
                    }
                    store.insert("order_forms", form);
                    return "<html><head><title>Order form</title></head><body><h1>Thank you</h1>"
                            + "<p>We have your order form and will call you to confirm it.</p></body></html>";
                }
            }
            StringBuilder page = new StringBuilder("<html><head><title>Order form</title></head><body><h1>Order form</h1><p>")
                    .append(message).append("</p><form method=\"post\">");
            for (String[] field : ORDER_FORM) {
                page.append("<p><label>").append(field[1]).append(" ");
                if (field[0].equals("state") || field[0].equals("product_name")) {
                    page.append("<select name=\"").append(field[0]).append("\">");
                    for (String choice : field[0].equals("state") ? Orders.STATES
                            : store.rows("products", p -> p.optString("status").equals("1")).stream().map(p -> p.optString("name")).toList()) {
                        page.append("<option>").append(html(choice)).append("</option>");
                    }
                    page.append("</select>");
                } else {
                    page.append("<input name=\"").append(field[0]).append("\" value=\"").append(html(call.get(field[0]))).append("\">");
                }
                page.append("</label></p>");
            }
            return page.append("<button type=\"submit\">Send</button></form></body></html>").toString();
        });
        for (String[] setting : new String[][]{{"sms_settings", "sms_content"}, {"shipping_charge_settings", "shipping_charge"}}) {
            backend.api(setting[0] + ".php", call -> store.settings.has(setting[1])
                    ? Backend.ok("Settings.").put("result", new JSONObject()
                    .put(setting[1], store.settings.getString(setting[1])).put("setting_id", "1"))
                    : Backend.fail("No settings yet."));
            backend.api("add_edit_" + setting[0] + ".php", call -> {
                if (!call.has(setting[1])) {
                    return Backend.fail("Please enter a value.");
                }
                store.settings.put(setting[1], call.get(setting[1]));
                return Backend.ok("Settings saved successfully.");
            });
        }
        for (String[] page : PAGES) {
            backend.page("admin/" + page[0], call -> {
                String key = "page_" + page[0].replace(".php", "");
                if (call.has("content")) {
                    store.settings.put(key, call.get("content"));
                }
                return "<html><head><title>" + page[1] + "</title></head><body><h1>" + page[1] + "</h1>"
                        + "<form method=\"post\"><textarea name=\"content\">" + html(store.settings.optString(key))
                        + "</textarea><button type=\"submit\">Save</button></form></body></html>";
            });
        }
    }

    /** Sends an SMS: the stand-in keeps it in the "sms" table, the outbox. */
    static void sms(Store store, String mobile, String text) throws JSONException {
        store.insert("sms", new JSONObject().put("mobile", mobile).put("text", text)
                .put("date", Store.date(System.currentTimeMillis())));
    }

    /** The printable invoice of an order, as the site links it. */
    static String invoiceLink(Backend backend, JSONObject order) {
        return backend.url() + "order_invoice.php?id=" + Store.encode(order.optString("id")) + "&user_id="
                + Store.encode(order.optString("customer_id")) + ("2".equals(order.optString("order_type")) ? "&order_type=2" : "");
    }

    /** A one-page PDF (A4) with these lines from the top down. */
    private static Backend.Served pdf(List<String> lines) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(50, 790);
                for (String line : lines) {
                    // The standard font's encoding is safe for plain ASCII only.
                    text.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
                    text.newLine();
                }
                text.endText();
            }
            document.save(out);
            return new Backend.Served(out.toByteArray(), "application/pdf");
        }
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
