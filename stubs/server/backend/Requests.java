/* Part of the backend stand-in (see Backend.java): complaints (shop.example) and book requests
 * (library.example), kept per email; an admin's status and note are set by the seed or a test. */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

final class Requests {
    private Requests() {}

    private static final String[] COMPLAINT_FIELDS = {"kind", "bookName", "detail"};
    private static final String[] REQUEST_FIELDS = {"bookName", "authorName", "translatorName", "bookLang",
        "subjectName", "mazhabs", "pdfLink", "publisher", "extraInfo"};

    static void register() {
        Backend.ACTIONS.put("submitComplaint", r -> save(r, "complaints", COMPLAINT_FIELDS, "detail", false));
        Backend.ACTIONS.put("updateComplaint", r -> save(r, "complaints", COMPLAINT_FIELDS, "detail", true));
        Backend.ACTIONS.put("deleteComplaint", Requests::deleteComplaint);
        Backend.ACTIONS.put("listComplaints", r -> list(r, "complaints"));
        Backend.ACTIONS.put("submitBookRequest", r -> save(r, "bookRequests", REQUEST_FIELDS, "bookName", false));
        Backend.ACTIONS.put("updateBookRequest", r -> save(r, "bookRequests", REQUEST_FIELDS, "bookName", true));
        Backend.ACTIONS.put("listBookRequests", r -> list(r, "bookRequests"));
    }

    private static String email(Request r) {
        String email = r.param("email", "").trim().toLowerCase();
        if (!email.contains("@")) throw new Request.Refused(400, "email");
        return email;
    }

    private static JSONObject refuse(String error) throws Exception {
        return new JSONObject().put("ok", false).put("error", error);
    }

    /** New or edited row; an edit must be the sender's own and still pending. */
    private static synchronized Object save(Request r, String table, String[] fields, String required, boolean update) throws Exception {
        String email = email(r);
        if (r.param(required, "").trim().isEmpty()) return refuse(required);
        if (table.equals("bookRequests") && !"1".equals(r.param("confirmed", ""))) return refuse("confirmed");
        JSONArray rows = Backend.store.table(table);
        JSONObject row = null;
        if (update) {
            int id = r.intParam("id", -1);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                if (o.getInt("id") == id && o.getString("email").equals(email)) row = o;
            }
            if (row == null) return refuse("not found");
            if (!"pending".equals(row.getString("status"))) return refuse("locked");
        } else {
            row = new JSONObject().put("id", rows.length() + 1).put("email", email).put("status", "pending")
                .put("adminNote", "").put("rejectReason", "")
                .put("createdAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            rows.put(row);
        }
        for (String f : fields) row.put(f, r.param(f, "").trim());
        return new JSONObject().put("ok", true).put("id", row.getInt("id"));
    }

    private static synchronized Object deleteComplaint(Request r) throws Exception {
        String email = email(r);
        int id = r.intParam("id", -1);
        JSONArray rows = Backend.store.table("complaints");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            if (o.getInt("id") == id && o.getString("email").equals(email)) {
                if (!"pending".equals(o.getString("status"))) return refuse("locked");
                rows.remove(i);
                return new JSONObject().put("ok", true);
            }
        }
        return refuse("not found");
    }

    /** The sender's rows, newest first. */
    private static synchronized Object list(Request r, String table) throws Exception {
        String email = email(r);
        JSONArray rows = Backend.store.table(table);
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject o = rows.getJSONObject(i);
            if (o.getString("email").equals(email)) out.put(o);
        }
        return new JSONObject().put("ok", true).put("data", out);
    }
}
