/*
 * Part of the backend stand-in (see Backend.java): book downloads. Stands in for the per-account
 * download quota (downloadQuota) and the per-download
 * charge (noteDownload: the first 20 distinct books free, every further new book paid from the
 * wallet, refused when the wallet can't pay), the download counter (addDownload), and serves small
 * generated PDFs under /h3test/.
 * Wallets are ReaderTools' table "wallets" ({email, balance}); billing never adds money. The quota
 * also names what the account has paid for translations (ReaderTools' translate_uses).
 */
package backend;

import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

final class Downloads {
    static final int FREE_BOOKS = 20;
    static final double BOOK_FEE = 10.0;

    private Downloads() {}

    static void register() {
        Backend.ACTIONS.put("downloadQuota", r -> quota(Accounts.requireSession(r)));
        Backend.ACTIONS.put("noteDownload", Downloads::noteDownload);
        Backend.ACTIONS.put("addDownload", Downloads::addDownload);
        Backend.PREFIXES.put("/h3test/", r -> r.path.endsWith(".pdf") ? pdf(r.path) : null);
    }

    private static JSONObject account(String email) throws Exception {
        JSONArray rows = Backend.store.table("account_downloads");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("email").equals(email)) return rows.getJSONObject(i);
        }
        JSONObject row = new JSONObject().put("email", email).put("bookIds", new JSONArray()).put("paidBooks", 0);
        rows.put(row);
        return row;
    }

    static double wallet(String email) throws Exception {
        return ReaderTools.wallet(email).optDouble("balance", 0);
    }

    private static void charge(String email, double fee) throws Exception {
        JSONObject w = ReaderTools.wallet(email);
        w.put("balance", w.optDouble("balance", 0) - fee);
    }

    static synchronized JSONObject quota(String email) throws Exception {
        JSONObject acc = account(email);
        int taken = acc.getJSONArray("bookIds").length();
        int paid = acc.getInt("paidBooks");
        int free = taken - paid;
        double wallet = wallet(email);
        int remaining = Math.max(0, FREE_BOOKS - free) + (int) Math.floor(wallet / BOOK_FEE);
        return new JSONObject().put("ok", true).put("freeUsed", free).put("paidBooks", paid)
                .put("remaining", remaining).put("wallet", wallet).put("bookFee", BOOK_FEE)
                .put("translateSpend", ReaderTools.translateSpend(email))
                .put("bookIds", acc.getJSONArray("bookIds"));
    }

    /** Takes a free book, or the fee from the wallet, for a book this account has not taken before. */
    static synchronized Object noteDownload(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        int bookId = r.intParam("bookId", 0);
        JSONObject acc = account(email);
        JSONArray ids = acc.getJSONArray("bookIds");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == bookId) return quota(email);
        }
        int free = ids.length() - acc.getInt("paidBooks");
        if (free < FREE_BOOKS) {
            ids.put(bookId);
        } else if (wallet(email) >= BOOK_FEE) {
            charge(email, BOOK_FEE);
            ids.put(bookId);
            acc.put("paidBooks", acc.getInt("paidBooks") + 1);
        } else {
            return quota(email).put("ok", false).put("needPay", true)
                    .put("message", "ফ্রি বই শেষ। বইটি নিতে টাকা লোড করুন।");
        }
        return quota(email);
    }

    /** Counts one download of a catalogue book (Catalogue's popular lists add these counts). */
    static Object addDownload(Request r) throws Exception {
        int bookId = r.intParam("bookId", 0);
        if (Catalogue.book(bookId) == null) return new JSONObject().put("ok", false).put("error", "book");
        JSONArray rows = Backend.store.table("download_counts");
        synchronized (rows) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getInt("bookId") == bookId) {
                    row.put("count", row.getInt("count") + 1);
                    return new JSONObject().put("ok", true);
                }
            }
            rows.put(new JSONObject().put("bookId", bookId).put("count", 1));
        }
        return new JSONObject().put("ok", true);
    }

    /** A one-page PDF whose text names the path. */
    static byte[] pdf(String path) {
        String text = path.replaceAll("[^A-Za-z0-9_./-]", "");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            null,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        String stream = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
        objs[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
