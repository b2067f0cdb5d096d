// Part of the stand-in backend (see Backend): the endpoints of the app's products screens.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tables of this area (products.json): categories (id, name, image), attributes (id, name; colour is
 * "1" and size "2"), terms (id, attribute_id, name), gst_settings (id, percentage, status "Active" or
 * "Inactive"). Products carry, besides the shared fields, description, gallery (image paths),
 * attributes [{attribute_id, terms [term ids]}] and variations [{color_term_id, size_term_id, stock}].
 * The category of a product is kept by id, so a renamed category reaches its products.
 */
final class Products {

    private static final AtomicInteger UPLOADS = new AtomicInteger();

    private Products() {
    }

    static void register(Backend backend) {
        Store store = backend.store;

        // Products
        backend.api("get_products.php", call -> {
            List<JSONObject> rows = store.rows("products", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("No products found.");
            }
            JSONArray result = new JSONArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.get(i);
                result.put(new JSONObject()
                        .put("product_id", row.optString("id"))
                        .put("product_name", row.optString("name"))
                        .put("product_image", backend.url() + row.optString("image"))
                        .put("stock", row.optInt("stock"))
                        .put("sale_price", money(row.opt("sale_price")))
                        .put("regular_price", money(row.opt("regular_price")))
                        .put("product_description", row.optString("description"))
                        .put("product_link", backend.url() + row.optString("link"))
                        .put("product_status", row.optString("status")));
            }
            return Backend.ok("Products.").put("result", result);
        });
        backend.api("product_info.php", call -> {
            JSONObject row = store.find("products", call.get("product_id"));
            if (row == null) {
                return Backend.fail("Product not found.");
            }
            JSONObject category = store.find("categories", row.optString("category_id"));
            JSONArray attributes = new JSONArray();
            JSONArray chosen = array(row, "attributes");
            for (int i = 0; i < chosen.length(); i++) {
                JSONObject entry = chosen.getJSONObject(i);
                if (store.find("attributes", entry.optString("attribute_id")) == null) {
                    continue;
                }
                JSONArray terms = new JSONArray();
                JSONArray ids = array(entry, "terms");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject term = store.find("terms", ids.optString(j));
                    if (term != null) {
                        terms.put(new JSONObject().put("term_id", term.optString("id")).put("term_name", term.optString("name")));
                    }
                }
                attributes.put(new JSONObject().put("attribute_id", entry.optString("attribute_id")).put("attribute_terms", terms));
            }
            // The edit screen shows only the gallery: the main image leads it.
            JSONArray gallery = new JSONArray().put(backend.url() + row.optString("image"));
            JSONArray images = array(row, "gallery");
            for (int i = 0; i < images.length(); i++) {
                gallery.put(backend.url() + images.optString(i));
            }
            return Backend.ok("Product info.").put("result", new JSONObject()
                    .put("product_name", row.optString("name"))
                    .put("product_stock", row.optString("stock"))
                    .put("regular_price", money(row.opt("regular_price")))
                    .put("sale_price", money(row.opt("sale_price")))
                    .put("product_description", row.optString("description"))
                    .put("category_name", category == null ? "" : category.optString("name"))
                    .put("product_attributes", attributes)
                    .put("product_gallery", gallery));
        });
        backend.api("add_product.php", call -> {
            JSONObject row;
            if (call.has("product_id")) {
                row = store.find("products", call.get("product_id"));
                if (row == null) {
                    return Backend.fail("Product not found.");
                }
            } else {
                row = new JSONObject();
            }
            JSONObject category = null;
            for (JSONObject c : store.rows("categories", c -> c.optString("name").equalsIgnoreCase(call.get("category_name")))) {
                category = c;
            }
            Number regular = Store.number(call.get("regular_price"));
            Number sale = call.has("sale_price") ? Store.number(call.get("sale_price")) : Integer.valueOf(0);
            Number stock = Store.number(call.get("product_stock"));
            if (!call.has("product_name")) {
                return Backend.fail("Please enter the product name.");
            } else if (category == null) {
                return Backend.fail("Please select a category.");
            } else if (regular == null || sale == null || stock == null) {
                return Backend.fail("Please enter valid prices and stock.");
            } else if (!call.get("product_type").equals("1") && !call.get("product_type").equals("2")) {
                return Backend.fail("Please select the product type.");
            }
            row.put("name", call.get("product_name"))
                    .put("category_id", category.getInt("id"))
                    .put("regular_price", regular)
                    .put("sale_price", sale)
                    .put("stock", stock.intValue())
                    .put("description", call.get("product_desc"))
                    .put("status", call.get("product_type"));
            // attributes: "attrId__termId_termId" entries joined by "___"
            JSONArray attributes = new JSONArray();
            for (String entry : call.get("attributes").split("___")) {
                String[] parts = entry.split("__", 2);
                if (parts.length < 2 || parts[1].isEmpty()) {
                    continue;
                }
                JSONArray terms = new JSONArray();
                for (String term : parts[1].split("_")) {
                    if (!term.isEmpty()) {
                        terms.put(Integer.parseInt(term));
                    }
                }
                attributes.put(new JSONObject().put("attribute_id", Integer.parseInt(parts[0])).put("terms", terms));
            }
            row.put("attributes", attributes);
            // stock_data: "colourTermId_sizeTermId_stock" rows joined by ","
            JSONArray variations = new JSONArray();
            for (String variation : call.get("stock_data").split(",")) {
                String[] parts = variation.split("_", -1);
                if (parts.length == 3) {
                    Number count = Store.number(parts[2]);
                    variations.put(new JSONObject().put("color_term_id", parts[0]).put("size_term_id", parts[1])
                            .put("stock", count == null ? 0 : count.intValue()));
                }
            }
            row.put("variations", variations).put("type", variations.length() > 0 ? "2" : "1");
            if (call.has("product_image")) {
                row.put("image", upload(backend, "product", call.get("product_image")));
            }
            if (call.has("gallery_image_count")) {
                JSONArray gallery = new JSONArray();
                int count = Integer.parseInt(call.get("gallery_image_count"));
                for (int n = 0; n < count; n++) {
                    if (call.has("gallery_image_" + n)) {
                        gallery.put(upload(backend, "gallery", call.get("gallery_image_" + n)));
                    }
                }
                row.put("gallery", gallery);
            } else if (!row.has("gallery")) {
                row.put("gallery", new JSONArray());
            }
            if (call.has("product_id")) {
                return Backend.ok("Product updated successfully.");
            }
            if (!row.has("image")) {
                row.put("image", "images/product-" + slug(row.getString("name")) + ".png");
            }
            row.put("date", Store.date(System.currentTimeMillis()));
            store.insert("products", row);
            String link = "product/" + slug(row.getString("name"));
            if (!store.rows("products", p -> p.optString("link").equals(link)).isEmpty()) {
                row.put("link", link + "-" + row.getInt("id"));
            } else {
                row.put("link", link);
            }
            return Backend.ok("Product added successfully.");
        });
        backend.api("remove_product.php", call -> store.delete("products", call.get("product_id"))
                ? Backend.ok("Product deleted successfully.") : Backend.fail("Product not found."));

        // Categories
        backend.api("product_categories.php", call -> {
            List<JSONObject> rows = store.rows("categories", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("No categories found.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject row : rows) {
                result.put(new JSONObject()
                        .put("category_id", row.optString("id"))
                        .put("category_name", row.optString("name"))
                        .put("category_image", backend.url() + row.optString("image")));
            }
            return Backend.ok("Categories.").put("result", result);
        });
        backend.api("add_edit_category.php", call -> {
            String name = call.get("category_name");
            JSONObject row = call.has("category_id") ? store.find("categories", call.get("category_id")) : new JSONObject();
            if (row == null) {
                return Backend.fail("Category not found.");
            } else if (name.isEmpty()) {
                return Backend.fail("Please enter the category name.");
            } else if (!store.rows("categories", c -> c.optString("name").equalsIgnoreCase(name)
                    && !c.optString("id").equals(call.get("category_id"))).isEmpty()) {
                return Backend.fail("A category with this name already exists.");
            }
            row.put("name", name);
            if (call.has("category_image")) {
                row.put("image", upload(backend, "category", call.get("category_image")));
            }
            if (call.has("category_id")) {
                return Backend.ok("Category updated successfully.");
            }
            if (!row.has("image")) {
                row.put("image", "images/category-" + slug(name) + ".png");
            }
            store.insert("categories", row);
            return Backend.ok("Category added successfully.");
        });

        // Attributes and their terms
        backend.api("get_attributes.php", call -> {
            List<JSONObject> rows = store.rows("attributes", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("No attributes found.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject row : rows) {
                result.put(new JSONObject()
                        .put("attribute_id", row.optString("id"))
                        .put("attribute_name", row.optString("name"))
                        .put("attribute_symbol", symbol(row.optString("name"))));
            }
            return Backend.ok("Attributes.").put("result", result);
        });
        backend.api("add_edit_attribute.php", call -> {
            String name = call.get("attribute_name");
            JSONObject row = call.has("attribute_id") ? store.find("attributes", call.get("attribute_id")) : new JSONObject();
            if (row == null) {
                return Backend.fail("Attribute not found.");
            } else if (name.isEmpty()) {
                return Backend.fail("Please enter the attribute name.");
            } else if (!store.rows("attributes", a -> a.optString("name").equalsIgnoreCase(name)
                    && !a.optString("id").equals(call.get("attribute_id"))).isEmpty()) {
                return Backend.fail("An attribute with this name already exists.");
            }
            row.put("name", name);
            if (call.has("attribute_id")) {
                return Backend.ok("Attribute updated successfully.");
            }
            store.insert("attributes", row);
            return Backend.ok("Attribute added successfully.");
        });
        backend.api("remove_attribute.php", call -> {
            String id = call.get("attribute_id");
            if (!store.delete("attributes", id)) {
                return Backend.fail("Attribute not found.");
            }
            for (JSONObject term : store.rows("terms", t -> t.optString("attribute_id").equals(id))) {
                store.delete("terms", term.optString("id"));
            }
            return Backend.ok("Attribute deleted successfully.");
        });
        backend.api("get_terms.php", call -> {
            List<JSONObject> rows = store.rows("terms", t -> t.optString("attribute_id").equals(call.get("attribute_id")));
            if (rows.isEmpty()) {
                return Backend.fail("No terms found.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject row : rows) {
                result.put(new JSONObject()
                        .put("term_id", row.optString("id"))
                        .put("term_name", row.optString("name"))
                        .put("term_symbol", symbol(row.optString("name"))));
            }
            return Backend.ok("Terms.").put("result", result);
        });
        backend.api("add_edit_terms.php", call -> {
            String name = call.get("term_name");
            String attribute = call.get("attribute_id");
            JSONObject row = call.has("term_id") ? store.find("terms", call.get("term_id")) : new JSONObject();
            if (row == null || store.find("attributes", attribute) == null) {
                return Backend.fail("Attribute or term not found.");
            } else if (name.isEmpty()) {
                return Backend.fail("Please enter the term name.");
            } else if (!store.rows("terms", t -> t.optString("attribute_id").equals(attribute)
                    && t.optString("name").equalsIgnoreCase(name) && !t.optString("id").equals(call.get("term_id"))).isEmpty()) {
                return Backend.fail("This term already exists.");
            }
            row.put("name", name).put("attribute_id", Integer.parseInt(attribute));
            if (call.has("term_id")) {
                return Backend.ok("Term updated successfully.");
            }
            store.insert("terms", row);
            return Backend.ok("Term added successfully.");
        });
        backend.api("get_attribute_terms.php", call -> {
            JSONObject product = null;
            if (call.has("product_id")) {
                product = store.find("products", call.get("product_id"));
                if (product == null) {
                    return Backend.fail("Product not found.");
                }
            }
            List<JSONObject> rows = store.rows("attributes", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("No attributes found. Add attributes first.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject row : rows) {
                JSONArray terms = new JSONArray();
                for (JSONObject term : store.rows("terms", t -> t.optString("attribute_id").equals(row.optString("id")))) {
                    terms.put(new JSONObject().put("term_id", term.optString("id")).put("term_name", term.optString("name")));
                }
                result.put(new JSONObject()
                        .put("attribute_id", row.optString("id"))
                        .put("attribute_name", row.optString("name"))
                        .put("attribute_term", terms));
            }
            JSONObject answer = Backend.ok("Attributes.").put("result", result);
            if (product != null) {
                JSONArray variations = new JSONArray();
                JSONArray saved = array(product, "variations");
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject v = saved.getJSONObject(i);
                    variations.put(new JSONObject()
                            .put("color_term_id", v.optString("color_term_id"))
                            .put("size_term_id", v.optString("size_term_id"))
                            .put("color_term_name", termName(store, v.optString("color_term_id")))
                            .put("size_term_name", termName(store, v.optString("size_term_id")))
                            .put("stock", v.optString("stock")));
                }
                answer.put("variation", variations);
            }
            return answer;
        });

        // GST settings
        backend.api("gst_settings.php", call -> {
            List<JSONObject> rows = store.rows("gst_settings", row -> true);
            if (rows.isEmpty()) {
                return Backend.fail("No GST settings found.");
            }
            JSONArray result = new JSONArray();
            for (JSONObject row : rows) {
                result.put(new JSONObject()
                        .put("setting_id", row.optString("id"))
                        .put("gst_percentage", money(row.opt("percentage")) + "%")
                        .put("status", row.optString("status")));
            }
            return Backend.ok("GST settings.").put("result", result);
        });
        Backend.Handler saveGst = call -> {
            JSONObject row = call.has("setting_id") ? store.find("gst_settings", call.get("setting_id")) : new JSONObject();
            Number percentage = Store.number(call.get("gst_percentage").replace("%", ""));
            String status = call.get("gst_status");
            if (row == null) {
                return Backend.fail("GST setting not found.");
            } else if (percentage == null || percentage.doubleValue() < 0 || percentage.doubleValue() > 100) {
                return Backend.fail("Please enter a GST percentage between 0 and 100.");
            } else if (!status.equals("Active") && !status.equals("Inactive")) {
                return Backend.fail("Please select the GST setting status.");
            }
            row.put("percentage", percentage).put("status", status);
            if (call.has("setting_id")) {
                return Backend.ok("GST setting updated successfully.");
            }
            store.insert("gst_settings", row);
            return Backend.ok("GST setting added successfully.");
        };
        backend.api("add_gst_settings.php", saveGst);
        backend.api("edit_gst_settings.php", saveGst);
    }

    /** Stores an uploaded Base64 image (line breaks allowed) and returns its path below the site root. */
    private static String upload(Backend backend, String kind, String base64) {
        String path = "images/uploads/" + kind + "-" + UPLOADS.incrementAndGet() + ".jpg";
        backend.keep(path, Base64.getMimeDecoder().decode(base64), "image/jpeg");
        return path;
    }

    private static JSONArray array(JSONObject row, String name) {
        JSONArray array = row.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    private static String termName(Store store, String id) {
        JSONObject term = store.find("terms", id);
        return term == null ? "" : term.optString("name");
    }

    /** A number as the site prints it: whole numbers without decimals. */
    private static String money(Object value) {
        Number number = value == null ? null : Store.number(String.valueOf(value));
        return number == null ? "0" : String.valueOf(number);
    }

    private static String symbol(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
