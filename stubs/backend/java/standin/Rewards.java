// Part of the stand-in backend (see Backend): the endpoints of the app's rewards screens.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Tables of rewards.json: point_requests (id, customer_id, requested_amount, given_point, bill_image (path
 * below the site root, "" for none), bill_no, status ("0" pending, "1" approved, "2" rejected, "3" redeem),
 * date (requested), update_date (or "update_days_ago"), rejection_reason (the reject reason, or the benefit
 * of a redemption)); wallets (id, customer_id, wallet_type "1" refer and earn, "2" cashback);
 * wallet_transactions (id, wallet_id, tran_type "1" deposit, "2" withdraw, tran_amount, order_id, date).
 * A customer's points are the "points" field of the shared customers table; notifications sent to the
 * customers' app are kept in the "notifications" table (the stand-in's push outbox).
 */
final class Rewards {

    private Rewards() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        for (JSONObject row : store.rows("point_requests", r -> r.has("update_days_ago"))) {
            try {
                row.put("update_date", Store.date(System.currentTimeMillis() - row.getLong("update_days_ago") * 86400000L));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        backend.api("add_contact_us.php", call -> {
            if (call.has("benefits")) {
                store.settings.put("point_benefit", call.get("benefits"));
                return Backend.ok("Benefits saved.");
            }
            int settings;
            try {
                settings = Integer.parseInt(call.get("settings"));
            } catch (NumberFormatException e) {
                return Backend.fail("Please enter the point setting.");
            }
            if (settings < 1 || settings > 100) {
                return Backend.fail("The point setting must be from 1 to 100.");
            }
            store.settings.put("point_settings", String.valueOf(settings));
            return Backend.ok("Settings saved.");
        });
        backend.api("get_request.php", call -> {
            String status = call.get("status");
            if (status.equals("8")) {
                return Backend.ok("Pending requests.").put("pending",
                        store.rows("point_requests", r -> r.optString("status").equals("0")).size());
            }
            if (status.equals("3") && call.has("user_id")) {
                List<JSONObject> rows = Store.newestFirst(store.rows("point_requests", r -> r.optString("status").equals("3")
                        && r.optString("customer_id").equals(call.get("user_id"))));
                return list(backend, rows, call.offset(), "No redeem history found.");
            }
            String month = call.get("month");
            String year = call.get("year").equals("null") ? "" : call.get("year");
            String wanted = status.equals("4") ? "0" : status;
            List<JSONObject> rows = Store.newestFirst(store.rows("point_requests", r -> {
                String date = r.optString("date");
                return (status.equals("5") || r.optString("status").equals(wanted))
                        && (month.isEmpty() || date.substring(5, 7).equals(month))
                        && (year.isEmpty() || date.substring(0, 4).equals(year));
            }));
            JSONObject answer = list(backend, rows, call.offset(), "No requests found.");
            if (!call.has("month") && answer.getBoolean("success")) {
                TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
                for (JSONObject row : store.rows("point_requests", r -> true)) {
                    years.add(row.optString("date").substring(0, 4));
                }
                answer.put("year_array", new JSONArray(years));
            }
            return answer;
        });
        backend.api("change_request_status.php", call -> {
            JSONObject request = store.find("point_requests", call.get("request_id"));
            if (request == null || !request.optString("customer_id").equals(call.get("user_id"))) {
                return Backend.fail("Request not found.");
            }
            if (!request.optString("status").equals("0")) {
                return Backend.fail("This request has already been processed.");
            }
            String status = call.get("status");
            if (status.equals("1")) {
                double given;
                try {
                    given = Double.parseDouble(call.get("given_point"));
                } catch (NumberFormatException e) {
                    return Backend.fail("Please enter a proper amount.");
                }
                JSONObject customer = store.find("customers", call.get("user_id"));
                customer.put("points", Store.amount(customer.optDouble("points", 0) + given));
                request.put("given_point", call.get("given_point")).put("requested_amount", call.get("requested_amount"))
                        .put("rejection_reason", "");
            } else if (status.equals("2")) {
                if (!call.has("rejection_reason")) {
                    return Backend.fail("Please enter the reason of rejection.");
                }
                request.put("rejection_reason", call.get("rejection_reason"));
            } else {
                return Backend.fail("Unknown status.");
            }
            request.put("status", status).put("update_date", Store.date(System.currentTimeMillis()));
            return Backend.ok(status.equals("1") ? "Request approved." : "Request rejected.");
        });
        backend.api("send_notification.php", call -> {
            if (!call.has("token") || !call.has("note")) {
                return Backend.fail("Nothing to send.");
            }
            store.insert("notifications", new JSONObject().put("token", call.get("token")).put("note", call.get("note"))
                    .put("feature", call.get("feature")).put("date", Store.date(System.currentTimeMillis())));
            return Backend.ok("Notification sent.");
        });
        backend.api("add_point_request.php", call -> {
            JSONObject customer = store.find("customers", call.get("user_id"));
            if (customer == null) {
                return Backend.fail("Customer not found.");
            }
            if (!call.get("status").equals("3")) {
                return Backend.fail("Unknown status.");
            }
            double points;
            try {
                points = Double.parseDouble(call.get("requested_amount"));
            } catch (NumberFormatException e) {
                return Backend.fail("Please select the points to redeem.");
            }
            double balance = customer.optDouble("points", 0);
            if (points <= 0 || points > balance) {
                return Backend.fail("The customer does not have sufficient points.");
            }
            customer.put("points", Store.amount(balance - points));
            String now = Store.date(System.currentTimeMillis());
            store.insert("point_requests", new JSONObject().put("customer_id", customer.getInt("id"))
                    .put("requested_amount", call.get("requested_amount")).put("given_point", "0").put("bill_image", "")
                    .put("bill_no", "").put("status", "3").put("date", now).put("update_date", now)
                    .put("rejection_reason", call.get("remark")));
            return Backend.ok("Points redeemed successfully.");
        });
        backend.api("get_customer_points.php", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject customer : Store.page(store.rows("customers", c -> c.optDouble("points", 0) > 0), call.offset())) {
                rows.add(customer(customer));
            }
            return rows.isEmpty() ? Backend.fail("No customer has points yet.")
                    : Backend.ok("Customers with points.").put("result", new JSONArray(rows));
        });
        backend.api("get_wallet_info.php", call -> {
            String type = call.get("wallet_type");
            if (!type.equals("1") && !type.equals("2")) {
                return Backend.fail("Unknown wallet type.");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject wallet : Store.page(store.rows("wallets", w -> w.optString("wallet_type").equals(type)), call.offset())) {
                JSONObject customer = store.find("customers", wallet.optString("customer_id"));
                String name = customer.optString("name");
                double[] refer = totals(store, customer, "1");
                double[] cashback = totals(store, customer, "2");
                rows.add(new JSONObject().put("wallet_id", wallet.getInt("id")).put("customer_id", customer.getInt("id"))
                        .put("customer_symbol", name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT))
                        .put("customer_name", name).put("email", customer.optString("email"))
                        .put("mobile_no", customer.optString("mobile"))
                        .put("total_refer_amount", Store.amount(refer[0])).put("refer_wallet_balance", Store.amount(refer[0] - refer[1]))
                        .put("total_cashback_amount", Store.amount(cashback[0]))
                        .put("cashback_wallet_balance", Store.amount(cashback[0] - cashback[1])));
            }
            return rows.isEmpty() ? Backend.fail("No wallets found.")
                    : Backend.ok("Wallets.").put("result", new JSONArray(rows));
        });
        backend.api("get_wallet_transactions.php", call -> {
            JSONObject wallet = store.find("wallets", call.get("wallet_id"));
            if (wallet == null || !wallet.optString("wallet_type").equals(call.get("wallet_type"))) {
                return Backend.fail("Wallet not found.");
            }
            String tranType = call.get("tran_type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject tran : Store.newestFirst(store.rows("wallet_transactions", t -> t.optString("wallet_id")
                    .equals(wallet.optString("id")) && t.optString("tran_type").equals(tranType)))) {
                rows.add(new JSONObject().put("tran_id", tran.getInt("id")).put("wallet_id", wallet.getInt("id"))
                        .put("tran_type", tranType).put("tran_type_symbol", tranType.equals("1") ? "+" : "-")
                        .put("tran_amount", tran.get("tran_amount")).put("amount_type", wallet.getString("wallet_type"))
                        .put("order_id", tran.optString("order_id")).put("tran_date", tran.optString("date")));
            }
            return rows.isEmpty() ? Backend.fail(tranType.equals("1") ? "No deposits yet." : "No withdrawals yet.")
                    : Backend.ok("Transactions.").put("result", new JSONArray(rows));
        });
    }

    /** One page of point requests as the app reads them, or a failure with the message when there is none. */
    private static JSONObject list(Backend backend, List<JSONObject> rows, int offset, String none) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject request : Store.page(rows, offset)) {
            JSONObject row = customer(backend.store.find("customers", request.optString("customer_id")));
            String bill = request.optString("bill_image");
            String date = request.optString("date");
            result.put(row.put("request_id", request.getInt("id"))
                    .put("requested_amount", request.optString("requested_amount"))
                    .put("given_point", request.optString("given_point"))
                    .put("bill_image", bill.isEmpty() ? "" : backend.url() + bill)
                    .put("bill_no", request.optString("bill_no"))
                    .put("bill_date", request.optString("bill_no").isEmpty() ? "" : date.substring(0, 10))
                    .put("requested_date", date).put("update_date", request.optString("update_date"))
                    .put("status", request.optString("status"))
                    .put("rejection_reason", request.optString("rejection_reason").isEmpty()
                            ? JSONObject.NULL : request.getString("rejection_reason")));
        }
        return result.length() == 0 ? Backend.fail(none) : Backend.ok("Requests.").put("result", result);
    }

    /** A customer as the rewards screens read one: point is null while the customer has none. */
    private static JSONObject customer(JSONObject customer) throws JSONException {
        String name = customer.optString("name");
        int space = name.indexOf(' ');
        String gender = customer.optString("gender");
        double points = customer.optDouble("points", 0);
        return new JSONObject().put("user_id", customer.getInt("id"))
                .put("first_name", space < 0 ? name : name.substring(0, space))
                .put("last_name", space < 0 ? "" : name.substring(space + 1))
                .put("phone_no", customer.optString("mobile")).put("city", customer.optString("city"))
                .put("gender", gender.isEmpty() ? "" : gender.substring(0, 1).toUpperCase(Locale.ROOT) + gender.substring(1))
                .put("device_token", customer.optString("token"))
                .put("point", points > 0 ? Store.amount(points) : JSONObject.NULL);
    }

    /** Deposits and withdrawals of the customer's wallet of this type. */
    private static double[] totals(Store store, JSONObject customer, String type) {
        double[] sums = new double[2];
        for (JSONObject wallet : store.rows("wallets", w -> w.optString("customer_id").equals(customer.optString("id"))
                && w.optString("wallet_type").equals(type))) {
            for (JSONObject tran : store.rows("wallet_transactions", t -> t.optString("wallet_id").equals(wallet.optString("id")))) {
                sums[tran.optString("tran_type").equals("1") ? 0 : 1] += tran.optDouble("tran_amount", 0);
            }
        }
        return sums;
    }
}
