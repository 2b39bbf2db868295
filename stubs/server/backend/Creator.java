/*
 * Part of the backend stand-in (see Backend.java): creator self-service on api.example. Stands
 * in for the rights-holder (owner) join and list, and each account's own publishers, writers and
 * books (publisherSelf*, writerSelf*, bookSelf*, delete_book), and an owner's royalty and
 * withdrawal requests (ownerRoyalty, ownerWithdraw), multipart posts with email and sessionToken. A
 * request without the account's current session gets moved=true and changes nothing. Records are
 * kept per account email in tables owners, selfPublishers, selfWriters, selfBooks, royaltySales,
 * withdrawals.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Creator {
    private Creator() {}

    static void register() {
        Backend.ACTIONS.put("ownerList", r -> withSession(r, Creator::ownerList));
        Backend.ACTIONS.put("ownerJoin", r -> withSession(r, e -> ownerJoin(r, e)));
        Backend.ACTIONS.put("ownerCheck", r -> withSession(r, Creator::ownerCheck));
        Backend.ACTIONS.put("publisherSelfList", r -> withSession(r, e -> list("selfPublishers", e)));
        Backend.ACTIONS.put("publisherSelfSave", r -> withSession(r, e -> publisherSave(r, e)));
        Backend.ACTIONS.put("writerSelfList", r -> withSession(r, e -> list("selfWriters", e)));
        Backend.ACTIONS.put("writerSelfSave", r -> withSession(r, e -> writerSave(r, e)));
        Backend.ACTIONS.put("bookSelfList", r -> withSession(r, Creator::bookList));
        Backend.ACTIONS.put("bookSelfSave", r -> withSession(r, e -> bookSave(r, e)));
        Backend.ACTIONS.put("bookSelfDelete", r -> withSession(r, e -> bookDelete(r, e)));
        Backend.ACTIONS.put("delete_book", r -> withSession(r, e -> bookDelete(r, e)));
        Backend.ACTIONS.put("ownerRoyalty", r -> withSession(r, Creator::royalty));
        Backend.ACTIONS.put("ownerWithdraw", r -> withSession(r, e -> withdraw(r, e)));
    }

    interface ForEmail { Object handle(String email) throws Exception; }

    /** Only the account's current session may read or change its records. */
    private static Object withSession(Request r, ForEmail f) throws Exception {
        if (!Accounts.hasSession(r)) {
            return new JSONObject().put("ok", false).put("success", false).put("moved", true)
                    .put("error", "session").put("message", "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে");
        }
        synchronized (Creator.class) {
            return f.handle(r.param("email").trim().toLowerCase());
        }
    }

    private static JSONArray rowsOf(String table, String email) throws Exception {
        JSONArray all = Backend.store.table(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("owner").equals(email)) out.put(all.getJSONObject(i));
        return out;
    }

    private static JSONObject find(String table, String idKey, int id, String email) throws Exception {
        JSONArray rows = rowsOf(table, email);
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getInt(idKey) == id) return rows.getJSONObject(i);
        return null;
    }

    private static int nextId(String table, String idKey) throws Exception {
        JSONArray all = Backend.store.table(table);
        int max = 0;
        for (int i = 0; i < all.length(); i++) max = Math.max(max, all.getJSONObject(i).getInt(idKey));
        return max + 1;
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("ok", false).put("success", false).put("error", message).put("message", message);
    }

    private static Object list(String table, String email) throws Exception {
        return new JSONObject().put("ok", true).put("moved", false).put("data", rowsOf(table, email));
    }

    private static JSONArray pairs(String table, String idKey, String nameKey, String email) throws Exception {
        JSONArray rows = rowsOf(table, email), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            out.put(new JSONObject().put("id", o.getInt(idKey)).put("name", o.optString(nameKey)));
        }
        return out;
    }

    private static Object ownerList(String email) throws Exception {
        return new JSONObject().put("ok", true).put("owners", pairs("owners", "id", "name", email));
    }

    private static Object ownerCheck(String email) throws Exception {
        JSONArray mine = rowsOf("owners", email);
        return new JSONObject().put("ok", true).put("exists", mine.length() > 0)
                .put("ownerId", mine.length() > 0 ? mine.getJSONObject(0).getInt("id") : 0);
    }

    /** Joins the account as an owner: name, mobile, address and one complete payout are required. */
    private static Object ownerJoin(Request r, String email) throws Exception {
        String name = r.param("ownerName", "").trim(), mobile = r.param("mobile", "").trim();
        if (name.isEmpty() || mobile.isEmpty() || r.param("address", "").trim().isEmpty()) return refuse("নাম, মোবাইল ও ঠিকানা দিন");
        boolean payMobile = !r.param("payMobileMethod", "").isEmpty() && !r.param("payMobileNo", "").isEmpty();
        boolean payBank = !r.param("payBankAccountNo", "").isEmpty() && !r.param("payBankName", "").isEmpty();
        if (!payMobile && !payBank) return refuse("টাকা পাওয়ার একটি মাধ্যম দিন");
        JSONArray all = Backend.store.table("owners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("owner").equals(email) || o.getString("mobile").equals(mobile)) {
                return new JSONObject().put("ok", false).put("duplicate", true).put("ownerId", o.getInt("id"));
            }
        }
        int id = nextId("owners", "id");
        JSONObject row = new JSONObject().put("id", id).put("owner", email).put("name", name).put("mobile", mobile)
                .put("address", r.param("address").trim());
        for (String k : new String[] {"payMobileMethod", "payMobileName", "payMobileNo", "payMobileKind",
                "payBankAccountName", "payBankAccountNo", "payBankName", "payBankBranch"}) row.put(k, r.param(k, ""));
        byte[] photo = r.files.get("owner_image");
        row.put("photoBytes", photo == null ? 0 : photo.length);
        all.put(row);
        return new JSONObject().put("ok", true).put("ownerId", id).put("message", "মালিক যুক্ত হয়েছে");
    }

    private static final String[] LANGS = {"bn", "ar", "en"};

    /** A publisher of the account: every language block is whole or blank, at least one whole. */
    private static Object publisherSave(Request r, String email) throws Exception {
        boolean any = false;
        for (String l : LANGS) {
            String[] block = {r.param("publisherName_" + l, ""), r.param("country_" + l, ""), r.param("city_" + l, "")};
            boolean full = !block[0].isBlank() && !block[1].isBlank() && !block[2].isBlank();
            boolean empty = block[0].isBlank() && block[1].isBlank() && block[2].isBlank();
            if (!full && !empty) return refuse("যে ভাষা পূরণ করবেন, তার প্রতিটি ঘর দিন");
            any |= full;
        }
        if (!any) return refuse("অন্তত একটি ভাষায় পাবলিশারের তথ্য দিন");
        int id = r.intParam("publisherId", 0);
        JSONObject row = id > 0 ? find("selfPublishers", "publisherId", id, email) : null;
        if (id > 0 && row == null) return refuse("এই পাবলিশার আপনার নয়");
        if (row == null) {
            row = new JSONObject().put("publisherId", nextId("selfPublishers", "publisherId")).put("owner", email).put("status", "pending");
            Backend.store.table("selfPublishers").put(row);
        }
        for (String k : r.params.keySet()) if (!k.equals("action") && !k.equals("email") && !k.equals("sessionToken") && !k.equals("publisherId")) row.put(k, r.params.get(k));
        if (r.files.containsKey("publisher_image")) row.put("publisher_image_link", "https://api.example/publisher_images/" + row.getInt("publisherId") + ".jpg");
        row.put("publisherName", row.optString("publisherName_bn", row.optString("publisherName_en")));
        return new JSONObject().put("ok", true).put("publisherId", row.getInt("publisherId"));
    }

    /** A writer of the account: a name and a language are required. */
    private static Object writerSave(Request r, String email) throws Exception {
        String name = r.param("writerName_bn", r.param("writerName", "")).trim();
        String lang = r.param("lang_bn", r.param("writerLang", "")).trim();
        if (name.isEmpty() || lang.isEmpty()) return refuse("লেখকের নাম ও ভাষা দিন").put("status", "error");
        int id = r.intParam("writerId", 0);
        JSONObject row = id > 0 ? find("selfWriters", "writerId", id, email) : null;
        if (id > 0 && row == null) return refuse("এই লেখক আপনার নয়").put("status", "error");
        if (row == null) {
            row = new JSONObject().put("writerId", nextId("selfWriters", "writerId")).put("owner", email).put("status", "pending");
            Backend.store.table("selfWriters").put(row);
        }
        row.put("writerName_bn", name).put("lang_bn", lang).put("writerType", r.param("writerType", "").trim());
        if (r.files.containsKey("writer_image")) row.put("writer_image_link", "https://api.example/writer_images/" + row.getInt("writerId") + ".jpg");
        return new JSONObject().put("ok", true).put("status", "success").put("writerId", row.getInt("writerId"));
    }

    private static Object bookList(String email) throws Exception {
        JSONArray cats = Backend.store.seedArray("app_book_categories"), categories = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            categories.put(new JSONObject().put("id", c.getInt("categoryId")).put("name", c.optString("name_bn")));
        }
        return new JSONObject().put("ok", true).put("moved", false).put("data", rowsOf("selfBooks", email))
                .put("publishers", pairs("selfPublishers", "publisherId", "publisherName", email))
                .put("writers", pairs("selfWriters", "writerId", "writerName_bn", email))
                .put("owners", pairs("owners", "id", "name", email)).put("categories", categories);
    }

    /** A book of the account: language, type, a title and the PDF link; the two shares (percent) add up to at most 100. */
    private static Object bookSave(Request r, String email) throws Exception {
        if (r.param("bookLang", "").isEmpty() || r.param("bookType", "").isEmpty()) return refuse("ভাষা ও ধরন দিন");
        if (r.param("bookTitle_bn", "").isBlank() && r.param("bookTitle_ar", "").isBlank() && r.param("bookTitle_en", "").isBlank()) return refuse("বইয়ের নাম দিন");
        if (r.param("bookUrl", "").isBlank()) return refuse("পিডিএফ লিংক দিন");
        String os = r.param("ownerShare", ""), ls = r.param("libraryShare", "");
        if (!os.isEmpty() || !ls.isEmpty()) {
            double sum = (os.isEmpty() ? 0 : Double.parseDouble(os)) + (ls.isEmpty() ? 0 : Double.parseDouble(ls));
            if (sum > 100.0) return refuse("মালিক ও লাইব্রেরির ভাগ মিলে ১০০% এর বেশি হতে পারে না");
        }
        int id = r.intParam("bookId", 0);
        JSONObject row = id > 0 ? find("selfBooks", "bookId", id, email) : null;
        if (id > 0 && row == null) return refuse("এই বই আপনার নয়");
        if (row == null) {
            row = new JSONObject().put("bookId", nextId("selfBooks", "bookId")).put("owner", email).put("status", "pending");
            Backend.store.table("selfBooks").put(row);
        }
        for (String k : r.params.keySet()) if (!k.equals("action") && !k.equals("email") && !k.equals("sessionToken") && !k.equals("bookId")) row.put(k, r.params.get(k));
        JSONArray catIds = new JSONArray();
        for (String c : r.param("appCategoryIds", "").split(",")) if (!c.isBlank()) catIds.put(Integer.parseInt(c.trim()));
        row.put("appCategoryIds", catIds);
        for (String k : new String[] {"writerId", "publisherId", "ownerId", "ownerFree"}) row.put(k, r.intParam(k, 0));
        return new JSONObject().put("ok", true).put("bookId", row.getInt("bookId"));
    }

    private static Object bookDelete(Request r, String email) throws Exception {
        JSONObject row = find("selfBooks", "bookId", r.intParam("bookId", 0), email);
        if (row == null) return refuse("বই পাওয়া যায়নি");
        JSONArray all = Backend.store.table("selfBooks");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i) == row) { all.remove(i); break; }
        return new JSONObject().put("ok", true).put("success", true);
    }

    /**
     * The owner's earnings: sums of table royaltySales {owner, bookId, amount, at} (by day, week,
     * month, year and in all) less the withdrawals not refused; with the owner's payout details and
     * book counts. No sale is ever made here.
     */
    private static Object royalty(String email) throws Exception {
        JSONArray owners = rowsOf("owners", email);
        if (owners.length() == 0) return refuse("আগে মালিক হিসেবে যুক্ত হোন");
        JSONObject owner = owners.getJSONObject(0);
        java.time.LocalDate today = java.time.LocalDate.now();
        double total = 0, withdrawn = 0, daily = 0, weekly = 0, monthly = 0, yearly = 0;
        JSONArray sales = rowsOf("royaltySales", email), withdrawals = rowsOf("withdrawals", email);
        for (int i = 0; i < sales.length(); i++) {
            JSONObject sale = sales.getJSONObject(i);
            double amount = sale.getDouble("amount");
            total += amount;
            String at = sale.optString("at");
            if (at.length() < 10) continue;
            java.time.LocalDate day = java.time.LocalDate.parse(at.substring(0, 10));
            if (day.equals(today)) daily += amount;
            if (!day.isBefore(today.minusDays(6)) && !day.isAfter(today)) weekly += amount;
            if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) monthly += amount;
            if (day.getYear() == today.getYear()) yearly += amount;
        }
        for (int i = 0; i < withdrawals.length(); i++) {
            if (!"rejected".equals(withdrawals.getJSONObject(i).optString("status"))) withdrawn += withdrawals.getJSONObject(i).getDouble("amount");
        }
        JSONObject answer = new JSONObject().put("ok", true).put("success", true).put("ownerId", owner.getInt("id"))
                .put("total", total).put("pending", 0.0).put("withdrawable", total - withdrawn)
                .put("daily", daily).put("weekly", weekly).put("monthly", monthly).put("yearly", yearly)
                .put("booksPublished", rowsOf("selfBooks", email).length()).put("paidDownloads", sales.length())
                .put("bookSales", sales).put("withdrawals", withdrawals);
        for (String k : new String[] {"payMobileMethod", "payMobileNo", "payBankName", "payBankAccountNo"}) answer.put(k, owner.optString(k));
        return answer;
    }

    /** Asks to withdraw what is withdrawable (at least 10 taka) through a payout channel, mobile or bank. */
    private static Object withdraw(Request r, String email) throws Exception {
        JSONObject figures = (JSONObject) royalty(email);
        if (!figures.optBoolean("ok")) return figures;
        double amount = figures.getDouble("withdrawable");
        if (amount < 10) return refuse("নূন্যতম ১০ টাকা হলে উত্তোলন করা যায়");
        String channel = r.param("channel", "");
        if (!channel.equals("mobile") && !channel.equals("bank")) return refuse("উত্তোলনের মাধ্যম দিন");
        Backend.store.table("withdrawals").put(new JSONObject().put("owner", email).put("amount", amount)
                .put("channel", channel).put("status", "pending")
                .put("createdAt", java.time.LocalDateTime.now().withNano(0).toString()));
        return new JSONObject().put("ok", true);
    }
}
