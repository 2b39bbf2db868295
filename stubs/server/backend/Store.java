/* Part of the backend stand-in (see Backend.java): its state, in memory, seeded from stubs/seed/*.json. */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
    /** The seed as read: sections, categories, writers, publishers, books, trees, admins... */
    public final JSONObject seed;
    /** Tables the actions keep, by name: each a JSON array of row objects. */
    private final Map<String, JSONArray> tables = new ConcurrentHashMap<>();

    private Store(JSONObject seed) {
        this.seed = seed;
    }

    /** Every stubs/seed/*.json, their top-level keys merged into one seed. */
    static Store seeded() throws Exception {
        JSONObject seed = new JSONObject();
        java.io.File[] parts = dir().toFile().listFiles((d, n) -> n.endsWith(".json"));
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (java.io.File f : parts) {
                JSONObject part = new JSONObject(Files.readString(f.toPath(), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String k = it.next();
                    seed.put(k, part.get(k));
                }
            }
        }
        return new Store(seed);
    }

    /** The seed folder, stubs/seed. */
    public static Path dir() {
        return Path.of(System.getProperty("stub.seed", "stubs/seed")).toAbsolutePath();
    }

    /** A kept table (created empty on first use). */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** The seed's array under name, or an empty one. */
    public JSONArray seedArray(String name) {
        JSONArray a = seed.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    /** The folder that holds the seed's files (PDFs, covers): stubs/seed/files. */
    public static Path files() {
        return dir().resolve("files");
    }
}
