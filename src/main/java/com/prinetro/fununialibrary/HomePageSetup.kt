/*
 * Builds, stores and edits the ordered list of home-screen entries and whether each is shown.
 * HomePageSetup puts together a catalog of fixed entries, library trees and phone categories. It
 * then orders and filters that catalog using rows from HomePageSetupDb, or using the
 * "app_settings" preferences when no admin-shown row exists. A stored source flag decides whether
 * the admin arrangement or the user's own one is read. Every write bumps a Compose int state, so
 * composables that read revision recompose. PageSetupScreen loads the list, lets the user toggle
 * and drag rows only when the user source is picked, and saves them when the button is pressed.
 */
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HomePageSetup {
    /**
     * Compose snapshot state: a composable that reads revision subscribes to it, so each bump
     * makes those readers recompose. The value only ever goes up.
     */
    private val revisionState = mutableIntStateOf(0)

    /**
     * Anyone can read this, but only the object's own mutators can change it, through
     * notifyChanged.
     */
    var revision: Int
        get() = revisionState.intValue
        private set(value) { revisionState.intValue = value }

    /**
     * Called by save, setSource and resetToAdminDefaults, and posted to the main looper by
     * syncAdminFromServer.
     */
    private fun notifyChanged() { revision += 1 }

    /**
     * Eight built-in entries, all shown. Their ids match the branches in iconFor and
     * homePointLabel. catalog drops "education" from this list when there is no shariah tree.
     */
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
        // The same preference file is used by every setting in this object. Language defaults to
        // "bn", and the elvis operator covers a null result from the platform getter.
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val lang = prefs.getString("db_lang", "bn") ?: "bn"
        // The education point is only offered when the shariah tree is present
        val hasShariah = navTrees.any { it.key == "shariah" }
        // For example, navTrees with keys [madani, darse] has no shariah tree, so this leaves
        // seven fixed entries without "education".
        val baseFixed = if (!hasShariah) fixed.filterNot { it.id == "education" } else fixed
        // Each tree except shariah becomes a shown point with id homeId() and a localized title
        // passed through toHomeLabel. The icon is picked by key, and unknown keys get
        // AccountBalance.
        val navEntries = navTrees
            .filterNot { it.key == "shariah" }
            .map { tree ->
                val sh = tree.title(lang).toHomeLabel()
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
        // The result is fixed entries, then trees, then phone categories. The preference fallback
        // keeps this order when no order is stored, apart from moving authors and top_readers.
        return baseFixed + navEntries + categories.map { c ->
            HomePoint(c.homeId(), phoneTitle(c, lang), Icons.Default.Eco, true)
        }
    }

    /**
     * Database rows store only an id, so icons are rebuilt here. Ids with the phone-, shelf- or
     * nav- prefix get Eco, the same icon catalog gives categories. Any other unknown id gets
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
    fun points(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo> = emptyList()): List<HomePoint> =
        points(context, categories, navTrees, useAdmin(context))

    /**
     * Takes the mode as a parameter so that setShown can force user mode whatever source is
     * stored.
     */
    private fun points(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo>, admin: Boolean): List<HomePoint> {
        // Rows the admin has hidden reach neither mode. If even one admin-shown row exists, the
        // database decides the result and the preference fallback is never read.
        val setupRows = HomePageSetupDb.get(context).allRows().filter { it.adminShown && it.itemId != "education_old" }
        if (setupRows.isNotEmpty()) {
            // Catalog titles come first so labels follow the current language. A row's own title
            // (or its id, when blank) is used only for ids the catalog does not know. The catalog
            // is built once per call.
            val catalogTitles = catalog(context, categories, navTrees).associate { it.id to it.title }
            return setupRows
                .sortedBy { if (admin) it.adminSerial else it.userSerial }
                .mapNotNull { row ->
                    val id = if (row.itemId == "education_old") "app_categories" else row.itemId
                    // "ai_research" is dropped here and also in the fallback path, so it never
                    // appears on the home list.
                    if (id == "ai_research") return@mapNotNull null
                    // In admin mode every admin-shown row is shown. In user mode userShown
                    // decides. For example, a row with adminShown true and userShown false is
                    // shown for admin and hidden for the user.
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
        // Reached only when the database has no usable rows.
        return pointsFromPrefsFallback(context, categories, navTrees, admin)
    }

    /**
     * Rebuilds the list from the catalog plus the comma-joined orders and hidden-id sets in
     * preferences. Those are written by syncAdminFromServer and by mirrorToPrefs.
     */
    private fun pointsFromPrefsFallback(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo>, admin: Boolean): List<HomePoint> {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val catalogs = catalog(context, categories, navTrees).associateBy { it.id }
        // Ids the admin has hidden are removed entirely, not just marked hidden, so users cannot
        // turn them back on.
        val adminHidden = prefs.getStringSet(ADMIN_HIDDEN_KEY, emptySet()).orEmpty()
        val all = catalogs.values.filter { it.id !in adminHidden }
            .associateBy { it.id }
        // Returns early when every catalog entry is admin-hidden or the catalog is empty.
        if (all.isEmpty()) return emptyList()
        // Both stored orders are parsed the same way: split on commas, trim, drop blanks, drop
        // repeats. For example, " a, b,,a" becomes [a, b].
        val adminOrder = prefs.getString(ADMIN_ORDER_KEY, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct().orEmpty()
        val userOrder = prefs.getString(ORDER_KEY, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct().orEmpty()
        // Admin mode uses the admin order; user mode uses its own order, or the admin one if empty
        val order = if (admin) {
            adminOrder
        } else {
            // An empty user order falls back to the admin order, so a user who never saved still
            // sees the admin arrangement.
            userOrder.ifEmpty { adminOrder }
        }
        // Stored ids no longer in the catalog are dropped, and new catalog ids go at the end in
        // catalog order. For example, order [popular, gone, continue] with keys [continue,
        // routine, popular] gives [popular, continue, routine].
        val known = order.filter { all.containsKey(it) }
        val rest = all.keys.filter { it !in known }
        // With no stored order at all, catalog order is used, adjusted by
        // placeAuthorsThenReadersAboveDarse.
        val defaultOrder = if (order.isEmpty()) {
            placeAuthorsThenReadersAboveDarse(all.keys.toList())
        } else {
            known + rest
        }
        val ordered = defaultOrder
            .filter { it != "ai_research" }
        // Once the user hidden set has been stored, it wins, even when it is empty. Before that,
        // hidden ids come from two boolean preferences that default to shown. In admin mode this
        // set is ignored.
        val userHidden = when {
            prefs.contains(USER_HIDDEN_KEY) -> prefs.getStringSet(USER_HIDDEN_KEY, emptySet()).orEmpty()
            else -> buildSet {
                if (!prefs.getBoolean("nisab_darse", true)) add("darse")
                if (!prefs.getBoolean("nisab_madani", true)) add("madani")
            }
        }
        // Every id comes from the keys of all, so the lookup cannot miss. The guard only satisfies
        // the nullable map access.
        return ordered.mapNotNull { id ->
            val point = all[id] ?: return@mapNotNull null
            point.copy(shown = admin || id !in userHidden)
        }
    }

    /**
     * Moves authors and top_readers, in that order, to sit right before "darse", or to the end
     * when "darse" is missing. For example, [continue, authors, darse, top_readers, x] becomes
     * [continue, authors, top_readers, darse, x]. The input is returned unchanged when neither id
     * is present.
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

    /**
     * Uses the stored source and keeps only shown entries, in display order.
     */
    fun visibleIds(context: Context, categories: List<PhoneCategory>, navTrees: List<LibraryTreeInfo> = emptyList()): List<String> =
        points(context, categories, navTrees).filter { it.shown }.map { it.id }

    /**
     * The user arrangement is written to the database first. It is then mirrored so the preference
     * fallback matches it, and only then is revision bumped, so observers reload finished data.
     */
    fun save(context: Context, items: List<HomePoint>) {
        val db = HomePageSetupDb.get(context)
        db.saveUser(items)
        db.mirrorToPrefs(context)
        notifyChanged()
    }

    /**
     * Any stored value other than "user", including a missing key, means admin mode. Admin is
     * therefore the default.
     */
    fun useAdmin(context: Context) = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        .getString(SOURCE_KEY, SOURCE_ADMIN) != SOURCE_USER

    /**
     * apply() updates the in-memory preferences right away, so a points call made just after this
     * already sees the new source.
     */
    fun setSource(context: Context, admin: Boolean) {
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
            .putString(SOURCE_KEY, if (admin) SOURCE_ADMIN else SOURCE_USER).apply()
        notifyChanged()
    }

    /**
     * Same sequence as save: change the database, mirror it to preferences, then notify.
     */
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

    /**
     * Two separate read-modify-save passes. An id that is not in the current list is silently
     * skipped.
     */
    fun syncNisab(context: Context, madani: Boolean, darse: Boolean) {
        setShown(context, "madani", madani)
        setShown(context, "darse", darse)
    }

    /**
     * Reads in user mode so each shown flag reflects userShown. In admin mode every row would read
     * as shown, and saving that would unhide everything for the user.
     */
    fun setShown(context: Context, id: String, shown: Boolean) {
        val current = points(context, emptyList(), emptyList(), false)
        // An unknown id writes nothing and does not bump revision.
        if (current.none { it.id == id }) return
        val list = current.map { if (it.id == id) it.copy(shown = shown) else it }
        save(context, list)
    }

    /** Fetches the admin home setup, stores it in the database and mirrors order and hidden ids to the preferences. */
    fun syncAdminFromServer(context: Context): Boolean {
        // A failed fetch returns false and leaves local data untouched. An empty list, from a
        // response without "data", still goes through the full apply.
        val items = fetchAdminHomePageSetup() ?: return false
        val db = HomePageSetupDb.get(context)
        // The order matters: admin rows go in first, any user arrangement still in preferences is
        // then moved into the database, and the result is mirrored back to preferences.
        db.applyAdmin(items)
        db.migrateUserFromPrefs(context)
        db.mirrorToPrefs(context)
        // The admin order string follows the response array order, not the serial numbers. The
        // hidden set holds ids whose shown value is 0, and the sync time is stored as epoch
        // milliseconds.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
            .putString(ADMIN_ORDER_KEY, items.map { it.id }.joinToString(","))
            .putStringSet(ADMIN_HIDDEN_KEY, items.filter { it.shown == 0 }.map { it.id }.toSet())
            .putLong(ADMIN_SYNCED_KEY, System.currentTimeMillis())
            .apply()
        // The blocking fetch means this runs off the main thread, so the state bump is posted to
        // the main looper.
        Handler(Looper.getMainLooper()).post { notifyChanged() }
        return true
    }

    /**
     * Returns null on a non-2xx status, when "ok" is false or missing, or on any exception,
     * including malformed JSON or a network failure. Returns an empty list when "data" is absent.
     */
    private fun fetchAdminHomePageSetup(): List<AdminHomePageItem>? {
        try {
            val connection = URL("https://library.example/student_api/api.php?action=listHomePageSetup")
                .openConnection() as HttpURLConnection
            // Connect timeout is 8 s and read timeout is 10 s, so a stalled server fails the sync
            // in well under a minute.
            connection.connectTimeout = 8000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            val code: Int
            val text: String
            try {
                code = connection.responseCode
                // On an error status the error body is read so the connection can be released, but
                // it is discarded at the status check. A null stream becomes an empty string.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            } finally {
                // The connection is always released, even if reading the body throws.
                connection.disconnect()
            }
            if (code !in 200..299) return null
            // Non-JSON text throws here, and the outer catch turns that into null.
            val json = JSONObject(text)
            if (!json.optBoolean("ok")) return null
            val array = json.optJSONArray("data") ?: return emptyList()
            return buildList {
                for (i in 0 until array.length()) {
                    // Entries that are not objects, or whose id is blank after trimming, are
                    // skipped without failing the whole list.
                    val item = array.optJSONObject(i) ?: continue
                    val id = item.optString("id").trim()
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

    /**
     * Picks the name for the language, then falls back to the Bengali name, then to a fixed label
     * when both are blank.
     */
    private fun phoneTitle(category: PhoneCategory, lang: String): String {
        return when (lang) {
            "ar" -> category.nameAr
            "en" -> category.nameEn
            else -> category.nameBn
        }.ifBlank { category.nameBn }.ifBlank { "বিভাগ" }
    }

    // Appends the "division" suffix unless the title already has it
    private fun String.toHomeLabel(): String {
        // The check matches the word anywhere in the title, so a title that already contains it
        // mid-string is left as is.
        return if (contains("বিভাগ")) this else "$this বিভাগ"
    }
}

/**
 * The fixed ids get localized string resources. Trees, categories and database titles show their
 * stored title instead.
 */
@Composable
fun homePointLabel(point: HomePoint): String {
    val res = when (point.id) {
        "authors" -> R.string.settings_home_authors
        "most_read" -> R.string.settings_home_most_read
        "continue" -> R.string.settings_card_your_book
        "top_readers" -> R.string.author_top_readers
        "popular" -> R.string.settings_home_popular
        "app_categories" -> R.string.settings_home_app_categories
        "education" -> R.string.settings_home_education
        "routine" -> R.string.menu_reading_routine
        else -> null
    } ?: return point.title
    return stringResource(res)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var categories by remember { mutableStateOf(emptyList<PhoneCategory>()) }
    var navTrees by remember { mutableStateOf(emptyList<LibraryTreeInfo>()) }
    // The first list uses the stored source without categories or trees, and is replaced once they
    // finish loading.
    var items by remember { mutableStateOf(HomePageSetup.points(context, emptyList<PhoneCategory>())) }
    var adminSource by remember { mutableStateOf(HomePageSetup.useAdmin(context)) }
    // Live state for the gesture: without it the drag closures would capture a stale `items`.
    val live = rememberUpdatedState(items)
    // One row swap per 64 dp of finger travel, converted to pixels. At density 2.0 that is 128 px.
    val swapAt = with(LocalDensity.current) { 64.dp.toPx() }
    // Drag offset left over since the last swap, not the total drag distance.
    var dragY by remember { mutableFloatStateOf(0f) }
    var draggingId by remember { mutableStateOf<String?>(null) }
    // Categories and nav trees are loaded off the main thread.
    LaunchedEffect(Unit) {
        val loaded = withContext(Dispatchers.IO) {
            context.nisabCategories() to loadNavTreeRegistry(context)
        }
        categories = loaded.first
        navTrees = loaded.second
        // Skips the reload while a row is being dragged, so the loaded list does not overwrite the
        // user's reorder mid-drag.
        if (draggingId == null) items = HomePageSetup.points(context, categories, navTrees)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    Box(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Surface(
                            onClick = onBack,
                            modifier = Modifier.size(36.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = Color(0xFF1E88E5)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = stringResource(R.string.settings_cd_back),
                                    tint = androidx.compose.ui.graphics.Color.White
                                )
                            }
                        }
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF1B6B43)
                )
            )
        },
        containerColor = Color(0xFFF4F7F5)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            AppText(
                stringResource(R.string.settings_page_heading),
                color = Color(0xFF1A1A1A),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                stringResource(R.string.settings_page_admin_hint),
                color = Color(0xFF5D6B63),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = 6.dp, bottom = 14.dp)
            )
            // Switching source saves the flag at once and reloads the list from that source.
            // Toggles or moves not yet saved are dropped.
            SetupSourcePicker(adminSource) { admin ->
                HomePageSetup.setSource(context, admin)
                adminSource = admin
                items = HomePageSetup.points(context, categories, navTrees)
            }
            AppText(
                stringResource(R.string.settings_page_option_count, items.size),
                color = Color(0xFF1B6B43),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            Spacer(Modifier.height(8.dp))
            // key(point.id) keeps each row's composition, and its gesture handler, tied to the
            // item rather than its position as rows move.
            for (point in items) {
                key(point.id) {
                    val isDragging = draggingId == point.id
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = if (isDragging) Color(0xFFE5F4EB) else Color.White,
                        shadowElevation = if (isDragging) 8.dp else 1.dp,
                        border = if (isDragging) BorderStroke(1.5.dp, Color(0xFF1B6B43)) else null
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Hidden entries are greyed. The round button after this flips shown
                            // only in the local items list, nothing is saved until the button at
                            // the bottom is pressed, and the button is disabled in admin mode.
                            AppText(
                                homePointLabel(point),
                                color = if (point.shown) Color.Black else Color(0xFF9AA4AE),
                                fontSize = 15.sp,
                                fontWeight = if (point.shown) FontWeight.Bold else FontWeight.Medium,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 8.dp)
                            )
                            // Simple two-tone: green = HIDDEN (red = shown), no separate logo icon.
                            Surface(
                                onClick = {
                                    items = items.map { if (it.id == point.id) it.copy(shown = !it.shown) else it }
                                },
                                enabled = !adminSource,
                                modifier = Modifier.size(40.dp),
                                shape = CircleShape,
                                color = if (point.shown) Color(0xFFC62828) else Color(0xFF2E7D32),
                                tonalElevation = 1.dp
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    if (point.shown) {
                                        Icon(
                                            Icons.Filled.Visibility,
                                            contentDescription = stringResource(R.string.settings_visibility_on),
                                            tint = Color.White,
                                            modifier = Modifier.size(22.dp)
                                        )
                                    } else {
                                        Icon(
                                            Icons.Filled.VisibilityOff,
                                            contentDescription = stringResource(R.string.settings_visibility_off),
                                            tint = Color.White,
                                            modifier = Modifier.size(22.dp)
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.width(8.dp))
                            // Drag-grip handle; the admin arrangement is read-only here.
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .pointerInput(point.id, adminSource) {
                                        // In admin mode the handle ignores touches. adminSource is
                                        // a key of pointerInput, so switching source restarts this
                                        // block.
                                        if (adminSource) return@pointerInput
                                        // Worked example at 128 px per swap: dragY 150 at index 2
                                        // rounds to 1 step, so the row moves to index 3 and dragY
                                        // becomes 22. A dragY of -70 rounds to -1 and moves the
                                        // row up one place.
                                        detectDragGestures(
                                            onDragStart = { draggingId = point.id; dragY = 0f },
                                            onDragEnd = { draggingId = null; dragY = 0f },
                                            onDragCancel = { draggingId = null; dragY = 0f },
                                            onDrag = { change, delta ->
                                                change.consume()
                                                dragY += delta.y
                                                val current = live.value
                                                val cur = current.indexOfFirst { it.id == point.id }
                                                if (cur < 0) return@detectDragGestures
                                                // Keep the dragged row inside the list.
                                                val target = (cur + (dragY / swapAt).roundToInt()).coerceIn(0, current.lastIndex)
                                                if (target != cur) {
                                                    // The row is removed before it is inserted, and the
                                                    // target is capped at the original lastIndex, which
                                                    // is still a valid insert position in the shortened
                                                    // list.
                                                    items = current.toMutableList().apply {
                                                        add(target, removeAt(cur))
                                                    }
                                                    // Only the distance used up by the swap is
                                                    // subtracted, so leftover movement carries into the
                                                    // next step and the row keeps up with the finger.
                                                    dragY -= (target - cur) * swapAt
                                                }
                                            }
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    Icons.Filled.DragIndicator,
                                    contentDescription = stringResource(R.string.settings_page_reorder),
                                    tint = if (isDragging) Color(0xFF1B6B43) else Color(0xFF1E88E5),
                                    modifier = Modifier.size(26.dp)
                                )
                            }
                        }
                    }
                }
            }
            AppText(
                stringResource(R.string.settings_page_save_hint),
                color = Color(0xFF5D6B63),
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 14.dp)
            )
            // In admin mode the button only closes the screen.
            Button(
                onClick = {
                    // Only the user's own arrangement is saved.
                    if (!adminSource) HomePageSetup.save(context, items)
                    onBack()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1B6B43))
            ) {
                AppText(
                    stringResource(R.string.settings_page_save),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** Two-row source switcher: the admin arrangement vs this user's own one. */
@Composable
private fun SetupSourcePicker(admin: Boolean, onSelect: (Boolean) -> Unit) {
    Column(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Exactly one row is selected. Tapping the selected row still calls onSelect, which saves
        // the same source again and reloads the list.
        SetupSourceRow(stringResource(R.string.settings_page_source_admin), admin, { onSelect(true) })
        SetupSourceRow(stringResource(R.string.settings_page_source_user), !admin, { onSelect(false) })
    }
}

/**
 * A radio-style row where the whole surface is clickable. The inner dot and bold green label
 * appear only when selected.
 */
@Composable
private fun SetupSourceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) Color(0xFFF4FBF6) else Color.White,
        border = BorderStroke(1.5.dp, Color(if (selected) 0xFF1B6B43 else 0xFFE3EBE4))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .border(2.dp, Color(0xFF1B6B43), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (selected) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(Color(0xFF1B6B43), CircleShape)
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            AppText(
                label,
                color = if (selected) Color(0xFF1B6B43) else Color(0xFF1A3328),
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
