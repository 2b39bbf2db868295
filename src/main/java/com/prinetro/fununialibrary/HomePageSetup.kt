package com.prinetro.fununialibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object HomePageSetup {
    /**
     * Backed by Compose state so composables that read revision recompose whenever notifyChanged
     * bumps it.
     */
    private val revisionState = mutableIntStateOf(0)

    var revision: Int
        get() = revisionState.intValue
        private set(value) { revisionState.intValue = value }

    private fun notifyChanged() { revision += 1 }

    val fixed = listOf(
        HomePoint("continue", "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09a1\u09bc\u09be \u09ac\u0987", Icons.Default.MenuBook, true),
        HomePoint("routine", "\u09aa\u09a1\u09bc\u09be\u09b0 \u09b0\u09c1\u099f\u09bf\u09a8", Icons.Default.CalendarMonth, true),
        HomePoint("education", "শিক্ষা বিভাগ", Icons.Default.School, true),
        HomePoint("app_categories", "\u09ac\u0987\u09df\u09c7\u09b0 \u0995\u09cd\u09af\u09be\u099f\u09be\u0997\u09b0\u09bf", Icons.Default.Category, true),
        HomePoint("popular", "\u099c\u09a8\u09aa\u09cd\u09b0\u09bf\u09af\u09bc \u09ac\u0987", Icons.Default.Star, true),
        HomePoint("most_read", "বেশী পঠিত বই", Icons.Default.LocalFireDepartment, true),
        HomePoint("authors", "\u09b8\u09b0\u09cd\u09ac\u09be\u09a7\u09bf\u0995 \u09aa\u09a0\u09bf\u09a4 \u09ac\u0987\u09df\u09c7\u09b0 \u09b2\u09c7\u0996\u0995", Icons.Default.Person, true),
        HomePoint("top_readers", "সেরা পাঠক", Icons.Default.EmojiEvents, true)
    )

    /** All home entries: fixed points, library trees (except shariah) and phone categories. */
    fun catalog(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo> = emptyList()): List<HomePoint> {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // Any language other than "ar" or "en" uses the Bangla names.
        val lang = prefs.getString("db_lang", "bn") ?: "bn"
        // The education point is only offered when the shariah tree is present
        val hasShariah = navTrees.any { it.key == "shariah" }
        // The education point is offered only alongside a shariah tree, and the shariah tree
        // itself never gets its own entry.
        val baseFixed = if (!hasShariah) fixed.filterNot { it.id == "education" } else fixed
        val navEntries = navTrees
            .filterNot { it.key == "shariah" }
            .map { tree ->
                val sh = tree.title(lang).toHomeLabel()
                // Tree keys without a dedicated icon get the AccountBalance icon.
                HomePoint(
                    tree.homeId(),
                    sh,
                    when (tree.key) {
                        "madani" -> Icons.Default.MenuBook
                        "darse" -> Icons.Default.AccountBalance
                        "firaq" -> Icons.Default.Block
                        else -> Icons.Default.AccountBalance
                    },
                    true
                )
            }
        return baseFixed + navEntries + categories.map { c ->
            HomePoint(c.homeId(), phoneTitle(c, lang), Icons.Default.Eco, true)
        }
    }

    /**
     * Ids with the phone-, shelf- or nav- prefixes get the Eco icon. Any other unknown id gets
     * AccountBalance.
     */
    private fun iconFor(id: String): ImageVector = when (id) {
        "continue" -> Icons.Default.MenuBook
        "routine" -> Icons.Default.CalendarMonth
        "education" -> Icons.Default.School
        "app_categories" -> Icons.Default.Category
        "popular" -> Icons.Default.Star
        "most_read" -> Icons.Default.LocalFireDepartment
        "authors" -> Icons.Default.Person
        "top_readers" -> Icons.Default.EmojiEvents
        "darse" -> Icons.Default.AccountBalance
        "madani" -> Icons.Default.MenuBook
        "firaq" -> Icons.Default.Block
        else -> if (id.startsWith("phone-") || id.startsWith("shelf-") || id.startsWith("nav-")) Icons.Default.Eco else Icons.Default.AccountBalance
    }

    /** Home points from the setup database, falling back to the preferences when it has no rows. */
    fun points(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo> = emptyList()): List<HomePoint> {
        // Only rows with adminShown count here. If none remain, the preferences fallback builds
        // the list instead.
        val setupRows = HomePageSetupDb.get(context).allRows().filter { it.adminShown && it.itemId != "education_old" }
        if (setupRows.isNotEmpty()) {
            // Titles come from the current catalog. Rows whose id is not in it fall back to the
            // row's Bangla title, and then to the raw id.
            val catalogTitles = catalog(context, categories, navTrees).associate { it.id to it.title }
            val admin = useAdmin(context)
            return setupRows
                .sortedBy { if (admin) it.adminSerial else it.userSerial }
                .mapNotNull { row ->
                    val id = if (row.itemId == "education_old") "app_categories" else row.itemId
                    // ai_research is never shown on the home page, whatever the stored rows say.
                    if (id == "ai_research") return@mapNotNull null
                    // In admin mode every point is marked shown and the user's hidden flags are
                    // ignored.
                    HomePoint(
                        id,
                        catalogTitles[id]
                            ?: if (id == "app_categories") "\u09ac\u0987\u09df\u09c7\u09b0 \u0995\u09cd\u09af\u09be\u099f\u09be\u0997\u09b0\u09bf"
                            else row.titleBn.ifBlank { id },
                        iconFor(id),
                        admin || row.userShown,
                    )
                }
        }
        return pointsFromPrefsFallback(context, categories, navTrees)
    }

    private fun pointsFromPrefsFallback(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo>): List<HomePoint> {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val catalogs = catalog(context, categories, navTrees).associateBy { it.id }
        val adminHidden = prefs.getStringSet(ADMIN_HIDDEN_KEY, emptySet()).orEmpty()
        val all = catalogs.values.filter { it.id !in adminHidden }
            .associateBy { it.id }
        if (all.isEmpty()) return emptyList()
        val adminOrder = prefs.getString(ADMIN_ORDER_KEY, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct().orEmpty()
        val userOrder = prefs.getString(ORDER_KEY, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct().orEmpty()
        val admin = useAdmin(context)
        // Admin mode uses the admin order; user mode uses its own order, or the admin one if empty
        val order = if (admin) {
            adminOrder
        } else {
            userOrder.ifEmpty { adminOrder }
        }
        // Ids in the saved order that are no longer in the catalog are dropped. Catalog ids
        // missing from the order are appended in catalog order. For example, order "b,x" with keys
        // a,b,c gives b,a,c.
        val known = order.filter { all.containsKey(it) }
        val rest = all.keys.filter { it !in known }
        // With no saved order at all, catalog order is used, but authors and top_readers are moved
        // ahead of darse.
        val defaultOrder = if (order.isEmpty()) {
            placeAuthorsThenReadersAboveDarse(all.keys.toList())
        } else {
            known + rest
        }
        val ordered = defaultOrder
            .filter { it != "ai_research" }
        // Once USER_HIDDEN_KEY exists, even as an empty set, it wins over the older nisab_darse
        // and nisab_madani booleans.
        val userHidden = when {
            prefs.contains(USER_HIDDEN_KEY) -> prefs.getStringSet(USER_HIDDEN_KEY, emptySet()).orEmpty()
            else -> buildSet {
                if (!prefs.getBoolean("nisab_darse", true)) add("darse")
                if (!prefs.getBoolean("nisab_madani", true)) add("madani")
            }
        }
        return ordered.mapNotNull { id ->
            val point = all[id] ?: return@mapNotNull null
            point.copy(shown = admin || id !in userHidden)
        }
    }

    /**
     * Example: [continue, darse, authors, x, top_readers] becomes [continue, authors, top_readers,
     * darse, x]. Without darse, the two are moved to the end.
     */
    private fun placeAuthorsThenReadersAboveDarse(ids: List<String>): List<String> {
        val core = listOf("authors", "top_readers").filter { it in ids }
        if (core.isEmpty()) return ids
        val base = ids.filterNot { it in core }
        val darseIndex = base.indexOf("darse")
        return if (darseIndex >= 0) {
            base.take(darseIndex) + core + base.drop(darseIndex)
        } else {
            base + core
        }
    }

    fun visibleIds(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo> = emptyList()): List<String> =
        points(context, categories, navTrees).filter { it.shown }.map { it.id }

    fun save(context: Context, items: List<HomePoint>) {
        val db = HomePageSetupDb.get(context)
        db.saveUser(items)
        db.mirrorToPrefs(context)
        notifyChanged()
    }

    /**
     * Any stored value other than "user", including no value, means admin mode.
     */
    fun useAdmin(context: Context) = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        .getString(SOURCE_KEY, SOURCE_ADMIN) != SOURCE_USER

    fun setSource(context: Context, admin: Boolean) {
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
            .putString(SOURCE_KEY, if (admin) SOURCE_ADMIN else SOURCE_USER).apply()
        notifyChanged()
    }

    fun resetToAdminDefaults(context: Context) {
        val db = HomePageSetupDb.get(context)
        db.resetToAdminDefaults()
        db.mirrorToPrefs(context)
        notifyChanged()
    }

    private const val SOURCE_KEY = "home_setup_source"
    private const val ADMIN_ORDER_KEY = "admin_home_order"
    private const val ADMIN_HIDDEN_KEY = "admin_home_hidden"
    private const val ADMIN_SYNCED_KEY = "admin_home_synced"
    private const val ORDER_KEY = "home_order"
    private const val USER_HIDDEN_KEY = "home_hidden"

    private const val SOURCE_ADMIN = "admin"
    private const val SOURCE_USER = "user"

    fun syncNisab(context: Context, madani: Boolean, darse: Boolean) {
        setShown(context, "madani", madani)
        setShown(context, "darse", darse)
    }

    fun setShown(context: Context, id: String, shown: Boolean) {
        // Categories and nav trees are passed empty, so in the preferences path only fixed points
        // can be matched.
        val current = points(context, emptyList())
        // An id that is not currently listed is a no-op, and nothing is saved.
        if (current.none { it.id == id }) return
        val list = current.map { if (it.id == id) it.copy(shown = shown) else it }
        save(context, list)
    }

    /** Fetches the admin home setup, stores it in the database and mirrors order and hidden ids to the preferences. */
    fun syncAdminFromServer(context: Context): Boolean {
        // A network, HTTP or parse failure returns false and writes nothing.
        val items = fetchAdminHomePageSetup() ?: return false
        val db = HomePageSetupDb.get(context)
        db.applyAdmin(items)
        db.migrateUserFromPrefs(context)
        db.mirrorToPrefs(context)
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
            .putString(ADMIN_ORDER_KEY, items.map { it.id }.joinToString(","))
            .putStringSet(ADMIN_HIDDEN_KEY, items.filter { it.shown == 0 }.map { it.id }.toSet())
            .putLong(ADMIN_SYNCED_KEY, System.currentTimeMillis())
            .apply()
        // notifyChanged writes Compose state, so it is posted to the main thread. This method does
        // blocking network I/O and runs off the main thread.
        Handler(Looper.getMainLooper()).post { notifyChanged() }
        return true
    }

    private fun fetchAdminHomePageSetup(): List<AdminHomePageItem>? {
        try {
            val connection = URL("https://library.example/student_api/api.php?action=listHomePageSetup")
                .openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            val code = connection.responseCode
            // The error body is read and discarded for non-2xx codes, and the call then returns
            // null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            connection.disconnect()
            if (code !in 200..299) return null
            val json = JSONObject(text)
            if (!json.optBoolean("ok")) return null
            // A response with ok but no data array counts as success with zero items.
            val array = json.optJSONArray("data") ?: return emptyList()
            return buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val id = item.optString("id").trim()
                    // Items without an id are skipped. Their index still counts toward the default
                    // serial of later items.
                    if (id.isEmpty()) continue
                    // Newer responses carry admin* fields; older ones use shown/serialNo
                    val shown = if (item.has("adminShown")) item.optInt("adminShown", 1) else item.optInt("shown", 1)
                    val serial = if (item.has("adminSerial")) {
                        item.optInt("adminSerial", i + 1)
                    } else {
                        item.optInt("serialNo", i + 1)
                    }
                    add(AdminHomePageItem(id, item.optString("title"), shown, serial))
                }
            }
        } catch (e: Exception) {
            return null
        }
    }

    private fun phoneTitle(category: PhoneCategory, lang: String): String {
        return when (lang) {
            "ar" -> category.nameAr
            "en" -> category.nameEn
            else -> category.nameBn
        }.ifBlank { category.nameBn }.ifBlank { "বিভাগ" }
    }

    // Appends the "division" suffix unless the title already has it
    private fun String.toHomeLabel(): String {
        return if (contains("বিভাগ")) this else "$this বিভাগ"
    }
}
