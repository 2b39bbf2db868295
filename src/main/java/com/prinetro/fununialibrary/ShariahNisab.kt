/*
 * Builds the library's navigation trees, its shelf category lists and its tree registry. The local
 * Room database is read first, and a JSON endpoint is the fallback when that read is not possible.
 * Each public loader tries its local reader, which returns null only when the needed tables are
 * missing or a query throws, and only then makes a blocking HTTP GET. Local rows become trees
 * through a parent-id pass: nodes without a usable parent become roots, and the others hang under
 * their parent in query order. Errors never propagate out of these loaders; they end as default,
 * empty or null results.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prinetro.fununialibrary.data.AppDatabase
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local data wins whenever the tree tables exist, even if they hold no rows for this key, because
 * that case yields an empty list rather than null. The network is therefore reached only when the
 * tables are missing or a query fails.
 */
fun fetchShariahTree(context: Context): List<ShariahNode> {
    loadLocalLibraryTree(context, "shariah")?.let { return it }
    return fetchLibraryTree("shariah_nisab_tree.php")
}

fun fetchMadaniTree(context: Context): List<ShariahNode> {
    loadLocalLibraryTree(context, "madani")?.let { return it }
    return fetchLibraryTree("madani_nisab_tree.php")
}

fun fetchDarseTree(context: Context): List<ShariahNode> {
    loadLocalLibraryTree(context, "darse")?.let { return it }
    return fetchLibraryTree("darse_nisab_tree.php")
}

fun fetchFiraqTree(context: Context): List<ShariahNode> {
    loadLocalLibraryTree(context, "firaq")?.let { return it }
    return fetchLibraryTree("firaq_batila_tree.php")
}

/**
 * treeKey অনুযায়ী ট্রি লোড করে।
 * built-in ৪টি কী-এর জন্য নির্দিষ্ট ফাংশন (লোকাল DB, না পেলে নেটওয়ার্ক) ব্যবহার হবে,
 * তার বাইরে যেকোনো নতুন treeKey-র জন্য সরাসরি Android লোকাল DB (tree_nodes/tree_books) থেকে পড়া হবে।
 */
fun fetchLibraryTreeByKey(context: Context, treeKey: String): List<ShariahNode> {
    // The four built-in keys get a network fallback. Any other key reads only the local tables and
    // gives an empty list when they are unavailable.
    return when (treeKey) {
        "shariah" -> fetchShariahTree(context)
        "madani" -> fetchMadaniTree(context)
        "darse" -> fetchDarseTree(context)
        "firaq" -> fetchFiraqTree(context)
        else -> loadLocalLibraryTree(context, treeKey) ?: emptyList()
    }
}

/**
 * Android-এর AppDatabase থেকে app_trees রেজিস্ট্রি পড়ে।
 * টেবিল না থাকলে, পড়তে ব্যর্থ হলে বা খালি হলে ডিফল্ট রেজিস্ট্রি দেয়।
 */
fun loadAppTreeRegistry(context: Context): List<LibraryTreeInfo> {
    // Rows are collected here in the SQL order of serialNo and then treeKey, which all the
    // filtered registry views below keep.
    val out = ArrayList<LibraryTreeInfo>()
    try {
        val db = AppDatabase.getDatabase(context).openHelper.readableDatabase
        // A database created before the app_trees table existed gets the fixed registry instead of
        // an empty one.
        if (!dbHasTable(db, "app_trees")) return defaultTreeRegistry()
        // showPhone and initialPoints are optional columns, so they are probed first and appended
        // to the SELECT only when present. Their cursor positions therefore shift.
        val hasShow = dbHasColumn(db, "app_trees", "showPhone")
        val hasPts = dbHasColumn(db, "app_trees", "initialPoints")
        val cols = StringBuilder("SELECT treeKey, IFNULL(name_bn,''), IFNULL(name_ar,''), IFNULL(name_en,''), IFNULL(treeKind,'nav'), IFNULL(isBuiltin,0), IFNULL(serialNo,0)")
        if (hasShow) cols.append(", IFNULL(showPhone,1)")
        if (hasPts) cols.append(", IFNULL(initialPoints,8)")
        cols.append(" FROM app_trees ORDER BY serialNo ASC, treeKey ASC")
        db.query(cols.toString()).use { cur ->
            while (cur.moveToNext()) {
                val key = stringAt(cur, 0)
                // Kind is normalized case-insensitively, and any value other than "shelf" (for
                // example "SHELF" → shelf, "tab" → nav) becomes "nav".
                val kindRaw = stringAt(cur, 4).lowercase()
                val kind = if (kindRaw == "shelf") "shelf" else "nav"
                // The optional columns start after the seven fixed ones. With both present,
                // showPhone sits at 7 and initialPoints at 8. With only initialPoints present, it
                // sits at 7.
                var idx = 7
                val showPhone = if (hasShow) { val v = intAt(cur, idx) == 1; idx++; v } else true
                val initialPointsRaw = if (hasPts) intAt(cur, idx) else 8
                // Only 4, 6, 8 or 10 are accepted. A stored 5, 0 or NULL-mapped default outside
                // that set falls back to 8.
                val pts = if (listOf(4, 6, 8, 10).contains(initialPointsRaw)) initialPointsRaw else 8
                out.add(
                    LibraryTreeInfo(
                        key = key,
                        nameBn = stringAt(cur, 1),
                        nameAr = stringAt(cur, 2),
                        nameEn = stringAt(cur, 3),
                        kind = kind,
                        builtin = intAt(cur, 5) == 1,
                        serialNo = intAt(cur, 6),
                        showPhone = showPhone,
                        initialPoints = pts
                    )
                )
            }
        }
    } catch (e: Exception) {
        // Any failure, including a bad cursor read, discards partial rows and returns the
        // defaults.
        return defaultTreeRegistry()
    }
    // An app_trees table with no rows is treated like a missing one.
    return out.ifEmpty { defaultTreeRegistry() }
}

/**
 * Phone navigation shows only nav trees whose showPhone flag is set. loadAllNavTreeRegistry below
 * ignores that flag.
 */
fun loadNavTreeRegistry(context: Context): List<LibraryTreeInfo> =
    loadAppTreeRegistry(context).filter { it.kind == "nav" && it.showPhone }

fun loadAllNavTreeRegistry(context: Context): List<LibraryTreeInfo> =
    loadAppTreeRegistry(context).filter { it.kind == "nav" }

fun loadShelfTreeRegistry(context: Context): List<LibraryTreeInfo> =
    loadAppTreeRegistry(context).filter { it.kind == "shelf" }

/**
 * The positional arguments follow LibraryTreeInfo's order: key, three names, kind, builtin,
 * serialNo, showPhone and initialPoints. Exactly one entry here is a shelf.
 */
private fun defaultTreeRegistry(): List<LibraryTreeInfo> = listOf(
    LibraryTreeInfo("shariah", "শারঈ নিসাব", "", "", "nav", true, 1, true, 8),
    LibraryTreeInfo("darse", "দারসে নিজামী", "", "", "nav", true, 2, true, 8),
    LibraryTreeInfo("madani", "মাদানি নিসাব", "", "", "nav", true, 3, true, 8),
    LibraryTreeInfo("category", "ক্যাটাগরী", "", "", "shelf", true, 4, true, 8),
    LibraryTreeInfo("firaq", "ফিরাক্বে বাতিলা", "", "", "nav", true, 5, true, 8)
)

/**
 * Blocks the calling thread for the whole request, up to a 12 s connect timeout and a 20 s timeout
 * per read. It therefore must not run on the main thread.
 */
private fun fetchLibraryTree(endpoint: String): List<ShariahNode> {
    return try {
        val url = URL("https://library.example/student_api/$endpoint")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 12000
            readTimeout = 20000
        }

        // The early return inside this try still passes through finally, so the connection is
        // disconnected on non-2xx responses as well as on success.
        val responseText = try {
            if (conn.responseCode !in 200..299) {
                return emptyList()
            }

            conn.inputStream.use { input ->
                input.readBytes().toString(Charsets.UTF_8)
            }
        } finally {
            conn.disconnect()
        }

        val obj = JSONObject(responseText)
        // The body must be a JSON object with ok=true. A missing or false flag yields an empty
        // list, the same as a network error.
        if (!obj.optBoolean("ok")) return emptyList()
        parseShariahNodes(obj.optJSONArray("nodes") ?: JSONArray())
    } catch (_: Exception) {
        emptyList()
    }
}

/**
 * Parses nodes recursively, with each item's "children" array parsed the same way. Missing fields
 * become 0 or empty strings through the opt* getters. Books here are not filtered by bookId,
 * unlike the local and category paths.
 */
private fun parseShariahNodes(arr: JSONArray): List<ShariahNode> {
    val out = ArrayList<ShariahNode>()
    for (i in 0 until arr.length()) {
        // Array entries that are not JSON objects are skipped silently.
        val item = arr.optJSONObject(i) ?: continue
        val books = ArrayList<ShariahBookLink>()
        val booksArr = item.optJSONArray("books") ?: JSONArray()
        for (j in 0 until booksArr.length()) {
            val b = booksArr.optJSONObject(j) ?: continue
            books.add(
                ShariahBookLink(
                    bookId = b.optInt("bookId"),
                    titleBn = b.optString("bookTitle_bn"),
                    titleAr = b.optString("bookTitle_ar"),
                    titleEn = b.optString("bookTitle_en")
                )
            )
        }

        out.add(
            ShariahNode(
                nodeId = item.optInt("nodeId"),
                parentId = if (item.isNull("parentId")) null else item.optInt("parentId"),
                nameBn = item.optString("name_bn"),
                nameAr = item.optString("name_ar"),
                nameEn = item.optString("name_en"),
                books = books,
                children = parseShariahNodes(item.optJSONArray("children") ?: JSONArray())
            )
        )
    }
    return out
}

/**
 * Depth-first, pre-order search that returns the first node with a matching id, checking a node
 * before its subtree. It returns null when no node in the forest matches.
 */
fun findShariahNode(nodes: List<ShariahNode>, id: Int): ShariahNode? {
    for (node in nodes) {
        if (node.nodeId == id) return node
        val child = findShariahNode(node.children, id)
        if (child != null) return child
    }
    return null
}

/**
 * Arabic and English fall back to the Bengali name when blank. Any other language code uses
 * Bengali directly.
 */
fun shariahNodeName(node: ShariahNode, dbLang: String): String = when (dbLang) {
    "ar" -> node.nameAr.ifBlank { node.nameBn }
    "en" -> node.nameEn.ifBlank { node.nameBn }
    else -> node.nameBn
}

/**
 * Same fallback as for node names, with a fixed Bengali placeholder title as the last resort when
 * every title is blank.
 */
fun shariahBookName(book: ShariahBookLink, dbLang: String): String = when (dbLang) {
    "ar" -> book.titleAr.ifBlank { book.titleBn.ifBlank { "বই" } }
    "en" -> book.titleEn.ifBlank { book.titleBn.ifBlank { "বই" } }
    else -> book.titleBn.ifBlank { "বই" }
}

/**
 * ক্যাটাগরী (shelf) ট্রি লোড করে।
 * প্রথমে লোকাল DB-র tree_nodes/tree_books/books থেকে পড়ে; টেবিল না থাকলে বা পড়তে ব্যর্থ হলে নেটওয়ার্ক থেকে আনে।
 * নেটওয়ার্কেও না পাওয়া গেলে খালি লিস্ট দেয়।
 */
fun fetchPhoneCategories(context: Context): List<PhoneCategory> {
    // A local result, even an empty list, is returned as is. Only null sends the call to the
    // network.
    loadLocalPhoneCategories(context)?.let { return it }
    return fetchPhoneCategoriesFromNetwork()
}

/** Room-এ tree_nodes/tree_books টেবিল না থাকলে অথবা পড়তে ব্যর্থ হলে null */
private fun loadLocalLibraryTree(context: Context, treeKey: String): List<ShariahNode>? {
    return try {
        val db = AppDatabase.getDatabase(context).openHelper.readableDatabase
        // Both tree_nodes and tree_books must exist; otherwise null tells the caller to try the
        // network.
        if (!dbHasTreeTables(db)) return null

        val nodes = ArrayList<LocalTreeNode>()
        // Sibling order in the built tree comes from this ordering by serialNo and then nodeId,
        // because buildLocalTree preserves insertion order.
        db.query(
            "SELECT nodeId, parentId, name_bn, name_ar, name_en FROM tree_nodes WHERE treeKey = ? ORDER BY serialNo ASC, nodeId ASC",
            arrayOf(treeKey)
        ).use { cur ->
            while (cur.moveToNext()) {
                nodes.add(
                    LocalTreeNode(
                        nodeId = intAt(cur, 0),
                        parentId = intOrNullAt(cur, 1),
                        nameBn = stringAt(cur, 2),
                        nameAr = stringAt(cur, 3),
                        nameEn = stringAt(cur, 4)
                    )
                )
            }
        }

        // Groups book links by node. Within each node, books are ordered by Bengali title and then
        // bookId. Links to missing books still appear, with empty titles, because of the LEFT
        // JOIN.
        val booksByNode = LinkedHashMap<Int, MutableList<ShariahBookLink>>()
        db.query(
            """
            SELECT l.nodeId, l.bookId,
                   IFNULL(b.bookTitle_bn, ''), IFNULL(b.bookTitle_ar, ''), IFNULL(b.bookTitle_en, '')
            FROM tree_books l
            LEFT JOIN books b ON b.bookId = l.bookId
            WHERE l.treeKey = ?
            ORDER BY IFNULL(b.bookTitle_bn, '') ASC, l.bookId ASC
            """.trimIndent(),
            arrayOf(treeKey)
        ).use { cur ->
            while (cur.moveToNext()) {
                val bookId = intAt(cur, 1)
                // A bookId of 0 also covers a NULL column, since intAt maps NULL to 0. Such links
                // are dropped.
                if (bookId <= 0) continue
                val nodeId = intAt(cur, 0)
                booksByNode.getOrPut(nodeId) { ArrayList() }.add(
                    ShariahBookLink(
                        bookId = bookId,
                        titleBn = stringAt(cur, 2),
                        titleAr = stringAt(cur, 3),
                        titleEn = stringAt(cur, 4)
                    )
                )
            }
        }

        // Any exception in either query or in the build turns into null, which makes the built-in
        // loaders fall back to the network.
        buildLocalTree(nodes, booksByNode)
    } catch (_: Exception) {
        null
    }
}

/**
 * Produces one PhoneCategory per visible root node of every shelf tree, each holding its subtree's
 * books without repeats. It returns null under the same conditions as loadLocalLibraryTree.
 */
private fun loadLocalPhoneCategories(context: Context): List<PhoneCategory>? {
    return try {
        val db = AppDatabase.getDatabase(context).openHelper.readableDatabase
        if (!dbHasTreeTables(db)) return null

        // Reads the registry through its own database call. If the registry lists no shelf trees,
        // the "category" key is used.
        val shelfTreeKeys = loadShelfTreeRegistry(context).map { it.key }.ifEmpty { listOf("category") }
        // designId is an optional column, so the query omits it when absent and every node then
        // gets design 1.
        val hasDesign = dbHasColumn(db, "tree_nodes", "designId")
        val out = ArrayList<PhoneCategory>()

        for (treeKey in shelfTreeKeys) {
            val nodes = ArrayList<LocalTreeNode>()
            val sql = if (hasDesign) {
                "SELECT nodeId, parentId, name_bn, name_ar, name_en, showPhone, designId FROM tree_nodes WHERE treeKey = ? ORDER BY serialNo ASC, nodeId ASC"
            } else {
                "SELECT nodeId, parentId, name_bn, name_ar, name_en, showPhone FROM tree_nodes WHERE treeKey = ? ORDER BY serialNo ASC, nodeId ASC"
            }
            db.query(sql, arrayOf(treeKey)).use { cur ->
                while (cur.moveToNext()) {
                    // showPhone is read as a raw int here and only compared with 1 later. designId
                    // is clamped into 1..10, so for example 0 → 1 and 15 → 10.
                    nodes.add(
                        LocalTreeNode(
                            nodeId = intAt(cur, 0),
                            parentId = intOrNullAt(cur, 1),
                            nameBn = stringAt(cur, 2),
                            nameAr = stringAt(cur, 3),
                            nameEn = stringAt(cur, 4),
                            showPhone = intAt(cur, 5),
                            designId = (if (hasDesign) intAt(cur, 6) else 1).coerceIn(1, 10)
                        )
                    )
                }
            }

            // A local holder for the wider book row, which adds image, writer names and pdfAccess
            // to the titles. It lives only for one tree key.
            data class LocalCategoryBook(
                val bookId: Int,
                val titleBn: String,
                val titleAr: String,
                val titleEn: String,
                val image: String,
                val writerBn: String,
                val writerAr: String,
                val writerEn: String,
                val pdfAccess: String
            )
            val booksByNode = LinkedHashMap<Int, MutableList<LocalCategoryBook>>()
            db.query(
                """
                SELECT l.nodeId, l.bookId,
                    IFNULL(b.bookTitle_bn, ''), IFNULL(b.bookTitle_ar, ''), IFNULL(b.bookTitle_en, ''),
                    IFNULL(b.book_image_link, ''), IFNULL(b.writerName_bn, ''), IFNULL(b.writerName_ar, ''),
                    IFNULL(b.writerName_en, ''), IFNULL(b.pdfAccess, '')
                FROM tree_books l
                LEFT JOIN books b ON b.bookId = l.bookId
                WHERE l.treeKey = ?
                ORDER BY IFNULL(b.bookTitle_bn, '') ASC, l.bookId ASC
                """.trimIndent(),
                arrayOf(treeKey)
            ).use { cur ->
                while (cur.moveToNext()) {
                    val bookId = intAt(cur, 1)
                    if (bookId <= 0) continue
                    val nodeId = intAt(cur, 0)
                    booksByNode.getOrPut(nodeId) { ArrayList() }.add(
                        LocalCategoryBook(
                            bookId = bookId,
                            titleBn = stringAt(cur, 2),
                            titleAr = stringAt(cur, 3),
                            titleEn = stringAt(cur, 4),
                            image = stringAt(cur, 5),
                            writerBn = stringAt(cur, 6),
                            writerAr = stringAt(cur, 7),
                            writerEn = stringAt(cur, 8),
                            pdfAccess = stringAt(cur, 9)
                        )
                    )
                }
            }

            // Uses the same root rule as buildLocalTree: a null parent, a self-parent or a parent
            // id not present in this tree makes a node a root.
            val byId = nodes.associateBy { it.nodeId }
            val childrenMap = LinkedHashMap<Int, MutableList<Int>>()
            val rootIds = ArrayList<Int>()
            for (node in nodes) {
                val parentId = node.parentId
                if (parentId == null || parentId == node.nodeId || !byId.containsKey(parentId)) {
                    rootIds.add(node.nodeId)
                } else {
                    childrenMap.getOrPut(parentId) { ArrayList() }.add(node.nodeId)
                }
            }

            // Walks depth-first from one root, adding a node's own books before those of its
            // children. The seen set is shared across the whole walk. For example, book 7 linked
            // at the root and again at a grandchild appears once, at the root's position.
            fun collectBooksForRootCategory(rootId: Int): List<PhoneCategoryBook> {
                val out = ArrayList<PhoneCategoryBook>()
                val seen = HashSet<Int>()
                fun walk(nodeId: Int) {
                    booksByNode[nodeId].orEmpty().forEach { b ->
                        if (b.bookId > 0 && seen.add(b.bookId)) {
                            out.add(
                                PhoneCategoryBook(
                                    bookId = b.bookId,
                                    titleBn = b.titleBn,
                                    titleAr = b.titleAr,
                                    titleEn = b.titleEn,
                                    image = b.image,
                                    writerBn = b.writerBn,
                                    writerAr = b.writerAr,
                                    writerEn = b.writerEn,
                                    pdfAccess = b.pdfAccess
                                )
                            )
                        }
                    }
                    // Children are visited in the SQL order of serialNo and nodeId, because
                    // childrenMap keeps insertion order.
                    childrenMap[nodeId].orEmpty().forEach { walk(it) }
                }
                walk(rootId)
                return out
            }

            // শুধু এই shelf ট্রির root নোডগুলো ক্যাটাগরী হিসেবে আসে; showPhone=1 না হলে বাদ যায়।
            // নেস্টেড নোডের বইগুলো (একই বই একবার) একই রুটের PhoneCategory.books-এ জমা হয়।
            for (rootId in rootIds) {
                val node = byId[rootId] ?: continue
                // The parentId check keeps only true top-level nodes. A node that became a root
                // through a self-parent or a missing parent is skipped, as is any node whose
                // showPhone is not 1.
                if (node.showPhone != 1 || node.parentId != null) continue
                out.add(
                    PhoneCategory(
                        treeKey = treeKey,
                        nodeId = node.nodeId,
                        nameBn = node.nameBn,
                        nameAr = node.nameAr,
                        nameEn = node.nameEn,
                        designId = node.designId.coerceIn(1, 10),
                        books = collectBooksForRootCategory(rootId)
                    )
                )
            }
        }

        out
    } catch (_: Exception) {
        null
    }
}

/**
 * Turns flat rows into a forest. For example, nodes 1(parent null), 2(parent 1), 3(parent 3) and
 * 4(parent 99) give roots 1, 3 and 4, with 2 as the child of 1. Nodes in a parent cycle of two or
 * more are reached from no root and are left out.
 */
private fun buildLocalTree(
    nodes: List<LocalTreeNode>,
    booksByNode: Map<Int, List<ShariahBookLink>>
): List<ShariahNode> {
    val byId = nodes.associateBy { it.nodeId }
    val childrenMap = LinkedHashMap<Int, MutableList<Int>>()
    val rootIds = ArrayList<Int>()
    for (node in nodes) {
        val parentId = node.parentId
        if (parentId == null || parentId == node.nodeId || !byId.containsKey(parentId)) {
            rootIds.add(node.nodeId)
        } else {
            childrenMap.getOrPut(parentId) { ArrayList() }.add(node.nodeId)
        }
    }
    // Builds recursively from the root down. byId always holds every id used here, because ids
    // come from the same node list.
    fun build(id: Int): ShariahNode {
        val n = byId.getValue(id)
        return ShariahNode(
            nodeId = n.nodeId,
            parentId = n.parentId,
            nameBn = n.nameBn,
            nameAr = n.nameAr,
            nameEn = n.nameEn,
            books = booksByNode[id] ?: emptyList(),
            children = (childrenMap[id] ?: emptyList()).map { build(it) }
        )
    }
    return rootIds.map { build(it) }
}

/**
 * The defaults showPhone=1 and designId=1 apply to the library-tree path, which does not select
 * those columns.
 */
private data class LocalTreeNode(
    val nodeId: Int,
    val parentId: Int?,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val showPhone: Int = 1,
    val designId: Int = 1
)

/**
 * Checks tree_nodes first and skips the second query when it is missing. Both tables are required
 * for a true result.
 */
private fun dbHasTreeTables(db: SupportSQLiteDatabase): Boolean {
    val hasNodes = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'tree_nodes'")
        .use { it.moveToFirst() }
    if (!hasNodes) return false
    return db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'tree_books'")
        .use { it.moveToFirst() }
}

/**
 * Any error while checking counts as the table being absent.
 */
private fun dbHasTable(db: SupportSQLiteDatabase, table: String): Boolean = try {
    db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table)).use { it.moveToFirst() }
} catch (_: Exception) {
    false
}

private fun dbHasColumn(db: SupportSQLiteDatabase, table: String, column: String): Boolean = try {
    db.query("PRAGMA table_info($table)").use { cur ->
        val idx = cur.getColumnIndex("name")
        if (idx < 0) false else {
            var found = false
            while (cur.moveToNext()) {
                // Column names are matched case-insensitively. A cursor without a "name" column,
                // or any error, gives false.
                if (cur.getString(idx).equals(column, ignoreCase = true)) {
                    found = true
                    break
                }
            }
            found
        }
    }
} catch (_: Exception) {
    false
}

/**
 * SQL NULL becomes an empty string, and a null getString result is also turned into an empty
 * string.
 */
private fun stringAt(cur: Cursor, index: Int): String = if (cur.isNull(index)) "" else cur.getString(index).orEmpty()
/**
 * NULL reads as 0, which callers use as an invalid-id marker. intOrNullAt keeps NULL distinct for
 * parent ids.
 */
private fun intAt(cur: Cursor, index: Int): Int = if (cur.isNull(index)) 0 else cur.getInt(index)
private fun intOrNullAt(cur: Cursor, index: Int): Int? = if (cur.isNull(index)) null else cur.getInt(index)

/**
 * category_tree.php থেকে category ট্রির parent-category গুলো বইসহ (categories[]) আনে।
 */
private fun fetchPhoneCategoriesFromNetwork(): List<PhoneCategory> {
    // Uses the same blocking GET, timeouts and ok-flag check as fetchLibraryTree, but reads a flat
    // "categories" array in which each entry already carries its books.
    return try {
        val url = URL("https://library.example/student_api/category_tree.php")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 12000
            readTimeout = 20000
        }
        val responseText = try {
            if (conn.responseCode !in 200..299) {
                return emptyList()
            }
            conn.inputStream.use { input -> input.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }

        val obj = JSONObject(responseText)
        if (!obj.optBoolean("ok")) return emptyList()
        val arr = obj.optJSONArray("categories") ?: JSONArray()
        val out = ArrayList<PhoneCategory>()
        for (i in 0 until arr.length()) {
            val categoryObj = arr.optJSONObject(i) ?: continue
            val books = ArrayList<PhoneCategoryBook>()
            val booksArr = categoryObj.optJSONArray("books") ?: JSONArray()
            for (j in 0 until booksArr.length()) {
                val b = booksArr.optJSONObject(j) ?: continue
                val bookId = b.optInt("bookId")
                // Books with a missing or non-positive id are dropped. Duplicates within a
                // category are kept here, unlike the local walk.
                if (bookId <= 0) continue
                books.add(
                    PhoneCategoryBook(
                        bookId = bookId,
                        titleBn = b.optString("bookTitle_bn"),
                        titleAr = b.optString("bookTitle_ar"),
                        titleEn = b.optString("bookTitle_en"),
                        image = b.optString("book_image_link"),
                        writerBn = b.optString("writerName_bn"),
                        writerAr = b.optString("writerName_ar"),
                        writerEn = b.optString("writerName_en"),
                        pdfAccess = b.optString("pdfAccess")
                    )
                )
            }
            // A missing designId defaults to 1, and values outside 1..10 reset to 1 rather than
            // being clamped. For example, 12 → 1.
            val designId = categoryObj.optInt("designId", 1).let { if (it in 1..10) it else 1 }
            out.add(
                PhoneCategory(
                    treeKey = "category",
                    nodeId = categoryObj.optInt("nodeId"),
                    nameBn = categoryObj.optString("name_bn"),
                    nameAr = categoryObj.optString("name_ar"),
                    nameEn = categoryObj.optString("name_en"),
                    designId = designId,
                    books = books
                )
            )
        }
        out
    } catch (_: Exception) {
        emptyList()
    }
}
