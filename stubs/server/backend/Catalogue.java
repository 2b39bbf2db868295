/*
 * Part of the backend stand-in (see Backend.java): the library's catalogue. Stands in for the PHP
 * files shop.example/student_api/fununia_library_version_check.php, library.example/student_api/
 * {shariah,madani,darse}_nisab_tree.php, firaq_batila_tree.php, category_tree.php, the api.php
 * actions listHomePageSetup, listPopular and listPopularWriters (counting the downloads that
 * Downloads.java records), the book files
 * (BooksOfApps/<book>.pdf, its -preview.pdf, covers), the catalogue SQLite file that the
 * version check's db_url names and the app update file its apk_url names (not signed with the
 * app's key, so the app must refuse to install it). Seed: stubs/seed/catalogue.json, files: stubs/seed/files.
 * The catalogue file is built from the seed with the schema of data/AppDatabase_Impl.java through
 * android.database.sqlite, so it is served inside the app's (Robolectric) JVM.
 */
package backend;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Catalogue {
    static final String DB_PATH = "/student_api/catalogue/fununia_library.db";
    /** The catalogue tables, as data/AppDatabase_Impl.java creates them, plus the tree tables. */
    static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS `sections` (`sectionId` INTEGER NOT NULL, `sectionName_bn` TEXT, `sectionName_ar` TEXT, `sectionName_en` TEXT, `serialNo` INTEGER, `shariahNisab` TEXT, `madaniNisab` TEXT, `darseNizami` TEXT, PRIMARY KEY(`sectionId`))",
        "CREATE TABLE IF NOT EXISTS `categories` (`categoryId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `categoryName_en` TEXT NOT NULL, `categoryName_bn` TEXT NOT NULL, `categoryName_ar` TEXT NOT NULL, `serialNo` INTEGER, `shariahNisab` TEXT, `madaniNisab` TEXT, `darseNizami` TEXT, PRIMARY KEY(`categoryId`))",
        "CREATE TABLE IF NOT EXISTS `books` (`bookId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookTitle_en` TEXT NOT NULL, `bookTitle_bn` TEXT NOT NULL, `bookTitle_ar` TEXT NOT NULL, `bookUrl` TEXT NOT NULL, `book_image_link` TEXT, `categoryId` INTEGER NOT NULL, `writerId` INTEGER, `writerName_bn` TEXT, `writerName_ar` TEXT, `writerName_en` TEXT, `publisherName_bn` TEXT DEFAULT '', `publisherName_ar` TEXT DEFAULT '', `publisherName_en` TEXT DEFAULT '', `bookGroupKey` TEXT, `serialNo` INTEGER DEFAULT 0, `isDownloaded` INTEGER DEFAULT 0, `isVolume` INTEGER DEFAULT 0, `bookLang` TEXT DEFAULT 'bangla', `bookType` TEXT DEFAULT 'textbook', `shariahNisab` TEXT DEFAULT 'no', `madaniNisab` TEXT DEFAULT 'no', `darseNizami` TEXT DEFAULT 'no', `parentBookId` INTEGER DEFAULT 0, `isNote` INTEGER DEFAULT 0, `isMultiPrint` INTEGER DEFAULT 0, `printKey` INTEGER DEFAULT 0, `noteSerialNo` INTEGER DEFAULT 0, `printSerialNo` INTEGER DEFAULT 0, `downloadCount` INTEGER DEFAULT 0, `pdfAccess` TEXT DEFAULT '', `previewUrl` TEXT DEFAULT '', `ownerId` INTEGER, `ownerShare` REAL, `libraryShare` REAL, `ownerFree` INTEGER DEFAULT 0)",
        "CREATE INDEX IF NOT EXISTS `index_books_bookTitle_bn_bookTitle_en_bookTitle_ar` ON `books` (`bookTitle_bn`, `bookTitle_en`, `bookTitle_ar`)",
        "CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentBookId` INTEGER NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `writers` (`writerId` INTEGER NOT NULL, `writer_image_link` TEXT, `writerName_bn` TEXT NOT NULL, `writerName_ar` TEXT, `writerName_en` TEXT, `birthYear` INTEGER, `deathYear` INTEGER, `birthHijri` INTEGER, `deathHijri` INTEGER, `lang_bn` TEXT, `lang_ar` TEXT, `lang_en` TEXT, `country_bn` TEXT, `country_ar` TEXT, `country_en` TEXT, `religion_bn` TEXT, `religion_ar` TEXT, `religion_en` TEXT, `intro_bn` TEXT, `intro_ar` TEXT, `intro_en` TEXT, `shakha` TEXT, `mazhab` TEXT, `dhara` TEXT, `status` TEXT DEFAULT 'Published', `serialNo` INTEGER DEFAULT 0, PRIMARY KEY(`writerId`))",
        "CREATE TABLE IF NOT EXISTS `app_book_categories` (`categoryId` INTEGER NOT NULL, `name_bn` TEXT NOT NULL, `name_ar` TEXT NOT NULL DEFAULT '', `name_en` TEXT NOT NULL DEFAULT '', `serialNo` INTEGER NOT NULL DEFAULT 0, `isActive` INTEGER NOT NULL DEFAULT 1, `bookCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`categoryId`))",
        "CREATE TABLE IF NOT EXISTS `app_book_category_map` (`bookId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `categoryId`))",
        "CREATE TABLE IF NOT EXISTS `app_trees` (`treeKey` TEXT NOT NULL, `name_bn` TEXT, `name_ar` TEXT, `name_en` TEXT, `treeKind` TEXT DEFAULT 'nav', `isBuiltin` INTEGER DEFAULT 0, `serialNo` INTEGER DEFAULT 0, `showPhone` INTEGER DEFAULT 1, `initialPoints` INTEGER DEFAULT 8, PRIMARY KEY(`treeKey`))",
        "CREATE TABLE IF NOT EXISTS `tree_nodes` (`treeKey` TEXT NOT NULL, `nodeId` INTEGER NOT NULL, `parentId` INTEGER, `name_bn` TEXT, `name_ar` TEXT, `name_en` TEXT, `serialNo` INTEGER DEFAULT 0, `showPhone` INTEGER DEFAULT 1, `designId` INTEGER DEFAULT 1, PRIMARY KEY(`nodeId`))",
        "CREATE TABLE IF NOT EXISTS `tree_books` (`treeKey` TEXT NOT NULL, `nodeId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, PRIMARY KEY(`nodeId`, `bookId`))",
        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
    };

    private Catalogue() {}

    static void register() {
        try {
            registerActions();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void registerActions() throws Exception {
        Backend.PATHS.put("/student_api/fununia_library_version_check.php", r -> versionCheck());
        Backend.PATHS.put(DB_PATH, r -> Files.readAllBytes(buildDatabase().toPath()));
        for (JSONObject tree : rows("app_trees")) {
            String endpoint = tree.optString("endpoint");
            if (!endpoint.isEmpty()) {
                String key = tree.getString("treeKey");
                Backend.PATHS.put("/student_api/" + endpoint, r -> navTree(key));
            }
        }
        Backend.PATHS.put("/student_api/category_tree.php", r -> categoryTree());
        Backend.PREFIXES.put("/BooksOfApps/", Catalogue::file);
        Backend.PREFIXES.put("/student_api/apk/", Catalogue::file);
        Backend.ACTIONS.put("listHomePageSetup", r -> ok(Backend.store.seedArray("home_page_setup")));
        Backend.ACTIONS.put("listPopular", r -> listPopular());
        Backend.ACTIONS.put("listPopularWriters", r -> listPopularWriters());
    }

    /** The seed's rows under name. */
    static List<JSONObject> rows(String name) {
        JSONArray a = Backend.store.seedArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static JSONObject ok(JSONArray data) throws Exception {
        return new JSONObject().put("ok", true).put("data", data);
    }

    /** Current download count of each book: the seed's count plus the downloads reported since (Downloads' addDownload). */
    static synchronized Map<Integer, Integer> downloadCounts() throws Exception {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject b : rows("books")) {
            counts.put(b.getInt("bookId"), b.optInt("downloadCount"));
        }
        JSONArray added = Backend.store.table("download_counts");
        synchronized (added) {
            for (int i = 0; i < added.length(); i++) {
                JSONObject row = added.getJSONObject(i);
                counts.merge(row.getInt("bookId"), row.getInt("count"), Integer::sum);
            }
        }
        return counts;
    }

    static JSONObject book(int bookId) throws Exception {
        for (JSONObject o : rows("books")) {
            if (o.getInt("bookId") == bookId) return o;
        }
        return null;
    }

    private static JSONObject listPopular() throws Exception {
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(downloadCounts().entrySet());
        rows.removeIf(e -> e.getValue() <= 0);
        rows.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, Integer> e : rows) {
            data.put(new JSONObject().put("bookId", e.getKey()).put("downloadCount", e.getValue()));
        }
        return ok(data);
    }

    private static JSONObject listPopularWriters() throws Exception {
        Map<Integer, Integer> byWriter = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> e : downloadCounts().entrySet()) {
            int writer = book(e.getKey()).optInt("writerId");
            if (writer > 0) byWriter.merge(writer, e.getValue(), Integer::sum);
        }
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(byWriter.entrySet());
        rows.removeIf(e -> e.getValue() <= 0);
        rows.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, Integer> e : rows) {
            data.put(new JSONObject().put("writerId", e.getKey()).put("downloadTotal", e.getValue()));
        }
        return ok(data);
    }

    private static JSONObject bookLink(int bookId, boolean shelf) throws Exception {
        JSONObject b = book(bookId);
        JSONObject out = new JSONObject().put("bookId", bookId);
        String[] keys = shelf
            ? new String[]{"bookTitle_bn", "bookTitle_ar", "bookTitle_en", "book_image_link", "writerName_bn", "writerName_ar", "writerName_en", "pdfAccess"}
            : new String[]{"bookTitle_bn", "bookTitle_ar", "bookTitle_en"};
        for (String k : keys) out.put(k, b == null ? "" : b.optString(k));
        return out;
    }

    private static List<JSONObject> nodesOf(String treeKey) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows("tree_nodes")) {
            if (treeKey.equals(o.getString("treeKey"))) out.add(o);
        }
        out.sort((a, b) -> a.optInt("serialNo") != b.optInt("serialNo")
            ? a.optInt("serialNo") - b.optInt("serialNo") : a.optInt("nodeId") - b.optInt("nodeId"));
        return out;
    }

    private static Object parentOf(JSONObject node) throws Exception {
        return node.isNull("parentId") ? JSONObject.NULL : node.get("parentId");
    }

    /** {ok, nodes:[{nodeId, parentId, name_*, books[...], children[...]}]} of one nav tree. */
    private static JSONObject navTree(String treeKey) throws Exception {
        return new JSONObject().put("ok", true).put("nodes", children(nodesOf(treeKey), null));
    }

    private static JSONArray children(List<JSONObject> nodes, Integer parent) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject n : nodes) {
            Integer p = n.isNull("parentId") ? null : n.getInt("parentId");
            if (p == null ? parent != null : !p.equals(parent)) continue;
            JSONArray books = new JSONArray();
            JSONArray ids = n.optJSONArray("books");
            for (int i = 0; ids != null && i < ids.length(); i++) books.put(bookLink(ids.getInt(i), false));
            out.put(new JSONObject().put("nodeId", n.getInt("nodeId")).put("parentId", parentOf(n))
                .put("name_bn", n.optString("name_bn")).put("name_ar", n.optString("name_ar"))
                .put("name_en", n.optString("name_en")).put("books", books)
                .put("children", children(nodes, n.getInt("nodeId"))));
        }
        return out;
    }

    /** {ok, categories:[...]}: the shown root nodes of the "category" shelf tree, each with the books of its subtree. */
    private static JSONObject categoryTree() throws Exception {
        List<JSONObject> nodes = nodesOf("category");
        JSONArray out = new JSONArray();
        for (JSONObject n : nodes) {
            if (!n.isNull("parentId") || n.optInt("showPhone", 1) != 1) continue;
            JSONArray books = new JSONArray();
            List<Integer> seen = new ArrayList<>();
            collect(nodes, n, books, seen);
            out.put(new JSONObject().put("nodeId", n.getInt("nodeId")).put("name_bn", n.optString("name_bn"))
                .put("name_ar", n.optString("name_ar")).put("name_en", n.optString("name_en"))
                .put("designId", n.optInt("designId", 1)).put("books", books));
        }
        return new JSONObject().put("ok", true).put("categories", out);
    }

    private static void collect(List<JSONObject> nodes, JSONObject node, JSONArray books, List<Integer> seen) throws Exception {
        JSONArray ids = node.optJSONArray("books");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!seen.contains(ids.getInt(i))) { seen.add(ids.getInt(i)); books.put(bookLink(ids.getInt(i), true)); }
        }
        for (JSONObject c : nodes) {
            if (!c.isNull("parentId") && c.getInt("parentId") == node.getInt("nodeId")) collect(nodes, c, books, seen);
        }
    }

    /** A file of stubs/seed/files named by the last part of the path (book PDFs, previews, covers, the update file). */
    private static Object file(Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path f = Store.files().resolve(name).normalize();
        if (!f.startsWith(Store.files()) || !Files.isRegularFile(f)) return null;
        return Files.readAllBytes(f);
    }

    /** The version check: the catalogue's version and schema from the seed, its size and book count from the built file. */
    private static JSONObject versionCheck() throws Exception {
        JSONObject c = Backend.store.seed.getJSONObject("catalogue");
        File db = buildDatabase();
        return new JSONObject()
            .put("version", c.getInt("version"))
            .put("totalbooks", Backend.store.seedArray("books").length())
            .put("db_size", Math.round(db.length() / 1048576.0 * 100) / 100.0)
            .put("db_url", "https://library.example" + DB_PATH)
            .put("schema", c.getInt("schema"))
            .put("app_version_code", c.getInt("app_version_code"))
            .put("app_version_name", c.getString("app_version_name"))
            .put("apk_url", c.optString("apk_url"))
            .put("notes", c.optString("notes"));
    }

    /** Builds the catalogue SQLite file from the seed (and the current download counts). */
    static synchronized File buildDatabase() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "stub-catalogue-" + ProcessHandle.current().pid() + ".db");
        file.delete();
        new File(file.getPath() + "-journal").delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.beginTransaction();
            for (String sql : SCHEMA) db.execSQL(sql);
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4520ae6750f921cd42b856b1ed470010')");
            Map<Integer, Integer> counts = downloadCounts();
            insertAll(db, "sections", Backend.store.seedArray("sections"), null);
            insertAll(db, "categories", Backend.store.seedArray("categories"), null);
            insertAll(db, "writers", Backend.store.seedArray("writers"), null);
            insertAll(db, "books", Backend.store.seedArray("books"), counts);
            insertAll(db, "app_book_categories", Backend.store.seedArray("app_book_categories"), null);
            insertAll(db, "app_book_category_map", Backend.store.seedArray("app_book_category_map"), null);
            insertAll(db, "app_trees", Backend.store.seedArray("app_trees"), null);
            insertAll(db, "tree_nodes", Backend.store.seedArray("tree_nodes"), null);
            for (JSONObject n : rows("tree_nodes")) {
                JSONArray ids = n.optJSONArray("books");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    ContentValues v = new ContentValues();
                    v.put("treeKey", n.getString("treeKey"));
                    v.put("nodeId", n.getInt("nodeId"));
                    v.put("bookId", ids.getInt(i));
                    db.insertOrThrow("tree_books", null, v);
                }
            }
            db.setVersion(30);
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) db.endTransaction();
            db.close();
        }
        return file;
    }

    /** Inserts each seed row, keeping only the table's own columns. */
    private static void insertAll(SQLiteDatabase db, String table, JSONArray rows, Map<Integer, Integer> counts) throws Exception {
        List<String> columns = new ArrayList<>();
        try (android.database.Cursor c = db.rawQuery("PRAGMA table_info(`" + table + "`)", null)) {
            while (c.moveToNext()) columns.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues v = new ContentValues();
            for (String col : columns) {
                if (!row.has(col)) continue;
                Object val = row.get(col);
                if (val == JSONObject.NULL) v.putNull(col);
                else if (val instanceof Integer || val instanceof Long) v.put(col, ((Number) val).longValue());
                else if (val instanceof Number) v.put(col, ((Number) val).doubleValue());
                else v.put(col, String.valueOf(val));
            }
            if (counts != null) v.put("downloadCount", counts.get(row.getInt("bookId")));
            db.insertOrThrow(table, null, v);
        }
    }
}
