// Part of the stand-in backend (see Backend): the shop's data, kept in memory.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Tables of rows (JSON objects), loaded from every *.json file of the data folder: each file maps a
 * table name to an array of rows (files that name the same table add to it), and "settings" to the
 * one settings record. Every row has a numeric "id". Rows of shared tables:
 * <ul>
 * <li>customers: id, name, mobile (10 digits), email, gender, city, state, country, address_1, address_2,
 * postcode, points, token</li>
 * <li>products: id, name, category_id, regular_price, sale_price, stock, image (URL path below the site
 * root), link, status ("1" published, "2" draft), type ("1" single, "2" with colour x size variations)</li>
 * <li>orders: id, customer_id, order_type ("1" website, "2" offline), status (code: 1 new, 2 approved,
 * 4 completed, 5 cancelled, 6 return request, 7 return approved, 8 return rejected, 9 ready to dispatch,
 * 10 dispatched, 11 exchanged, 12 deleted), date ("yyyy-MM-dd HH:mm:ss"), items [{product_id, name,
 * price, qty, attributes [{attribute_name, attribute_term}]}], shipping_cost, discount, total (grand
 * total), received_amount, payment_method, note, billing {first_name, last_name, address_1, address_2,
 * city, state, postcode, country}</li>
 * </ul>
 * A starting row may give "days_ago" in place of "date", so that the site's data stays recent.
 * Areas add fields and tables of their own.
 */
public class Store {

    public static final int PAGE = 20;

    private final JSONObject tables = new JSONObject();
    public final JSONObject settings = new JSONObject();

    Store(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("No data folder: " + dataDir);
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (String name : names(data)) {
                    if (name.equals("settings")) {
                        JSONObject values = data.getJSONObject(name);
                        for (String key : names(values)) {
                            settings.put(key, values.get(key));
                        }
                    } else {
                        JSONArray rows = data.getJSONArray(name);
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.has("days_ago")) {
                                row.put("date", date(System.currentTimeMillis() - row.getLong("days_ago") * 86400000L));
                            }
                            table(name).put(row);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    /** An id as the site's links carry it (encode_id, encode_customer_id). */
    public static String encode(String id) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("id:" + id).getBytes(StandardCharsets.UTF_8));
    }

    /** The id of an encoded link value, or "" when it is none. */
    public static String decode(String encoded) {
        try {
            String text = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            return text.startsWith("id:") ? text.substring(3) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A time as the site writes it: "yyyy-MM-dd HH:mm:ss". */
    public static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** The rows of a table, created empty when it doesn't exist yet. */
    public JSONArray table(String name) {
        JSONArray rows = tables.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            try {
                tables.put(name, rows);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return rows;
    }

    /** The rows of a table that pass the test, in table order. */
    public List<JSONObject> rows(String name, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The row with this id, or null. */
    public JSONObject find(String name, String id) {
        List<JSONObject> found = rows(name, row -> row.optString("id").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row under the next free id and returns it. */
    public JSONObject insert(String name, JSONObject row) throws JSONException {
        int next = 1;
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            next = Math.max(next, rows.getJSONObject(i).optInt("id") + 1);
        }
        row.put("id", next);
        rows.put(row);
        return row;
    }

    /** Removes the row with this id; false when there was none. */
    public boolean delete(String name, String id) {
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("id").equals(id)) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The rows, newest first: by date, then by id. */
    public static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("date"))
                .thenComparingInt(row -> row.optInt("id")).reversed());
        return rows;
    }

    /** A number sent as text, whole when it is one; null when the text is none. */
    public static Number number(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return value == Math.rint(value) ? (Number) (long) value : (Number) value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An amount as the site keeps it: to the paisa, and a whole number when it is one. */
    public static Number amount(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        return rounded == Math.rint(rounded) ? (Number) (long) rounded : (Number) rounded;
    }

    /** One page of rows from the offset, as the app's "limit" asks. */
    public static <T> List<T> page(List<T> rows, int offset) {
        if (offset < 0 || offset >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(offset, Math.min(rows.size(), offset + PAGE)));
    }
}
