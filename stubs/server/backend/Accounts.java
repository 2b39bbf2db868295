/* Part of the backend stand-in (see Backend.java): accounts and sessions. */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class Accounts {
    /** email -> the session token of the device that signed in last. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private Accounts() {}

    static void register() {
    }

    /** The email inside a Google ID token of the sign-in stand-in (a JWT whose payload names it). */
    public static String emailOfIdToken(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return payload.getString("email").trim().toLowerCase();
        } catch (Exception e) {
            throw new Request.Refused(401, "invalid id token");
        }
    }

    /** Issues a new session token for email; a device that held the old one is displaced. */
    public static String openSession(String email) {
        String token = UUID.randomUUID().toString();
        SESSIONS.put(email.trim().toLowerCase(), token);
        return token;
    }

    /** True when the request's email and sessionToken are the account's current session. */
    public static boolean hasSession(Request r) {
        String email = r.param("email", "").trim().toLowerCase();
        String token = r.param("sessionToken", r.param("session_token", ""));
        return !email.isEmpty() && token.equals(SESSIONS.get(email));
    }

    /** The signed-in email of the request, or a 401 refusal. */
    public static String requireSession(Request r) {
        if (!hasSession(r)) throw new Request.Refused(401, "not signed in");
        return r.param("email").trim().toLowerCase();
    }

    /** True when the seed names email as a library admin. */
    public static boolean isAdmin(String email) {
        org.json.JSONArray admins = Backend.store.seedArray("admins");
        for (int i = 0; i < admins.length(); i++) {
            if (admins.optString(i).equalsIgnoreCase(email == null ? "" : email.trim())) return true;
        }
        return false;
    }
}
