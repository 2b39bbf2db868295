/*
 * Part of the backend stand-in (see Backend.java): stands in for the reader tools' server side —
 * the tool passes (pdfToolStatus/Use/Summary/Delete: 20 free uses per tool, then a yearly pass),
 * the wallet unlock of a tool (walletUnlockTool), the admins' page links (saveAdminLink,
 * deleteAdminLink), page OCR (ocrPage) and translation (translatePage). OCR and translation have
 * no model here: ocrPage checks the picture and answers the seed's text for pictures of that
 * size (reader_tools.json "ocr"), translatePage maps words through the seed's glossary.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class ReaderTools {
    static final int FREE = 20;
    static final double TOOL_FEE = 100;
    static final int TRANSLATE_FREE = 3;
    static final double TRANSLATE_CHARGE = 2;
    static final String[] TOOLS = {"audio", "video", "link", "image"};
    /** OCR jobs by id: the text once read. */
    static final Map<String, String> OCR_JOBS = new ConcurrentHashMap<>();

    private ReaderTools() {}

    static void register() {
        Backend.ACTIONS.put("pdfToolStatus", r -> toolAnswer(r, false));
        Backend.ACTIONS.put("pdfToolUse", r -> toolAnswer(r, true));
        Backend.ACTIONS.put("pdfToolSummary", ReaderTools::summary);
        Backend.ACTIONS.put("pdfToolDelete", ReaderTools::toolDelete);
        Backend.ACTIONS.put("walletUnlockTool", ReaderTools::walletUnlock);
        Backend.ACTIONS.put("saveAdminLink", ReaderTools::saveAdminLink);
        Backend.ACTIONS.put("deleteAdminLink", ReaderTools::deleteAdminLink);
        Backend.ACTIONS.put("ocrPage", ReaderTools::ocrPage);
        Backend.ACTIONS.put("translatePage", ReaderTools::translatePage);
    }

    /** Null when the request holds the account's current session; else the refusal to send. */
    private static JSONObject sessionRefusal(Request r) throws Exception {
        if (Accounts.hasSession(r)) return null;
        String email = r.param("email", "").trim().toLowerCase();
        // Another device signed in with this account since: the app signs this one out.
        boolean moved = !email.isEmpty() && Accounts.SESSIONS.containsKey(email);
        return new JSONObject().put("ok", false).put("moved", moved).put("message", "session");
    }

    /** The pass row of email and tool (created with nothing used). */
    private static synchronized JSONObject passRow(String email, String tool) throws Exception {
        JSONArray rows = Backend.store.table("pdf_tool_pass");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("email").equals(email) && row.getString("tool").equals(tool)) return row;
        }
        JSONObject row = new JSONObject().put("email", email).put("tool", tool).put("used", 0)
                .put("deleted", 0).put("deletedBooks", new JSONArray()).put("paidAt", "").put("paidUntil", "");
        rows.put(row);
        return row;
    }

    private static boolean paid(JSONObject row) {
        String until = row.optString("paidUntil");
        return !until.isEmpty() && Instant.parse(until).isAfter(Instant.now());
    }

    private static JSONObject rowAnswer(JSONObject row) throws Exception {
        return new JSONObject().put("used", row.getInt("used")).put("paid", paid(row) ? 1 : 0)
                .put("paidAt", row.optString("paidAt")).put("paidUntil", row.optString("paidUntil"));
    }

    /** Status, or one more use: a use past the free ones without a pass is refused. */
    private static Object toolAnswer(Request r, boolean use) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal;
        String tool = r.param("tool", "");
        if (!java.util.Arrays.asList(TOOLS).contains(tool)) return new JSONObject().put("ok", false).put("message", "tool");
        String email = r.param("email").trim().toLowerCase();
        synchronized (ReaderTools.class) {
            JSONObject row = passRow(email, tool);
            // The phone's count of the items it holds can only raise what the server knows.
            row.put("used", Math.max(row.getInt("used"), r.intParam("existing", 0)));
            if (use) {
                if (row.getInt("used") >= FREE && !paid(row)) {
                    return rowAnswer(row).put("ok", false).put("moved", false).put("message", "pay");
                }
                row.put("used", row.getInt("used") + 1);
            }
            return rowAnswer(row).put("ok", true).put("moved", false);
        }
    }

    private static Object summary(Request r) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal;
        String email = r.param("email").trim().toLowerCase();
        JSONObject tools = new JSONObject();
        synchronized (ReaderTools.class) {
            for (String tool : TOOLS) {
                JSONObject row = passRow(email, tool);
                tools.put(tool, rowAnswer(row).put("deleted", row.getInt("deleted"))
                        .put("deletedBooks", row.getJSONArray("deletedBooks").length()));
            }
        }
        return new JSONObject().put("ok", true).put("moved", false).put("tools", tools);
    }

    private static Object toolDelete(Request r) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal;
        String tool = r.param("tool", "");
        if (!java.util.Arrays.asList(TOOLS).contains(tool)) return new JSONObject().put("ok", false);
        synchronized (ReaderTools.class) {
            JSONObject row = passRow(r.param("email").trim().toLowerCase(), tool);
            row.put("deleted", row.getInt("deleted") + 1);
            int bookId = r.intParam("bookId", 0);
            JSONArray books = row.getJSONArray("deletedBooks");
            boolean known = false;
            for (int i = 0; i < books.length(); i++) if (books.getInt(i) == bookId) known = true;
            if (!known) books.put(bookId);
        }
        return new JSONObject().put("ok", true);
    }

    /** The account's wallet balance (table wallets: {email, balance}); wallets start empty. */
    static synchronized JSONObject wallet(String email) throws Exception {
        JSONArray rows = Backend.store.table("wallets");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("email").equals(email)) return rows.getJSONObject(i);
        }
        JSONObject row = new JSONObject().put("email", email).put("balance", 0.0);
        rows.put(row);
        return row;
    }

    /** Pays a year of a PDF tool from the wallet; refused when the balance is short. */
    private static Object walletUnlock(Request r) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal.put("message", "আবার লগইন করুন।");
        String email = r.param("email").trim().toLowerCase();
        String tool = r.param("tool", "");
        if (tool.isEmpty()) return new JSONObject().put("ok", false).put("message", "টুল জানা নেই।");
        synchronized (ReaderTools.class) {
            JSONObject w = wallet(email);
            double balance = w.getDouble("balance");
            if (balance < TOOL_FEE) {
                return new JSONObject().put("ok", false).put("balance", balance)
                        .put("message", "ওয়ালেটে যথেষ্ট টাকা নেই। ৳" + (int) TOOL_FEE + " দরকার, আছে ৳" + (int) balance + "।");
            }
            w.put("balance", balance - TOOL_FEE);
            Instant now = Instant.now();
            JSONObject row = passRow(email, tool);
            row.put("paidAt", now.toString()).put("paidUntil", now.plus(365, ChronoUnit.DAYS).toString());
            return new JSONObject().put("ok", true).put("balance", balance - TOOL_FEE).put("paidUntil", row.getString("paidUntil"));
        }
    }

    /** Admins push their page links; others are refused. Kept per (email, localId). */
    private static Object saveAdminLink(Request r) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal;
        String email = r.param("email").trim().toLowerCase();
        if (!Accounts.isAdmin(email)) return new JSONObject().put("ok", false).put("message", "admin");
        synchronized (ReaderTools.class) {
            JSONArray rows = Backend.store.table("admin_links");
            JSONObject row = null;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject x = rows.getJSONObject(i);
                if (x.getString("email").equals(email) && x.getLong("localId") == Long.parseLong(r.param("localId"))) row = x;
            }
            if (row == null) {
                row = new JSONObject().put("id", rows.length() + 1).put("email", email);
                rows.put(row);
            }
            row.put("localId", Long.parseLong(r.param("localId")))
               .put("bookId", r.intParam("bookId", 0)).put("pageIndex", r.intParam("pageIndex", 0))
               .put("x", Double.parseDouble(r.param("x", "0"))).put("y", Double.parseDouble(r.param("y", "0")))
               .put("kind", r.param("kind", "")).put("targetBookId", r.intParam("targetBookId", 0))
               .put("targetTitle", r.param("targetTitle", "")).put("targetPage", r.intParam("targetPage", 0))
               .put("targetY", Double.parseDouble(r.param("targetY", "0")));
            return new JSONObject().put("ok", true).put("id", row.getInt("id"));
        }
    }

    private static Object deleteAdminLink(Request r) throws Exception {
        JSONObject refusal = sessionRefusal(r);
        if (refusal != null) return refusal;
        String email = r.param("email").trim().toLowerCase();
        if (!Accounts.isAdmin(email)) return new JSONObject().put("ok", false).put("message", "admin");
        long localId = Long.parseLong(r.param("localId", "0"));
        synchronized (ReaderTools.class) {
            JSONArray rows = Backend.store.table("admin_links");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject x = rows.getJSONObject(i);
                if (x.getString("email").equals(email) && x.getLong("localId") == localId) rows.remove(i);
            }
        }
        return new JSONObject().put("ok", true);
    }

    /** The uploaded picture: the part named page, else the one file sent. */
    private static byte[] pagePart(Request r) {
        if (r.files.containsKey("page")) return r.files.get("page");
        return r.files.isEmpty() ? null : r.files.values().iterator().next();
    }

    /** A first call sends the picture and gets a job; a call with the job gets the text. */
    private static Object ocrPage(Request r) throws Exception {
        String job = r.param("job", "");
        if (!job.isEmpty()) {
            String text = OCR_JOBS.get(job);
            if (text == null) return new JSONObject().put("job", job).put("pending", false).put("text", "").put("message", "job");
            return new JSONObject().put("job", job).put("pending", false).put("text", text);
        }
        byte[] page = pagePart(r);
        java.awt.image.BufferedImage image = page == null ? null : javax.imageio.ImageIO.read(new ByteArrayInputStream(page));
        if (image == null) return new JSONObject().put("pending", false).put("text", "").put("message", "ছবি পড়া যায়নি।");
        String key = image.getWidth() + "x" + image.getHeight();
        JSONObject texts = Backend.store.seed.optJSONObject("ocr");
        String text = texts == null ? "" : texts.optString(key, texts.optString("default", ""));
        String id = UUID.randomUUID().toString();
        OCR_JOBS.put(id, text);
        return new JSONObject().put("job", id).put("pending", true).put("text", "");
    }

    /** The taka an account has paid for translations (the subscription page's spend card). */
    static synchronized double translateSpend(String email) throws Exception {
        JSONArray uses = Backend.store.table("translate_uses");
        double sum = 0;
        for (int i = 0; i < uses.length(); i++) {
            JSONObject u = uses.getJSONObject(i);
            if (u.getString("email").equals(email)) sum += u.optDouble("charge", 0);
        }
        return sum;
    }

    /** Glossary translation for a signed-in student; free uses first, then a wallet charge. */
    private static Object translatePage(Request r) throws Exception {
        String student = r.param("student_id", "").trim().toLowerCase();
        if (student.isEmpty()) return new JSONObject().put("ok", false).put("code", "need_login").put("message", "অনুবাদের জন্য লগইন করুন।");
        String source = r.param("text", "").trim();
        if (source.isEmpty() && pagePart(r) != null) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(pagePart(r)));
            JSONObject texts = Backend.store.seed.optJSONObject("ocr");
            if (image != null && texts != null) source = texts.optString(image.getWidth() + "x" + image.getHeight(), texts.optString("default", ""));
        }
        if (source.isEmpty()) return new JSONObject().put("ok", false).put("code", "empty").put("message", "লেখা পাওয়া যায়নি।");
        synchronized (ReaderTools.class) {
            JSONArray uses = Backend.store.table("translate_uses");
            int used = 0;
            for (int i = 0; i < uses.length(); i++) if (uses.getJSONObject(i).getString("email").equals(student)) used++;
            boolean free = used < TRANSLATE_FREE;
            JSONObject w = wallet(student);
            double balance = w.getDouble("balance");
            if (!free && balance < TRANSLATE_CHARGE) {
                return new JSONObject().put("ok", false).put("code", "need_pay").put("money_balance", balance)
                        .put("free_left", 0).put("translate_used", used)
                        .put("message", "ফ্রি অনুবাদ শেষ। ওয়ালেটে টাকা যোগ করুন।");
            }
            double charge = free ? 0 : TRANSLATE_CHARGE;
            w.put("balance", balance - charge);
            uses.put(new JSONObject().put("email", student).put("bookId", r.intParam("book_id", 0)).put("charge", charge));
            JSONObject glossary = Backend.store.seed.optJSONObject("translateGlossary");
            StringBuilder bangla = new StringBuilder();
            for (String word : source.split("\\s+")) {
                if (bangla.length() > 0) bangla.append(' ');
                String bare = word.replaceAll("[\\p{Punct}،؛؟]", "");
                bangla.append(glossary == null ? word : glossary.optString(bare.toLowerCase(), glossary.optString(bare, word)));
            }
            return new JSONObject().put("ok", true).put("source", source).put("bangla", bangla.toString())
                    .put("model", r.param("model", "glossary")).put("prompt_tokens", source.length())
                    .put("output_tokens", bangla.length()).put("usd_cost", 0.0).put("cache_hit", false)
                    .put("cost_bdt", charge).put("charge_bdt", charge).put("money_balance", balance - charge)
                    .put("free_left", Math.max(0, TRANSLATE_FREE - used - 1)).put("translate_used", used + 1)
                    .put("free_use", free).put("explain_mode", r.param("explain_mode", ""));
        }
    }
}
