package com.prinetro.fununialibrary

import android.content.Context
import android.content.SharedPreferences
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * This file is part of the ReadingRoutineSync object. It shows the part that unlinks students,
 * deletes reading routines on the server and keeps the queue of pending deletes.
 *
 * Members of the object declared in other parts that this part uses:
 *
 * fun loggedInEmail(context: Context): String
 * fun online(context: Context): Boolean
 * private fun isSelfMadeLocal(item: ReadingScheduleEntity): Boolean
 * private fun post(context: Context, body: String): JSONObject?
 */
object ReadingRoutineSync {
    private const val PREFS = "reading_routine_sync"
    private const val KEY_PENDING_DELETES = "pending_deletes"

    suspend fun unlinkStudent(context: Context, studentEmail: String): Boolean {
        val creator = loggedInEmail(context)
        val student = studentEmail.trim().lowercase()
        if (creator.isEmpty() || student.isEmpty() || !online(context)) return false
        val json = post(
            context,
            "action=unlinkReadingStudent&creatorEmail=" + URLEncoder.encode(creator, "UTF-8") +
                "&studentEmail=" + URLEncoder.encode(student, "UTF-8")
        ) ?: return false
        // Local rows are deleted only after the server confirms the unlink.
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Routines for this student with this creator or a blank creator are removed, except
        // self-made ones.
        val toRemove = dao.getAll().filter {
            it.guardianEmail.equals(student, ignoreCase = true) &&
                (it.creatorEmail.equals(creator, ignoreCase = true) || it.creatorEmail.isBlank()) &&
                !isSelfMadeLocal(it)
        }
        for (item in toRemove) {
            // The alarm is cancelled and completions removed before the routine row.
            ReadingAlarmScheduler.cancel(context, item.id)
            dao.deleteCompletions(item.id)
            dao.deleteById(item.id)
        }
        return true
    }

    suspend fun deleteRemote(context: Context, item: ReadingScheduleEntity): Boolean {
        if (item.serverId <= 0L && item.clientKey.isBlank()) return false
        // The delete is queued before any network step, so an offline or failed attempt is retried
        // later by flushPendingDeletes; the entry is dropped only once the server answers ok.
        enqueuePendingDelete(context, item.serverId, item.clientKey)
        if (!online(context)) return false
        val creator = loggedInEmail(context)
        if (creator.isEmpty()) return false
        val ok = postDeleteReadingRoutine(context, creator, item.serverId, item.clientKey)
        if (ok) removePendingDelete(context, item.serverId, item.clientKey)
        return ok
    }

    suspend fun flushPendingDeletes(context: Context): Boolean {
        val creator = loggedInEmail(context)
        if (creator.isEmpty() || !online(context)) return false
        val prefs = pendingDeletePrefs(context)
        val raw = prefs.getString(KEY_PENDING_DELETES, "[]") ?: "[]"
        // Unreadable stored JSON is treated as an empty queue.
        val arr = runCatching { JSONArray(raw) }.getOrElse { JSONArray() }
        // An empty queue counts as fully flushed.
        if (arr.length() == 0) return true
        val remaining = JSONArray()
        var allOk = true
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val serverId = obj.optLong("serverId")
            val clientKey = obj.optString("clientKey")
            if (serverId <= 0L && clientKey.isBlank()) continue
            val ok = postDeleteReadingRoutine(context, creator, serverId, clientKey)
            if (!ok) {
                remaining.put(JSONObject().put("serverId", serverId).put("clientKey", clientKey))
                allOk = false
            }
        }
        // The stored queue is replaced by the failed entries only; malformed entries and those
        // with neither a server id nor a client key are dropped for good.
        prefs.edit().putString(KEY_PENDING_DELETES, remaining.toString()).apply()
        return allOk
    }

    private fun pendingDeletePrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun enqueuePendingDelete(context: Context, serverId: Long, clientKey: String) {
        if (serverId <= 0L && clientKey.isBlank()) return
        val prefs = pendingDeletePrefs(context)
        val arr = runCatching {
            JSONArray(prefs.getString(KEY_PENDING_DELETES, "[]"))
        }.getOrElse { JSONArray() }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            // Any entry matching on either the server id or the client key counts as a duplicate,
            // so the same routine is queued once.
            if (serverId > 0L && obj.optLong("serverId") == serverId) return
            if (clientKey.isNotBlank() && obj.optString("clientKey") == clientKey) return
        }
        // A non-positive serverId is stored as 0, which the flush and remove steps treat as having
        // no id.
        arr.put(JSONObject().put("serverId", serverId.coerceAtLeast(0L)).put("clientKey", clientKey))
        prefs.edit().putString(KEY_PENDING_DELETES, arr.toString()).apply()
    }

    private fun removePendingDelete(context: Context, serverId: Long, clientKey: String) {
        val prefs = pendingDeletePrefs(context)
        val arr = runCatching {
            JSONArray(prefs.getString(KEY_PENDING_DELETES, "[]"))
        }.getOrElse { JSONArray() }
        val next = JSONArray()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val matchId = serverId > 0L && obj.optLong("serverId") == serverId
            val matchKey = clientKey.isNotBlank() && obj.optString("clientKey") == clientKey
            // Every entry matching either key is removed, not just the first.
            if (!matchId && !matchKey) next.put(obj)
        }
        prefs.edit().putString(KEY_PENDING_DELETES, next.toString()).apply()
    }

    private suspend fun postDeleteReadingRoutine(
        context: Context,
        creator: String,
        serverId: Long,
        clientKey: String
    ): Boolean {
        val body = StringBuilder(
            "action=deleteReadingRoutine&creatorEmail=" + URLEncoder.encode(creator, "UTF-8")
        )
        // Only the identifiers that are set are sent; callers ensure at least one is.
        if (serverId > 0L) body.append("&serverId=").append(serverId)
        if (clientKey.isNotBlank()) {
            body.append("&clientKey=").append(URLEncoder.encode(clientKey, "UTF-8"))
        }
        val json = post(context, body.toString()) ?: return false
        return json.optBoolean("ok")
    }

    /**
     * True only for routines not made locally whose guardian is the student or has no "@", whose
     * creator differs from the student, and which have a server id or a creator.
     */
    private fun isReceivedForMe(item: ReadingScheduleEntity, student: String): Boolean {
        if (student.isBlank()) return false
        if (isSelfMadeLocal(item)) return false
        val creator = item.creatorEmail.trim().lowercase()
        val guardian = item.guardianEmail.trim().lowercase()
        if (creator == student && guardian.contains("@") && guardian != student) return false
        if (guardian.contains("@") && guardian != student) return false
        if (item.serverId <= 0L && creator.isBlank()) return false
        return creator.isBlank() || creator != student
    }

}
