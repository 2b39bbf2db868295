/*
 * Part of the backend stand-in (see Backend.java): Google Drive REST v3 (www.googleapis.com) for the
 * app's Drive import, data save and media backup. Each account's files are kept apart; the account is
 * the one named by the bearer token of the Identity authorization stand-in (stubs/android/.../identity).
 * Covers files list with the app's q filters, files/<id>?alt=media (with Range), folder create,
 * multipart and media upload, delete and about.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each account's Drive files as records in the store's "drive_files" table, with an owner, a
 * single parent and Base64 content; the account comes from the bearer token, and every read, list
 * and delete filters on that owner. Unlike Google Drive, the token is never checked: any bearer of
 * "stub-drive-token." followed by text containing "@" is accepted as that address.
 */
final class Drive {
    static final String TOKEN_PREFIX = "stub-drive-token.";
    static final String FOLDER = "application/vnd.google-apps.folder";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static long lastMillis;

    private Drive() {}

    static void register() {
        Backend.PATHS.put("/drive/v3/about", Drive::about);
        Backend.PREFIXES.put("/drive/v3/files", Drive::files);
        Backend.PREFIXES.put("/upload/drive/v3/files", Drive::upload);
    }

    /** The account of the request's bearer token, or a 401 refusal. */
    static String account(Request r) throws Exception {
        String token = r.bearer();
        if (token == null || !token.startsWith(TOKEN_PREFIX) || !token.contains("@")) {
            throw new Request.Refused(401, "invalid credentials");
        }
        return token.substring(TOKEN_PREFIX.length()).trim().toLowerCase();
    }

    private static JSONArray table() throws Exception {
        return Backend.store.table("drive_files");
    }

    private static Object about(Request r) throws Exception {
        String email = account(r);
        JSONObject user = new JSONObject().put("emailAddress", email).put("displayName", email.substring(0, email.indexOf('@')));
        return new JSONObject().put("user", user);
    }

    private static Object files(Request r) throws Exception {
        String email = account(r);
        String rest = r.path.substring("/drive/v3/files".length());
        if (rest.isEmpty() || rest.equals("/")) {
            if ("POST".equals(r.method)) return create(email, r.json == null ? new JSONObject() : r.json, null);
            return list(email, r);
        }
        String id = java.net.URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8);
        JSONObject file = find(email, id);
        if (file == null) throw new Request.Refused(404, "File not found: " + id);
        switch (r.method) {
            case "DELETE":
                delete(email, id);
                return "";
            case "GET":
                if ("media".equals(r.param("alt"))) return media(file, r.headers.get("range"));
                return view(file);
            default:
                throw new Request.Refused(405, "method not allowed");
        }
    }

    private static Object upload(Request r) throws Exception {
        String email = account(r);
        if (!"POST".equals(r.method)) throw new Request.Refused(405, "method not allowed");
        String type = r.param("uploadType", "media");
        // A simple upload ignores the Content-Type header, so the file is always "Untitled" and
        // application/octet-stream; Google Drive records the upload's Content-Type.
        if (type.equals("media")) return create(email, new JSONObject().put("name", "Untitled"), r.body);
        if (!type.equals("multipart")) throw new Request.Refused(400, "unsupported uploadType");
        String ct = r.headers.getOrDefault("content-type", "");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) throw new Request.Refused(400, "no boundary");
        List<byte[]> parts = multipartRelated(r.body, m.group(1));
        if (parts.size() < 2) throw new Request.Refused(400, "multipart upload needs metadata and media");
        JSONObject meta = new JSONObject(new String(parts.get(0), StandardCharsets.UTF_8));
        return create(email, meta, parts.get(1));
    }

    /** The bodies of a multipart/related message, in order (headers stripped). */
    private static List<byte[]> multipartRelated(byte[] body, String boundary) throws Exception {
        List<byte[]> out = new ArrayList<>();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            int next = indexOf(body, sep, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            out.add(Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) throws Exception {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static synchronized String now() throws Exception {
        long t = Math.max(System.currentTimeMillis(), lastMillis + 1);
        lastMillis = t;
        return TIME.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(t), ZoneOffset.UTC));
    }

    private static JSONObject create(String email, JSONObject meta, byte[] content) throws Exception {
        String name = meta.optString("name", "").trim();
        // A blank name is refused here; Google Drive accepts a create without a name and calls the
        // file "Untitled".
        if (name.isEmpty()) throw new Request.Refused(400, "name required");
        JSONArray parents = meta.optJSONArray("parents");
        String parent = parents == null || parents.length() == 0 ? "root" : parents.getString(0);
        if (!parent.equals("root")) {
            JSONObject p = find(email, parent);
            if (p == null || !FOLDER.equals(p.optString("mimeType"))) throw new Request.Refused(404, "File not found: " + parent);
        }
        String mime = meta.optString("mimeType", content == null ? "application/octet-stream" : "application/octet-stream");
        JSONObject file = new JSONObject()
                .put("id", UUID.randomUUID().toString().replace("-", "").substring(0, 20))
                .put("owner", email)
                .put("name", name)
                .put("mimeType", mime)
                .put("parent", parent)
                .put("description", meta.optString("description", ""))
                .put("modifiedTime", now())
                .put("trashed", false);
        if (!FOLDER.equals(mime)) {
            byte[] data = content == null ? new byte[0] : content;
            file.put("size", String.valueOf(data.length)).put("content", Base64.getEncoder().encodeToString(data));
        }
        synchronized (Drive.class) {
            table().put(file);
        }
        return view(file);
    }

    private static JSONObject view(JSONObject f) throws Exception {
        JSONObject o = new JSONObject()
                .put("id", f.getString("id"))
                .put("name", f.getString("name"))
                .put("mimeType", f.getString("mimeType"))
                .put("modifiedTime", f.getString("modifiedTime"))
                .put("parents", new JSONArray().put(f.getString("parent")));
        if (f.has("size")) o.put("size", f.getString("size"));
        if (!f.optString("description").isEmpty()) o.put("description", f.getString("description"));
        return o;
    }

    private static synchronized JSONObject find(String email, String id) throws Exception {
        JSONArray t = table();
        for (int i = 0; i < t.length(); i++) {
            JSONObject f = t.getJSONObject(i);
            if (f.getString("id").equals(id) && f.getString("owner").equals(email)) return f;
        }
        return null;
    }

    /** Deletes a file, or a folder with everything under it. */
    private static synchronized void delete(String email, String id) throws Exception {
        JSONArray t = table();
        List<String> gone = new ArrayList<>();
        gone.add(id);
        for (int k = 0; k < gone.size(); k++) {
            for (int i = 0; i < t.length(); i++) {
                JSONObject f = t.getJSONObject(i);
                if (f.getString("owner").equals(email) && f.getString("parent").equals(gone.get(k))) gone.add(f.getString("id"));
            }
        }
        for (int i = t.length() - 1; i >= 0; i--) {
            JSONObject f = t.getJSONObject(i);
            if (f.getString("owner").equals(email) && gone.contains(f.getString("id"))) t.remove(i);
        }
    }

    private static byte[] media(JSONObject file, String range) throws Exception {
        if (FOLDER.equals(file.optString("mimeType"))) throw new Request.Refused(403, "Only files with binary content can be downloaded");
        byte[] data = Base64.getDecoder().decode(file.optString("content", ""));
        // A suffix range such as "bytes=-500", which Google Drive answers with the last 500 bytes,
        // fails this match and returns the whole file.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
            int to = m.group(2).isEmpty() ? data.length : (int) Math.min(Long.parseLong(m.group(2)) + 1, data.length);
            return Arrays.copyOfRange(data, from, Math.max(from, to));
        }
        return data;
    }

    /** One clause of a Drive query, tested against a file. */
    private interface Clause {
        boolean test(JSONObject f) throws Exception;
    }

    private static final String QUOTED = "'((?:\\\\'|[^'])*)'";
    private static final Pattern[] CLAUSES = {
        Pattern.compile("name\\s*=\\s*" + QUOTED),
        Pattern.compile("name\\s+contains\\s+" + QUOTED),
        Pattern.compile("mimeType\\s*(!=|=)\\s*" + QUOTED),
        Pattern.compile(QUOTED + "\\s+in\\s+parents"),
        Pattern.compile("trashed\\s*=\\s*(true|false)"),
    };

    /**
     * Only the five clause forms above, joined by "and", are accepted; "or", "not" and
     * parentheses, which Google Drive accepts, get a 400 here.
     */
    private static List<Clause> parse(String q) throws Exception {
        List<Clause> out = new ArrayList<>();
        String rest = q == null ? "" : q.trim();
        while (!rest.isEmpty()) {
            Clause clause = null;
            int used = 0;
            for (int k = 0; k < CLAUSES.length && clause == null; k++) {
                Matcher m = CLAUSES[k].matcher(rest);
                if (!m.lookingAt()) continue;
                used = m.end();
                switch (k) {
                    case 0: { String v = unquote(m.group(1)); clause = f -> f.getString("name").equals(v); break; }
                    case 1: { String v = unquote(m.group(1)); clause = f -> f.getString("name").contains(v); break; }
                    case 2: {
                        boolean not = m.group(1).equals("!=");
                        String v = unquote(m.group(2));
                        clause = f -> f.getString("mimeType").equals(v) != not;
                        break;
                    }
                    case 3: { String v = unquote(m.group(1)); clause = f -> f.getString("parent").equals(v); break; }
                    default: { boolean v = m.group(1).equals("true"); clause = f -> f.optBoolean("trashed") == v; break; }
                }
            }
            if (clause == null) throw new Request.Refused(400, "Invalid Value: q");
            out.add(clause);
            rest = rest.substring(used).trim();
            if (rest.isEmpty()) break;
            Matcher and = Pattern.compile("(?i)and\\s+").matcher(rest);
            if (!and.lookingAt()) throw new Request.Refused(400, "Invalid Value: q");
            rest = rest.substring(and.end());
        }
        return out;
    }

    private static String unquote(String v) throws Exception {
        return v.replace("\\'", "'").replace("\\\\", "\\");
    }

    private static Object list(String email, Request r) throws Exception {
        List<Clause> clauses = parse(r.param("q"));
        List<JSONObject> found = new ArrayList<>();
        synchronized (Drive.class) {
            JSONArray t = table();
            rows:
            for (int i = 0; i < t.length(); i++) {
                JSONObject f = t.getJSONObject(i);
                if (!f.getString("owner").equals(email)) continue;
                for (Clause c : clauses) if (!c.test(f)) continue rows;
                found.add(f);
            }
        }
        // Other orderBy keys are ignored and leave files in table order.
        String order = r.param("orderBy", "");
        if (order.startsWith("modifiedTime")) {
            found.sort((a, b) -> a.optString("modifiedTime").compareTo(b.optString("modifiedTime")));
            if (order.endsWith("desc")) java.util.Collections.reverse(found);
        }
        // No nextPageToken is returned, so files past pageSize can't be reached, unlike Google
        // Drive's paging.
        int size = Math.max(1, r.intParam("pageSize", 100));
        JSONArray files = new JSONArray();
        for (int i = 0; i < found.size() && i < size; i++) files.put(view(found.get(i)));
        return new JSONObject().put("files", files);
    }
}
