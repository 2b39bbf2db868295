/* Part of the backend stand-in (see Backend.java): stands in for the reading-routine actions of
   https://library-backend.example/student_api/api.php (ReadingRoutineSync): a creator (teacher or
   guardian) assigns routines to a student's email, the student accepts or revokes the creator, the
   student's progress goes up by day and the creator reads it back. Every call carries sessionToken,
   which must be the current session of the email acting (creatorEmail or studentEmail). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Routines {
    private Routines() {}

    static void register() {
        Backend.ACTIONS.put("pushReadingRoutines", Routines::push);
        Backend.ACTIONS.put("listReadingRoutines", Routines::listForStudent);
        Backend.ACTIONS.put("setReadingRoutineTrust", Routines::setTrust);
        Backend.ACTIONS.put("unlinkReadingStudent", Routines::unlink);
        Backend.ACTIONS.put("deleteReadingRoutine", Routines::delete);
        Backend.ACTIONS.put("pushReadingRoutineProgress", Routines::pushProgress);
        Backend.ACTIONS.put("listCreatorReadingRoutines", Routines::listForCreator);
        Backend.ACTIONS.put("listReadingRoutineProgress", Routines::listProgress);
    }

    /** The lower-cased email in field, which must hold the request's session, or a refusal. */
    private static String actor(Request r, String field) {
        String email = r.param(field, "").trim().toLowerCase();
        String token = r.param("sessionToken", "");
        if (!email.contains("@")) throw new Request.Refused(400, field + " missing");
        if (token.isEmpty() || !token.equals(Accounts.SESSIONS.get(email))) {
            throw new Request.Refused(401, "not signed in");
        }
        return email;
    }

    private static JSONArray routines() { return Backend.store.table("reading_routines"); }
    private static JSONArray trusts() { return Backend.store.table("reading_routine_trusts"); }
    private static JSONArray progress() { return Backend.store.table("reading_routine_progress"); }

    /** accepted | revoked | pending: what the student decided about this creator. */
    private static String trustOf(String student, String creator) {
        JSONArray t = trusts();
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.optJSONObject(i);
            if (o.optString("studentEmail").equals(student) && o.optString("creatorEmail").equals(creator)) {
                return o.optString("status");
            }
        }
        return "pending";
    }

    private static long nextId(JSONArray a, String field) {
        long max = 0;
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optLong(field));
        return max + 1;
    }

    private static final String[] FIELDS = {"setterRole", "bookId", "bookTitle", "bookWriter", "hour", "minute",
        "repeatMode", "weekDays", "durationMinutes", "note", "onceDateMillis", "readMethod", "enabled", "createdAt",
        "assignReadMs"};

    static Object push(Request r) throws Exception {
        String creator = actor(r, "creatorEmail");
        JSONArray in = new JSONArray(r.param("routines", "[]"));
        JSONArray saved = new JSONArray();
        synchronized (Backend.store) {
            JSONArray all = routines();
            for (int i = 0; i < in.length(); i++) {
                JSONObject row = in.getJSONObject(i);
                String key = row.optString("clientKey");
                String student = row.optString("studentEmail").trim().toLowerCase();
                if (key.isEmpty() || !student.contains("@") || student.equals(creator)) continue;
                JSONObject target = null;
                for (int k = 0; k < all.length(); k++) {
                    JSONObject o = all.getJSONObject(k);
                    if (o.optString("creatorEmail").equals(creator) && o.optString("clientKey").equals(key)) target = o;
                }
                if (target == null) {
                    target = new JSONObject().put("serverId", nextId(all, "serverId"))
                        .put("clientKey", key).put("creatorEmail", creator);
                    all.put(target);
                }
                target.put("studentEmail", student);
                for (String f : FIELDS) if (row.has(f)) target.put(f, row.get(f));
                saved.put(new JSONObject().put("clientKey", key).put("serverId", target.getLong("serverId")));
            }
        }
        return new JSONObject().put("ok", true).put("saved", saved);
    }

    static Object listForStudent(Request r) throws Exception {
        String student = actor(r, "studentEmail");
        JSONArray out = new JSONArray();
        JSONArray creators = new JSONArray();
        JSONArray all = routines();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!o.optString("studentEmail").equals(student)) continue;
            String creator = o.optString("creatorEmail");
            out.put(new JSONObject(o.toString()).put("permissionStatus", trustOf(student, creator)));
        }
        JSONArray t = trusts();
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (o.optString("studentEmail").equals(student)) {
                creators.put(new JSONObject().put("creatorEmail", o.optString("creatorEmail")).put("status", o.optString("status")));
            }
        }
        return new JSONObject().put("ok", true).put("routines", out).put("trusts", creators);
    }

    static Object setTrust(Request r) throws Exception {
        String student = actor(r, "studentEmail");
        String creator = r.param("creatorEmail", "").trim().toLowerCase();
        String status = r.param("status", "").trim().toLowerCase();
        if (!creator.contains("@") || !(status.equals("accepted") || status.equals("revoked"))) {
            throw new Request.Refused(400, "creatorEmail and status accepted|revoked required");
        }
        synchronized (Backend.store) {
            JSONArray t = trusts();
            JSONObject row = null;
            for (int i = 0; i < t.length(); i++) {
                JSONObject o = t.getJSONObject(i);
                if (o.optString("studentEmail").equals(student) && o.optString("creatorEmail").equals(creator)) row = o;
            }
            if (row == null) {
                row = new JSONObject().put("studentEmail", student).put("creatorEmail", creator);
                t.put(row);
            }
            row.put("status", status);
        }
        return new JSONObject().put("ok", true).put("status", status);
    }

    static Object unlink(Request r) throws Exception {
        String creator = actor(r, "creatorEmail");
        String student = r.param("studentEmail", "").trim().toLowerCase();
        int removed = 0;
        synchronized (Backend.store) {
            JSONArray all = routines();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                if (o.optString("creatorEmail").equals(creator) && o.optString("studentEmail").equals(student)) {
                    all.remove(i);
                    removed++;
                }
            }
        }
        return new JSONObject().put("ok", true).put("removed", removed);
    }

    static Object delete(Request r) throws Exception {
        String creator = actor(r, "creatorEmail");
        long serverId = Long.parseLong(r.param("serverId", "0").trim());
        String key = r.param("clientKey", "");
        if (serverId <= 0 && key.isEmpty()) throw new Request.Refused(400, "serverId or clientKey required");
        int deleted = 0;
        synchronized (Backend.store) {
            JSONArray all = routines();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                boolean match = (serverId > 0 && o.optLong("serverId") == serverId)
                    || (!key.isEmpty() && o.optString("clientKey").equals(key));
                if (match && o.optString("creatorEmail").equals(creator)) {
                    all.remove(i);
                    deleted++;
                }
            }
        }
        return new JSONObject().put("ok", true).put("deleted", deleted);
    }

    static Object pushProgress(Request r) throws Exception {
        String student = actor(r, "studentEmail");
        JSONArray in = new JSONArray(r.param("progress", "[]"));
        int saved = 0;
        synchronized (Backend.store) {
            JSONArray all = routines();
            JSONArray prog = progress();
            for (int i = 0; i < in.length(); i++) {
                JSONObject row = in.getJSONObject(i);
                JSONObject routine = null;
                for (int k = 0; k < all.length(); k++) {
                    JSONObject o = all.getJSONObject(k);
                    boolean match = (row.optLong("serverRoutineId") > 0 && o.optLong("serverId") == row.optLong("serverRoutineId"))
                        || (!row.optString("clientKey").isEmpty() && o.optString("clientKey").equals(row.optString("clientKey")));
                    if (match && o.optString("studentEmail").equals(student)) routine = o;
                }
                String dayKey = row.optString("dayKey");
                if (routine == null || dayKey.length() != 10) continue;
                long id = routine.getLong("serverId");
                JSONObject target = null;
                for (int k = 0; k < prog.length(); k++) {
                    JSONObject p = prog.getJSONObject(k);
                    if (p.optLong("serverRoutineId") == id && p.optString("dayKey").equals(dayKey)) target = p;
                }
                if (target == null) {
                    target = new JSONObject().put("serverRoutineId", id).put("dayKey", dayKey);
                    prog.put(target);
                }
                target.put("studentEmail", student)
                    .put("bookId", row.optInt("bookId"))
                    .put("bookTitle", row.optString("bookTitle"))
                    .put("targetMinutes", row.optInt("targetMinutes"))
                    .put("readMinutes", row.optInt("readMinutes"))
                    .put("completed", row.optBoolean("completed"));
                saved++;
            }
        }
        return new JSONObject().put("ok", true).put("saved", saved);
    }

    static Object listForCreator(Request r) throws Exception {
        String creator = actor(r, "creatorEmail");
        String student = r.param("studentEmail", "").trim().toLowerCase();
        JSONArray out = new JSONArray();
        JSONArray all = routines();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!o.optString("creatorEmail").equals(creator)) continue;
            if (!student.isEmpty() && !o.optString("studentEmail").equals(student)) continue;
            out.put(new JSONObject(o.toString()).put("permissionStatus", trustOf(o.optString("studentEmail"), creator)));
        }
        return new JSONObject().put("ok", true).put("routines", out);
    }

    static Object listProgress(Request r) throws Exception {
        String creator = actor(r, "creatorEmail");
        String student = r.param("studentEmail", "").trim().toLowerCase();
        String dayKey = r.param("dayKey", "");
        JSONArray out = new JSONArray();
        JSONArray all = routines();
        JSONArray prog = progress();
        for (int k = 0; k < prog.length(); k++) {
            JSONObject p = prog.getJSONObject(k);
            if (!p.optString("studentEmail").equals(student)) continue;
            if (!dayKey.isEmpty() && !p.optString("dayKey").equals(dayKey)) continue;
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.optLong("serverId") == p.optLong("serverRoutineId") && o.optString("creatorEmail").equals(creator)) {
                    out.put(new JSONObject(p.toString()));
                }
            }
        }
        return new JSONObject().put("ok", true).put("progress", out);
    }
}
