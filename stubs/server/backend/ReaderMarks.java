/*
 * Part of the backend stand-in (see Backend.java): stands in for the PDF reader's server side —
 * the admin role check (amLibraryAdmin), admins' marks on pages (saveAdminMark, deleteAdminMark,
 * listAdminMarks, which also hands out the admins' page links kept by ReaderTools), the admin
 * bookmarks database and its version (bookmark_version_update.php, bookmarks_admin.db) and the
 * reading-time sync (syncReadTime: own totals per book; pcSyncRead: month totals, each batch
 * item taken once by its seq, kept in Rankings' table "read_times").
 */
package backend;

import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class ReaderMarks {
    static final List<String> KINDS = Arrays.asList("box", "ink", "text", "comment");
    static final String ADMIN_DB_PATH = "/student_api/bookmarks_admin.db";
    /** How often the app may send month totals (pcSyncRead). */
    static final long EVERY_MS = 15 * 60_000L;

    private ReaderMarks() {}

    static void register() {
        Backend.ACTIONS.put("amLibraryAdmin", ReaderMarks::amAdmin);
        Backend.ACTIONS.put("saveAdminMark", ReaderMarks::saveMark);
        Backend.ACTIONS.put("deleteAdminMark", ReaderMarks::deleteMark);
        Backend.ACTIONS.put("listAdminMarks", ReaderMarks::listMarks);
        Backend.PATHS.put("/student_api/bookmark_version_update.php", r -> bookmarkVersion());
        Backend.PATHS.put(ADMIN_DB_PATH, r -> Files.readAllBytes(adminBookmarksDb().toPath()));
        Backend.ACTIONS.put("syncReadTime", ReaderMarks::syncReadTime);
        Backend.ACTIONS.put("pcSyncRead", ReaderMarks::pcSyncRead);
    }

    private static JSONObject refused(String why) throws Exception {
        return new JSONObject().put("ok", false).put("message", why);
    }

    private static Object amAdmin(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return refused("session");
        return new JSONObject().put("ok", true).put("admin", Accounts.isAdmin(r.param("email")));
    }

    /** Saves (or replaces) one of an admin's marks, keyed by the admin and the app's local id. */
    private static Object saveMark(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return refused("session");
        String email = r.param("email").trim().toLowerCase();
        if (!Accounts.isAdmin(email)) return refused("admin");
        String kind = r.param("kind", "");
        if (!KINDS.contains(kind)) return refused("kind");
        long localId = Long.parseLong(r.param("localId", "0"));
        if (localId <= 0) return refused("localId");
        synchronized (ReaderMarks.class) {
            JSONArray rows = Backend.store.table("admin_marks");
            JSONObject row = find(rows, email, kind, localId);
            if (row == null) {
                row = new JSONObject().put("id", nextId(rows)).put("email", email).put("kind", kind).put("localId", localId);
                rows.put(row);
            }
            row.put("bookId", r.intParam("bookId", 0)).put("pageIndex", r.intParam("pageIndex", 0));
            for (String f : fieldsOf(kind)) {
                if (f.equals("tool") || f.equals("points") || f.equals("body") || f.equals("font")) row.put(f, r.param(f, ""));
                else if (f.equals("color")) row.put(f, (int) Long.parseLong(r.param(f, "0")));
                else row.put(f, Double.parseDouble(r.param(f, "0")));
            }
            return new JSONObject().put("ok", true).put("id", row.getInt("id"));
        }
    }

    private static Object deleteMark(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return refused("session");
        String email = r.param("email").trim().toLowerCase();
        if (!Accounts.isAdmin(email)) return refused("admin");
        String kind = r.param("kind", "");
        long localId = Long.parseLong(r.param("localId", "0"));
        synchronized (ReaderMarks.class) {
            JSONArray rows = Backend.store.table("admin_marks");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject x = rows.getJSONObject(i);
                if (x.getString("email").equals(email) && x.getString("kind").equals(kind) && x.getLong("localId") == localId) rows.remove(i);
            }
        }
        return new JSONObject().put("ok", true);
    }

    /** Every admin's marks and links on the asked books (at most 80); "mine" marks the caller's own. */
    private static Object listMarks(Request r) throws Exception {
        Set<Integer> books = new HashSet<>();
        for (String s : r.param("bookIds", "").split(",")) {
            if (!s.trim().isEmpty() && books.size() < 80) books.add(Integer.parseInt(s.trim()));
        }
        String me = Accounts.hasSession(r) ? r.param("email").trim().toLowerCase() : "";
        JSONObject out = new JSONObject().put("ok", true);
        for (String kind : KINDS) out.put(kind, new JSONArray());
        out.put("link", new JSONArray());
        synchronized (ReaderMarks.class) {
            JSONArray rows = Backend.store.table("admin_marks");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject x = rows.getJSONObject(i);
                if (!books.contains(x.getInt("bookId"))) continue;
                JSONObject item = new JSONObject(x.toString());
                item.remove("email");
                item.remove("kind");
                item.put("mine", x.getString("email").equals(me));
                out.getJSONArray(x.getString("kind")).put(item);
            }
        }
        JSONArray links = Backend.store.table("admin_links");
        for (int i = 0; i < links.length(); i++) {
            JSONObject x = links.getJSONObject(i);
            if (!books.contains(x.optInt("bookId"))) continue;
            JSONObject item = new JSONObject(x.toString());
            item.remove("email");
            item.put("mine", x.optString("email").equals(me));
            out.getJSONArray("link").put(item);
        }
        return out;
    }

    private static String[] fieldsOf(String kind) {
        switch (kind) {
            case "box": return new String[]{"left", "top", "right", "bottom", "color", "opacity"};
            case "ink": return new String[]{"tool", "color", "thickness", "opacity", "points"};
            case "text": return new String[]{"x", "y", "body", "font", "size", "color", "opacity", "boxWidth"};
            default: return new String[]{"x", "y", "body", "color", "font", "size"};
        }
    }

    private static JSONObject find(JSONArray rows, String email, String kind, long localId) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject x = rows.getJSONObject(i);
            if (x.getString("email").equals(email) && x.getString("kind").equals(kind) && x.getLong("localId") == localId) return x;
        }
        return null;
    }

    private static int nextId(JSONArray rows) throws Exception {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) max = Math.max(max, rows.getJSONObject(i).getInt("id"));
        return max + 1;
    }

    /** The newest admin bookmarks version of the seed and where its database is. */
    private static Object bookmarkVersion() throws Exception {
        int version = 0;
        String note = "";
        JSONArray versions = Backend.store.seedArray("admin_bookmark_versions");
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getInt("version") > version) { version = v.getInt("version"); note = v.optString("note"); }
        }
        return new JSONObject().put("version", version).put("note", note)
            .put("url", "https://library-backend.example" + ADMIN_DB_PATH)
            .put("count", Backend.store.seedArray("admin_bookmarks").length());
    }

    /** bookmarks_admin.db: table AdminBookmarks(id, title, page, parentId, isFolder, bookName) from the seed. */
    static synchronized File adminBookmarksDb() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "stub-bookmarks-admin-" + ProcessHandle.current().pid() + ".db");
        file.delete();
        new File(file.getPath() + "-journal").delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE AdminBookmarks (id INTEGER PRIMARY KEY, title TEXT, page INTEGER, parentId INTEGER, isFolder INTEGER, bookName TEXT)");
            JSONArray rows = Backend.store.seedArray("admin_bookmarks");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject b = rows.getJSONObject(i);
                db.execSQL("INSERT INTO AdminBookmarks (id, title, page, parentId, isFolder, bookName) VALUES (?,?,?,?,?,?)",
                    new Object[]{b.getInt("id"), b.getString("title"), b.isNull("page") ? null : b.getInt("page"),
                        b.optInt("parentId"), b.optInt("isFolder"), b.getString("bookName")});
            }
        } finally {
            db.close();
        }
        return file;
    }

    /** Own reading totals per book: a total only grows; totals are summed over all readers. */
    private static Object syncReadTime(Request r) throws Exception {
        String email = r.param("email", "").trim().toLowerCase();
        if (email.isEmpty()) return refused("email");
        JSONArray books = new JSONArray(r.param("books", "[]"));
        JSONArray accepted = new JSONArray();
        JSONArray totals = new JSONArray();
        synchronized (ReaderMarks.class) {
            JSONArray rows = Backend.store.table("read_time");
            for (int i = 0; i < books.length() && i < 80; i++) {
                JSONObject b = books.getJSONObject(i);
                int bookId = b.optInt("bookId");
                long own = b.optLong("ownMs");
                if (bookId <= 0 || own < 0) continue;
                JSONObject row = null;
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject x = rows.getJSONObject(j);
                    if (x.getString("email").equals(email) && x.getInt("bookId") == bookId) row = x;
                }
                if (row == null) rows.put(row = new JSONObject().put("email", email).put("bookId", bookId).put("ms", 0L));
                row.put("ms", Math.max(row.getLong("ms"), own));
                accepted.put(new JSONObject().put("bookId", bookId).put("sentMs", row.getLong("ms")));
                long sum = 0;
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject x = rows.getJSONObject(j);
                    if (x.getInt("bookId") == bookId) sum += x.getLong("ms");
                }
                totals.put(new JSONObject().put("bookId", bookId).put("totalMs", sum));
            }
        }
        return new JSONObject().put("ok", true).put("accepted", accepted).put("totals", totals);
    }

    /** Month totals of a signed-in reader; an item whose seq was taken before is acknowledged, not added again. */
    private static Object pcSyncRead(Request r) throws Exception {
        if (!Accounts.hasSession(r)) return refused("session");
        String email = r.param("email").trim().toLowerCase();
        JSONArray books = new JSONArray(r.param("books", "[]"));
        JSONArray accepted = new JSONArray();
        synchronized (ReaderMarks.class) {
            JSONArray months = Backend.store.table("read_times");
            JSONObject user = GmailUsers.user(email);
            JSONArray seen = Backend.store.table("read_month_seq");
            for (int i = 0; i < books.length(); i++) {
                JSONObject b = books.getJSONObject(i);
                int bookId = b.optInt("bookId");
                String month = b.optString("month");
                long add = b.optLong("addMs");
                long seq = b.optLong("seq");
                if (bookId <= 0 || add < 0 || !month.matches("\\d{4}-\\d{2}")) continue;
                String key = email + "|" + bookId + "|" + month + "|" + seq;
                boolean taken = false;
                for (int j = 0; j < seen.length(); j++) if (seen.getString(j).equals(key)) taken = true;
                if (!taken) {
                    seen.put(key);
                    JSONObject row = null;
                    for (int j = 0; j < months.length(); j++) {
                        JSONObject x = months.getJSONObject(j);
                        if (x.getString("email").equals(email) && x.getInt("bookId") == bookId && x.getString("month").equals(month)) row = x;
                    }
                    if (row == null) months.put(row = new JSONObject().put("email", email).put("bookId", bookId).put("month", month).put("ms", 0L)
                        .put("name", user == null ? "" : user.optString("name")));
                    row.put("ms", row.getLong("ms") + add);
                }
                accepted.put(new JSONObject().put("bookId", bookId).put("month", month).put("addedMs", add).put("seq", seq));
            }
        }
        return new JSONObject().put("ok", true).put("early", false)
            .put("nextMs", EVERY_MS).put("accepted", accepted);
    }
}
