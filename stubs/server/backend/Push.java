/* Part of the backend stand-in (see Backend.java): stands in for register_fcm.php on
   push-register.example (AppPush) and library-server.example (LibraryPush): keeps one row a device
   and host with the FCM token, the email and the topics/roles. Firebase's own servers are not
   rebuilt; a test delivers the message to the app's messaging service itself. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Push {
    private Push() {}

    static void register() {
        Backend.PATHS.put("/student_api/register_fcm.php", Push::registerToken);
    }

    static Object registerToken(Request r) throws Exception {
        String token = r.param("fcmToken", "").trim();
        String deviceId = r.param("deviceId", "").trim();
        if (token.isEmpty() || deviceId.isEmpty()) throw new Request.Refused(400, "fcmToken and deviceId required");
        synchronized (Backend.store) {
            JSONArray devices = Backend.store.table("fcm_devices");
            JSONObject row = null;
            for (int i = 0; i < devices.length(); i++) {
                JSONObject o = devices.getJSONObject(i);
                if (o.optString("deviceId").equals(deviceId) && o.optString("host").equals(r.host)) row = o;
            }
            if (row == null) {
                row = new JSONObject().put("deviceId", deviceId).put("host", r.host);
                devices.put(row);
            }
            row.put("fcmToken", token)
                .put("email", r.param("email", "").trim().toLowerCase())
                .put("viewer", r.param("viewer", "public"))
                .put("roles", r.param("roles", "public"))
                .put("app", r.param("app", ""));
        }
        return new JSONObject().put("success", true).put("status", "registered");
    }
}
