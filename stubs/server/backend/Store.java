/* Part of the backend stand-in (see Backend.java): its state, in memory, seeded from stubs/seed.json. */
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

    static Store seeded() throws Exception {
        Path file = Path.of(System.getProperty("stub.seed", "stubs/seed.json"));
        String text = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "{}";
        return new Store(new JSONObject(text));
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

    /** Directory that holds the seed's files (PDFs, covers), beside seed.json. */
    public static Path files() {
        return Path.of(System.getProperty("stub.seed", "stubs/seed.json")).toAbsolutePath().getParent().resolve("files");
    }
}
