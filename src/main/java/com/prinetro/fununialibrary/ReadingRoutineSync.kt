package com.prinetro.fununialibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.UUID

object ReadingRoutineSync {

    private const val PREFS_PENDING = "reading_routine_sync"
    private const val KEY_PENDING_DELETES = "pending_deletes"

    val creatorTrusts = MutableStateFlow<List<CreatorTrust>>(emptyList())

    // ── Identity ──────────────────────────────────────────────
    fun loggedInEmail(context: Context): String {
        val raw = ProfileManager(context).getProfile().first?.trim()?.lowercase().orEmpty()
        // Empty string means no usable login; anything without "@" or over 200 characters counts
        // as logged out.
        return if ("@" in raw && raw.length <= 200) raw else ""
    }

    fun newClientKey(): String =
        UUID.randomUUID().toString().replace("-", "").take(32)

    fun online(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // ── Push assigned routines ────────────────────────────────
    // Only what a guardian/teacher set (setterRole teacher|guardian, with
    // a student email). Upsert by clientKey, then the server IDs are
    // written back to the local rows.
    suspend fun pushAssigned(
        context: Context,
        items: List<ReadingScheduleEntity>
    ): Boolean {
        val creator = loggedInEmail(context)
        if (creator.isEmpty() || !online(context)) return false

        val assigned = items.filter {
            val s = it.setterRole.trim().lowercase()
            (s == "teacher" || s == "guardian") && it.guardianEmail.contains("@")
        }
        if (assigned.isEmpty()) return false

        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Give every routine a clientKey and creator email before sending
        val arr = JSONArray()
        val keyToLocalId = mutableMapOf<String, Long>()
        for (raw in assigned) {
            // Prefer the current local row
            val r = dao.getById(raw.id) ?: raw
            val key = r.clientKey.ifBlank { newClientKey() }
            val creatorEmail = creator.ifBlank { r.creatorEmail }
            val norm = r.copy(clientKey = key, creatorEmail = creatorEmail)
            // The key is stored locally before sending, so a retry after a failed post reuses it
            // and the server upsert does not duplicate the routine.
            if (norm != r) dao.update(norm)
            // Lets a saved row be matched by local id if the client-key lookup misses.
            keyToLocalId[key] = norm.id
            arr.put(JSONObject()
                .put("clientKey", key)
                .put("studentEmail", r.guardianEmail.trim().lowercase())
                .put("setterRole", r.setterRole)
                .put("bookId", r.bookId)
                .put("bookTitle", r.bookTitle)
                .put("bookWriter", r.bookWriter)
                .put("hour", r.hour)
                .put("minute", r.minute)
                .put("repeatMode", r.repeatMode)
                .put("weekDays", r.weekDays)
                .put("durationMinutes", r.durationMinutes)
                .put("note", r.note)
                .put("onceDateMillis", r.onceDateMillis)
                .put("readMethod", r.readMethod)
                .put("enabled", r.enabled)
                .put("createdAt", r.createdAt)
                .put("assignReadMs", r.assignReadMs))
        }

        // Both values are URL-encoded so "@", "&" and JSON characters survive the form body.
        val body = "action=pushReadingRoutines" +
            "&creatorEmail=" + URLEncoder.encode(creator, "UTF-8") +
            "&routines=" + URLEncoder.encode(arr.toString(), "UTF-8")
        val obj = post(context, body) ?: return false
        // A missing "ok" reads as false, so it counts as failure.
        if (!obj.optBoolean("ok")) return false

        val saved = obj.optJSONArray("saved") ?: return true
        // An absent "saved" array counts as success above, but an empty one means the server
        // stored nothing.
        if (saved.length() == 0) return false // nothing saved by the server
        for (i in 0 until saved.length()) {
            val row = saved.optJSONObject(i) ?: continue
            val key = row.optString("clientKey")
            val serverId = row.optLong("serverId")
            // Rows without a key or a positive server id cannot be linked to a local routine.
            if (key.isBlank() || serverId <= 0L) continue
            // Look up by clientKey first, then by the local id sent in this batch
            val local = dao.getByClientKey(key)
                ?: keyToLocalId[key]?.let { dao.getById(it) }
                ?: continue
            // The local row may have changed since sending; any role other than teacher or
            // guardian is stored as teacher.
            val role = local.setterRole.trim().lowercase()
                .let { if (it == "teacher" || it == "guardian") it else "teacher" }
            dao.update(local.copy(
                setterRole = role,    // normalised setter role
                serverId = serverId,
                creatorEmail = creator,
                clientKey = key.ifBlank { local.clientKey }
            ))
        }
        return true
    }

}
