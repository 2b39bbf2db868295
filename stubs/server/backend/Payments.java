/*
 * Part of the backend stand-in (see Backend.java): the payment page and payment history. Stands in
 * for the payment gateway the app opens in a WebView (wallet top-up, own-library unlock): payStart
 * records a pending payment and names its page, the page (pay_page.php) is served but takes no
 * money and only offers to go back (status=cancel), payStatus reports a payment's state with the
 * account's figures, paymentHistory lists the account's paid payments. No payment is ever marked
 * paid here, so wallets stay as they are and the app stays unpaid.
 */
package backend;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import org.json.JSONArray;
import org.json.JSONObject;

final class Payments {
    static final String RETURN_URL = "https://shop.example/student_api/pay_return.php";

    private Payments() {}

    static void register() {
        Backend.ACTIONS.put("payStart", Payments::start);
        Backend.ACTIONS.put("payStatus", Payments::status);
        Backend.ACTIONS.put("paymentHistory", Payments::history);
        Backend.PATHS.put("/student_api/pay_page.php", Payments::page);
    }

    private static JSONObject find(int id) throws Exception {
        JSONArray rows = Backend.store.table("payments");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Records a pending payment of a signed-in account: kind wallet (10 to 5000 taka) or own (50 taka). */
    private static synchronized Object start(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        String kind = r.param("kind", "wallet");
        int amount = "own".equals(kind) ? 50 : r.intParam("amount", 0);
        if (!"own".equals(kind) && (amount < 10 || amount > 5000)) {
            return new JSONObject().put("ok", false).put("message", "টাকার পরিমাণ ১০ থেকে ৫০০০ এর মধ্যে হতে হবে।");
        }
        JSONArray rows = Backend.store.table("payments");
        int id = rows.length() + 1;
        rows.put(new JSONObject().put("id", id).put("email", email).put("kind", kind).put("amount", amount)
                .put("books", r.intParam("books", 0)).put("status", "pending")
                .put("createdAt", LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString()));
        return new JSONObject().put("ok", true).put("id", id)
                .put("url", "https://shop.example/student_api/pay_page.php?id=" + id);
    }

    /** The gateway's page: it shows the payment but takes none; its only way on is back to the app. */
    private static Object page(Request r) throws Exception {
        JSONObject p = find(r.intParam("id", 0));
        if (p == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<h3>পেমেন্ট #" + p.getInt("id") + ": " + p.getInt("amount") + " টাকা</h3>"
                + "<p>এখানে কোনো পেমেন্ট গেটওয়ে নেই; পেমেন্ট নেওয়া হয় না।</p>"
                + "<a id=\"back\" href=\"" + RETURN_URL + "?id=" + p.getInt("id") + "&status=cancel\">ফিরে যান</a>"
                + "</body></html>";
    }

    /** A payment's state and the account's figures after it. */
    private static Object status(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        JSONObject p = find(r.intParam("id", 0));
        if (p == null || !p.getString("email").equals(email)) {
            return new JSONObject().put("ok", false).put("message", "পেমেন্ট পাওয়া যায়নি।");
        }
        boolean paid = "paid".equals(p.getString("status"));
        JSONObject quota = Downloads.quota(email);
        return new JSONObject().put("ok", true).put("paid", paid).put("status", p.getString("status"))
                .put("paidBooks", quota.getInt("paidBooks")).put("moneyBalance", quota.getDouble("wallet"))
                .put("downloadRemaining", quota.getInt("remaining"))
                .put("message", paid ? "পেমেন্ট সফল হয়েছে।" : "পেমেন্ট সম্পন্ন হয়নি।");
    }

    /** The signed-in account's paid payments, newest first. */
    private static Object history(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        JSONArray rows = Backend.store.table("payments");
        JSONArray data = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject p = rows.getJSONObject(i);
            if (!p.getString("email").equals(email) || !"paid".equals(p.getString("status"))) continue;
            LocalDateTime at = LocalDateTime.parse(p.getString("createdAt"));
            data.put(new JSONObject().put("amount", p.getInt("amount")).put("books", p.optInt("books"))
                    .put("createdAt", p.getString("createdAt")).put("year", at.getYear()).put("month", at.getMonthValue()));
        }
        return new JSONObject().put("ok", true).put("data", data);
    }
}
