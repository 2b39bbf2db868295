/*
 * Part of the backend stand-in (see Backend.java): the home notices (listNotices on
 * library.example). Stands in for the notices the library's admins publish: the seed's notices
 * (stubs/seed/notices.json) that the asking account has not dismissed (dismissNotice, table
 * dismissedNotices {email, id}).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Notices {
    private Notices() {}

    static void register() {
        Backend.ACTIONS.put("listNotices", Notices::list);
        Backend.ACTIONS.put("dismissNotice", Notices::dismiss);
    }

    private static synchronized boolean dismissed(String email, int id) throws Exception {
        JSONArray rows = Backend.store.table("dismissedNotices");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            if (o.getString("email").equals(email) && o.getInt("id") == id) return true;
        }
        return false;
    }

    private static Object list(Request r) throws Exception {
        String email = r.param("email", "").trim().toLowerCase();
        JSONArray seed = Backend.store.seedArray("notices"), data = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject n = seed.getJSONObject(i);
            if (!email.isEmpty() && dismissed(email, n.getInt("id"))) continue;
            data.put(n);
        }
        return new JSONObject().put("ok", true).put("data", data);
    }

    private static synchronized Object dismiss(Request r) throws Exception {
        String email = Accounts.requireSession(r);
        int id = r.intParam("id", 0);
        if (!dismissed(email, id)) Backend.store.table("dismissedNotices").put(new JSONObject().put("email", email).put("id", id));
        return new JSONObject().put("ok", true);
    }
}
