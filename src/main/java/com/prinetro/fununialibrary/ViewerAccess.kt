package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** ভ্যালিড access tag — lowercase a-z দিয়ে শুরু, তারপর a-z/0-9/_, সর্বোচ্চ ২০ অক্ষর */
fun accessKeyOk(key: String): Boolean = key.matches(Regex("^[a-z][a-z0-9_]{0,19}$"))

/** Active viewer (student / public / admin …), lowercase */
fun viewerOf(context: Context): String =
    context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        .getString("viewer", "public").orEmpty().trim().lowercase()
        .ifBlank { "public" }

/** রোলগুলো trim + lowercase করে, ভ্যালিড ও ডুপ্লিকেটহীন — আসা ক্রমে */
fun orderedAccessRoles(roles: Collection<String>): List<String> {
    // A linked set keeps the first occurrence, so [" Admin","admin","9x"] gives ["admin"].
    val out = linkedSetOf<String>()
    roles.forEach { raw ->
        val k = raw.trim().lowercase()
        if (accessKeyOk(k)) out.add(k)
    }
    return out.toList()
}

/**
 * [LibraryAccess.roleLabels]-এর ক্রম অনুযায়ী।
 * ক্যাটালগে না থাকলে যে ক্রমে রোল এসেছে সেভাবে শেষে রাখি।
 */
fun rolesInSerialOrder(roles: Collection<String>): List<String> {
    val mine = orderedAccessRoles(roles)
    if (mine.isEmpty()) return emptyList()
    val catalog = LibraryAccess.roleLabels.keys.toList()
    if (catalog.isEmpty()) return mine
    val mineSet = mine.toSet()
    val fromCatalog = catalog.filter { it in mineSet }
    // Roles not in the catalog keep their arrival order after the catalog ones. For example,
    // catalog [public, student] and roles ["admin","student"] give [student, admin].
    val extra = mine.filter { it !in fromCatalog.toSet() }
    return fromCatalog + extra
}

fun primaryAccessRole(roles: Collection<String>, fallbackViewer: String = "public"): String {
    val ordered = orderedAccessRoles(roles)
    // With no valid roles, the result is only ever "student" or "public", so a fallback viewer of
    // "admin" becomes "public".
    if (ordered.isEmpty()) {
        val v = fallbackViewer.trim().lowercase()
        return when (v) {
            "student" -> "student"
            else -> "public"
        }
    }
    return when {
        // Priority is fixed as admin, then public, then student, whatever the input order.
        // Otherwise the first valid role in arrival order is used. For example,
        // ["x","student","public"] gives "public".
        ordered.contains("admin") -> "admin"
        ordered.contains("public") -> "public"
        ordered.contains("student") -> "student"
        else -> ordered.first()
    }
}

/** ক্যাটালগের বাংলা লেবেল — না থাকলে পরিচিত role-এর ফ্যালব্যাক, নইলে key নিজেই */
fun accessRoleLabelBn(role: String): String {
    val r = role.trim().lowercase()
    if (r.isEmpty()) return "—"
    // A blank catalog label falls through to the built-in labels.
    LibraryAccess.roleLabels[r]?.takeIf { it.isNotBlank() }?.let { return it }
    return when (r) {
        "student" -> "স্টুডেন্ট"
        "public" -> "পাবলিক"
        "admin" -> "এডমিন"
        else -> r
    }
}

/**
 * সার্ভার থেকে রোল রিফ্রেশ করে প্রোফাইল ও LibraryAccess-এ রাখে।
 * @return true হলে রোল আপডেট হয়েছে
 */
suspend fun refreshUserAccessFromServer(context: Context, emailHint: String = ""): Boolean {
    val stored = ProfileManager(context).getProfile().first.orEmpty()
    val email = when {
        // The hint counts only if it contains "@". With no usable email, this returns false before
        // any network call.
        emailHint.contains("@") -> emailHint.trim()
        stored.contains("@") -> stored.trim()
        else -> return false
    }
    // A null reply returns false and leaves the profile and LibraryAccess untouched.
    val remote = withContext(Dispatchers.IO) { GmailAccount.refreshAccess(email) } ?: return false
    val pm = ProfileManager(context)
    pm.saveViewer(remote.viewer)
    pm.saveRoles(remote.roles)
    pm.saveRoleLabels(remote.roleLabels)
    LibraryAccess.roles = orderedAccessRoles(remote.roles).toSet()
    LibraryAccess.roleLabels = remote.roleLabels
    LibraryAccess.bump()
    return true
}

/** ব্যবহারকারীর সব অ্যাক্সেস key — রোল প্রথমে, না থাকলে primary viewer */
fun userAccessKeys(viewer: String): Set<String> {
    val fromRoles = LibraryAccess.roles.map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
    // Roles win completely, so the viewer is ignored once any role exists. For example, roles
    // {student} with viewer "public" give only {student}.
    if (fromRoles.isNotEmpty()) return fromRoles
    val v = viewer.trim().lowercase()
    return if (v.isNotEmpty()) setOf(v) else emptySet()
}

/** বইর অ্যাক্সেস key — book_access ট্যাগ ও pdfAccess */
fun bookAccessKeys(bookId: Int, pdfAccess: String?): Set<String> {
    val keys = linkedSetOf<String>()
    LibraryAccess.tags[bookId].orEmpty()
        .mapNotNull { it.trim().lowercase().takeIf { k -> k.isNotEmpty() } }
        .forEach { keys.add(it) }
    pdfAccess?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { keys.add(it) }
    return keys
}

/**
 * ব্যবহারকারীর রোল/viewer বইর অ্যাক্সেস key-এর সাথে মেলে কি না।
 * এক রোল public ও admin হলে — public/admin যেকোনোটা মেললেই দেখাবে।
 */
fun bookAllowed(bookId: Int, pdfAccess: String?, viewer: String): Boolean {
    val mine = userAccessKeys(viewer)
    if (mine.isEmpty()) return false
    val need = bookAccessKeys(bookId, pdfAccess)
    // A book with no tags and no pdfAccess is hidden from every user, admin included.
    if (need.isEmpty()) return false
    return need.any { it in mine }
}

fun Book.allowedFor(viewer: String): Boolean = bookAllowed(bookId, pdfAccess, viewer)

/**
 * viewer অনুযায়ী বইটি দেখতে পারবেন কিনা - যদি না পারেন তবে toast দেখাবে এবং true ফেরত দেবে।
 */
fun viewerBlocksBook(context: Context, book: Book): Boolean {
    // Returns true when the book is blocked, not when it is allowed.
    val allowed = book.allowedFor(viewerOf(context))
    if (!allowed) {
        Toast.makeText(
            context,
            "এই পিডিএফ আপনার জন্য খোলা নয়",
            Toast.LENGTH_SHORT
        ).show()
        return true   // blocked
    }
    return false  // allowed
}

/**
 * Active viewer — ক্যাশ করা রোল সাথে সাথে LibraryAccess-এ বসায়, তারপর লোকাল ও সার্ভার থেকে
 * অ্যাক্সেস রিফ্রেশ করে viewer আপডেট করে।
 */
@Composable
fun rememberLibraryViewer(): String {
    val context = LocalContext.current
    var v by remember { mutableStateOf(viewerOf(context)) }

    // This runs once, during the first composition, so cached roles are in place before the
    // effect's suspend work. It always bumps.
    remember {
        val pm = ProfileManager(context)
        LibraryAccess.roles = pm.getRoles()
        LibraryAccess.roleLabels = pm.getRoleLabels()
        LibraryAccess.bump()
        Unit
    }

    LaunchedEffect(Unit) {
        ensureLibraryAccessLoaded(context)
        // A failed sync must not stop the role and book-access refresh below it.
        runCatching { LibraryPush.sync(context) }
        val email = ProfileManager(context).getProfile().first.orEmpty()
        // The viewer is re-read and the sync repeated only when the server roles were actually
        // stored.
        if (email.contains("@") && refreshUserAccessFromServer(context)) {
            v = viewerOf(context)
            runCatching { LibraryPush.sync(context) }
        }
        refreshLibraryAccessFromNetwork(context)
    }
    return v
}

/** ProfileManager থেকে রোল/লেবেল + লোকাল book_access লোড করে LibraryAccess ভরে দেয়। */
suspend fun ensureLibraryAccessLoaded(context: Context) {
    withContext(Dispatchers.IO) {
        val pm = ProfileManager(context)
        val roles = pm.getRoles()
        val labels = pm.getRoleLabels()
        val rows = localBookAccess(context)
        val tags = rows.groupBy({ it.first }, { it.second.trim().lowercase() })
            .mapValues { entry -> entry.value.filter { it.isNotEmpty() }.toSet() }
        
        // অ্যাক্সেস ডেটা পরিবর্তন হয়েছে কিনা চেক করা
        val accessChanged = roles != LibraryAccess.roles || 
                           labels != LibraryAccess.roleLabels ||
                           tags != LibraryAccess.tags
        
        LibraryAccess.roles = roles
        LibraryAccess.roleLabels = labels
        LibraryAccess.tags = tags
        
        if (accessChanged) {
            LibraryAccess.bump()
        }
    }
}

/** লাইব্রেরি লিস্টের আগে: লোকাল ক্যাশ, ইমেইল থাকলে সার্ভারের রোল, তারপর নেটওয়ার্কের বই অ্যাক্সেস। */
suspend fun prepareLibraryAccessForListing(context: Context): String {
    ensureLibraryAccessLoaded(context)
    val email = ProfileManager(context).getProfile().first.orEmpty()
    if (email.contains("@")) refreshUserAccessFromServer(context)
    refreshLibraryAccessFromNetwork(context)
    return viewerOf(context)
}

/** নেটওয়ার্ক থেকে বই অ্যাক্সেস এনে প্রোফাইলের রোল/লেবেলসহ LibraryAccess আপডেট করে। */
suspend fun refreshLibraryAccessFromNetwork(context: Context) {
    withContext(Dispatchers.IO) {
        // A null reply keeps the current tags, roles and labels.
        val remote = GmailAccount.bookAccessRows() ?: return@withContext
        val pm = ProfileManager(context)
        val roles = pm.getRoles()
        val labels = pm.getRoleLabels()
        val tags = remote.groupBy({ it.first }, { it.second.trim().lowercase() })
            .mapValues { entry -> entry.value.filter { it.isNotEmpty() }.toSet() }
        
        // অ্যাক্সেস ডেটা পরিবর্তন হয়েছে কিনা চেক করা
        val accessChanged = roles != LibraryAccess.roles || 
                           labels != LibraryAccess.roleLabels ||
                           tags != LibraryAccess.tags
        
        LibraryAccess.roles = roles
        LibraryAccess.roleLabels = labels
        LibraryAccess.tags = tags
        
        if (accessChanged) {
            // ক্যাশ ইনভালিডেট করা যাতে নতুন ডেটা রিফ্লেক্ট হয়
            LibraryAccess.cachedBookCount = -1
            LibraryAccess.cachedDownloadCount = -1
            LibraryAccess.bump()
        }
    }
}

private fun localBookAccess(context: Context): List<Pair<Int, String>> {
    return try {
        val db = AppDatabase.getDatabase(context)
        val sdb = db.openHelper.readableDatabase
        // If the book_access table does not exist, this returns an empty list instead of querying
        // it, so every book ends up with no local tags.
        sdb.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'book_access'").use { tableCheck ->
            if (!tableCheck.moveToFirst()) return emptyList()
        }
        sdb.query("SELECT bookId, access FROM book_access").use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val access = cursor.getString(1).orEmpty()
                    // Rows whose access fails accessKeyOk are dropped, including null access,
                    // which becomes an empty string.
                    if (accessKeyOk(access)) add(cursor.getInt(0) to access)
                }
            }
        }
    } catch (_: Exception) {
        emptyList()
    }
}
