/* Part of the backend stand-in (see Backend.java): Google accounts, their roles and book access,
 * the single-device session, and the profile details (library.example, shop.example, api.example). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class GmailUsers {
    private GmailUsers() {}

    static void register() {
        Backend.ACTIONS.put("saveGmailUser", GmailUsers::saveGmailUser);
        Backend.ACTIONS.put("gmailViewer", GmailUsers::gmailViewer);
        Backend.ACTIONS.put("bookAccessList", r -> new JSONObject().put("ok", true).put("data", accessRows()));
        Backend.ACTIONS.put("deleteGmailAccount", GmailUsers::deleteGmailAccount);
        Backend.ACTIONS.put("checkGmailSession", GmailUsers::checkGmailSession);
        Backend.ACTIONS.put("loadGmailProfile", GmailUsers::loadGmailProfile);
        Backend.ACTIONS.put("saveGmailProfile", GmailUsers::saveGmailProfile);
    }

    /** The account's row in the users table, or null. */
    static JSONObject user(String email) throws Exception {
        JSONArray users = Backend.store.table("gmailUsers");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    /** Seeded accounts get their roles; any other account is a plain public reader. */
    private static JSONObject seededAccess(String email) throws Exception {
        JSONArray seeded = Backend.store.seedArray("gmailUsers");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject u = seeded.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(email)) return u;
        }
        return new JSONObject().put("viewer", "public")
            .put("roles", new JSONArray().put(Accounts.isAdmin(email) ? "admin" : "public"));
    }

    private static JSONObject roleLabels() {
        JSONObject labels = Backend.store.seed.optJSONObject("roleLabels");
        return labels == null ? new JSONObject() : labels;
    }

    private static Object saveGmailUser(Request r) throws Exception {
        String email = Accounts.emailOfIdToken(r.param("idToken", ""));
        JSONArray blocked = Backend.store.seedArray("gmailBlocked");
        for (int i = 0; i < blocked.length(); i++) {
            if (blocked.optString(i).equalsIgnoreCase(email)) {
                return new JSONObject().put("ok", false).put("error", "এই অ্যাকাউন্ট বন্ধ আছে");
            }
        }
        String[] parts = r.param("idToken").split("\\.");
        JSONObject payload = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), java.nio.charset.StandardCharsets.UTF_8));
        JSONObject row;
        synchronized (GmailUsers.class) {
            row = user(email);
            if (row == null) {
                JSONObject access = seededAccess(email);
                row = new JSONObject().put("email", email)
                    .put("viewer", access.optString("viewer", "public"))
                    .put("roles", access.optJSONArray("roles"));
                Backend.store.table("gmailUsers").put(row);
            }
            row.put("name", payload.optString("name", email)).put("photo", payload.optString("picture", ""))
                .put("deviceId", r.param("deviceId", "phone"));
        }
        String session = Accounts.openSession(email);
        JSONObject user = new JSONObject()
            .put("name", row.getString("name")).put("email", email).put("photo", row.getString("photo"))
            .put("viewer", row.getString("viewer")).put("roles", row.getJSONArray("roles"))
            .put("roleLabels", roleLabels()).put("session", session);
        return new JSONObject().put("ok", true).put("user", user);
    }

    private static Object gmailViewer(Request r) throws Exception {
        String email = r.param("email", "").trim().toLowerCase();
        JSONObject row = user(email);
        JSONObject access = row != null ? row : seededAccess(email);
        return new JSONObject().put("ok", true).put("viewer", access.optString("viewer", "public"))
            .put("roles", access.optJSONArray("roles")).put("roleLabels", roleLabels());
    }

    private static JSONArray accessRows() {
        JSONArray rows = Backend.store.seedArray("bookAccess");
        return rows;
    }

    private static Object deleteGmailAccount(Request r) throws Exception {
        String email = Accounts.emailOfIdToken(r.param("idToken", ""));
        boolean removed = false;
        synchronized (GmailUsers.class) {
            JSONArray users = Backend.store.table("gmailUsers");
            for (int i = users.length() - 1; i >= 0; i--) {
                if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) { users.remove(i); removed = true; }
            }
        }
        Accounts.SESSIONS.remove(email);
        return new JSONObject().put("ok", removed);
    }

    /** Active only for the token of the device that signed in last. */
    private static Object checkGmailSession(Request r) throws Exception {
        String email = r.param("email", "").trim().toLowerCase();
        String current = Accounts.SESSIONS.get(email);
        boolean active = current != null && current.equals(r.param("token", ""));
        JSONObject out = new JSONObject().put("ok", true).put("active", active);
        if (active) out.put("token", current);
        return out;
    }

    private static final String[] DETAIL_FIELDS = {"name", "gender", "religion", "shakha", "mazhab", "dhara", "address", "mobile", "birth"};

    private static Object loadGmailProfile(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        JSONObject row = user(email);
        JSONObject details = row == null ? null : row.optJSONObject("details");
        if (details == null) return new JSONObject().put("ok", true).put("found", false);
        JSONObject out = new JSONObject().put("ok", true).put("found", true);
        for (String f : DETAIL_FIELDS) out.put(f, details.optString(f, ""));
        out.put("locationOn", details.optBoolean("locationOn"));
        return out;
    }

    private static Object saveGmailProfile(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        JSONObject row = user(email);
        if (row == null) return new JSONObject().put("ok", false).put("error", "user");
        JSONObject details = new JSONObject();
        for (String f : DETAIL_FIELDS) details.put(f, r.param(f, ""));
        details.put("locationOn", "1".equals(r.param("locationOn", "0")));
        row.put("details", details);
        return new JSONObject().put("ok", true);
    }
}
