/*
 * Part of the backend stand-in (see Backend.java): the student's own data on the app's PHP backend:
 * the phone backup (backup-api.example savePhoneBackup / loadPhoneBackup, one payload an account) and
 * the user's own books (server.example saveUserOwnBook / listUserOwnBook, per account).
 */
package backend;

import java.time.Instant;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

final class OwnData {
    private static int nextBookId = 1;

    private OwnData() {}

    static void register() {
        Backend.ACTIONS.put("savePhoneBackup", OwnData::savePhoneBackup);
        Backend.ACTIONS.put("loadPhoneBackup", OwnData::loadPhoneBackup);
        Backend.ACTIONS.put("saveUserOwnBook", OwnData::saveUserOwnBook);
        Backend.ACTIONS.put("listUserOwnBook", OwnData::listUserOwnBook);
    }

    private static String email(Request r) throws Exception {
        return r.param("email", "").trim().toLowerCase();
    }

    private static JSONObject row(JSONArray table, String key, String value) throws Exception {
        for (int i = 0; i < table.length(); i++) {
            JSONObject o = table.getJSONObject(i);
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    // ── phone backup ──

    private static Object savePhoneBackup(Request r) throws Exception {
        String email = email(r);
        if (!Accounts.hasSession(r)) {
            // Another phone holds the account's session: this one has been moved off it.
            return new JSONObject().put("ok", false).put("moved", Accounts.SESSIONS.containsKey(email)).put("error", "session");
        }
        String payload = r.param("payload", "");
        byte[] gz;
        try {
            gz = Base64.getDecoder().decode(payload);
        } catch (IllegalArgumentException e) {
            gz = new byte[0];
        }
        if (gz.length == 0) return new JSONObject().put("ok", false).put("moved", false).put("error", "payload");
        String updatedAt = Instant.now().toString();
        synchronized (OwnData.class) {
            JSONArray t = Backend.store.table("phone_backups");
            JSONObject o = row(t, "email", email);
            if (o == null) {
                o = new JSONObject().put("email", email);
                t.put(o);
            }
            o.put("payload", payload).put("bytes", gz.length).put("updatedAt", updatedAt);
        }
        return new JSONObject().put("ok", true).put("moved", false).put("bytes", gz.length).put("updatedAt", updatedAt);
    }

    private static Object loadPhoneBackup(Request r) throws Exception {
        String email = email(r);
        if (!email.contains("@")) return new JSONObject().put("ok", false).put("error", "email");
        if (!Accounts.hasSession(r)) return new JSONObject().put("ok", false).put("error", "session");
        JSONObject o;
        synchronized (OwnData.class) {
            o = row(Backend.store.table("phone_backups"), "email", email);
        }
        if (o == null) return new JSONObject().put("ok", true).put("found", false);
        return new JSONObject().put("ok", true).put("found", true)
                .put("updatedAt", o.getString("updatedAt")).put("payload", o.getString("payload"));
    }

    // ── own books ──

    private static final String[] LIBRARY_FIELDS = {
        "writer", "publisher", "categoryName", "bookLang", "bookType", "image", "groupKey",
    };
    private static final String[] LIBRARY_INTS = {"categoryId", "isVolume", "isNote", "noteKey"};

    private static Object saveUserOwnBook(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return new JSONObject().put("ok", false).put("error", "session");
        String email = email(r);
        String url = r.param("url", "").trim();
        String title = r.param("title", "").trim();
        boolean library = "1".equals(r.param("library"));
        int id = r.intParam("id", 0);
        synchronized (OwnData.class) {
            JSONArray t = Backend.store.table("user_own_books");
            JSONObject book = null;
            if (library && id > 0) {
                book = row(t, "id", String.valueOf(id));
                if (book != null && !book.getString("email").equals(email)) book = null;
                if (book == null) return new JSONObject().put("ok", false).put("error", "id");
            }
            if (url.isEmpty() && book == null) return new JSONObject().put("ok", false).put("error", "url");
            boolean existed = false;
            if (book == null) {
                for (int i = 0; i < t.length(); i++) {
                    JSONObject o = t.getJSONObject(i);
                    if (o.getString("email").equals(email) && o.getString("url").equals(url)) {
                        book = o;
                        existed = true;
                        break;
                    }
                }
            }
            if (book == null) {
                book = new JSONObject().put("id", nextBookId++).put("email", email).put("url", url)
                        .put("title", title).put("status", "ok");
                t.put(book);
            }
            if (library) {
                if (!url.isEmpty()) book.put("url", url);
                if (!title.isEmpty()) book.put("title", title);
                for (String f : LIBRARY_FIELDS) book.put(f, r.param(f, ""));
                for (String f : LIBRARY_INTS) book.put(f, r.intParam(f, 0));
            } else if (!existed && !title.isEmpty()) {
                book.put("title", title);
            }
            return new JSONObject().put("ok", true).put("id", book.getInt("id")).put("title", book.getString("title"))
                    .put("status", book.getString("status")).put("existed", existed);
        }
    }

    private static Object listUserOwnBook(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return new JSONObject().put("ok", false).put("error", "session");
        String email = email(r);
        JSONArray books = new JSONArray();
        synchronized (OwnData.class) {
            JSONArray t = Backend.store.table("user_own_books");
            for (int i = 0; i < t.length(); i++) {
                JSONObject o = t.getJSONObject(i);
                if (!o.getString("email").equals(email)) continue;
                JSONObject b = new JSONObject(o.toString());
                b.remove("email");
                books.put(b);
            }
        }
        return new JSONObject().put("ok", true).put("books", books);
    }
}
