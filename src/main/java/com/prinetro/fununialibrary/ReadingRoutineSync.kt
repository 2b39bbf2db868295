/*
 * Keeps the local reading-schedule table in step with a remote JSON endpoint for two roles. A
 * creator (teacher or guardian) pushes assigned routines, gets server ids back and reads student
 * progress. A student pulls routines and creator trust statuses, accepts or revokes creators, and
 * uploads daily progress. Public methods resolve the logged-in email through loggedInEmail, check
 * online, build a URL-encoded action body and hand it to post, which adds the session token and
 * returns the parsed reply or null. Rows are matched across sides by serverId, then clientKey,
 * then a content fingerprint. Deletes that fail are queued in SharedPreferences and replayed by
 * flushPendingDeletes.
 */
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
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import android.content.SharedPreferences
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.readingDayKey
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.max
import java.net.HttpURLConnection
import java.net.URL

object ReadingRoutineSync {

    private const val PREFS_PENDING = "reading_routine_sync"
    /**
     * Preference key holding the pending-delete queue: a JSON array of objects with serverId and
     * clientKey, where at least one of the two identifies the routine.
     */
    private const val KEY_PENDING_DELETES = "pending_deletes"

    /**
     * Shared trust state for the student's creators. syncForStudent replaces the whole list on
     * each pull and setTrust patches one entry, so observers see the latest known status per
     * creator.
     */
    val creatorTrusts = MutableStateFlow<List<CreatorTrust>>(emptyList())

    // ── Identity ──────────────────────────────────────────────
    fun loggedInEmail(context: Context): String {
        // Takes the first value of the profile pair, trimmed and lowercased; a null profile email
        // becomes the empty string.
        val raw = ProfileManager(context).getProfile().first?.trim()?.lowercase().orEmpty()
        return if ("@" in raw && raw.length <= 200) raw else ""
    }

    /**
     * A UUID string has 36 characters with 4 dashes, so removing them leaves exactly 32 hex
     * characters and take(32) keeps them all.
     */
    fun newClientKey(): String =
        UUID.randomUUID().toString().replace("-", "").take(32)

    /**
     * Returns true only when there is an active network and it reports the INTERNET capability; a
     * missing service, network or capability set yields false.
     */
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
        // The pusher's own email becomes creatorEmail on the server and on every row written back
        // below.
        val creator = loggedInEmail(context)
        if (creator.isEmpty() || !online(context)) return false

        // Only routines whose role is teacher or guardian (case-insensitive) and whose
        // guardianEmail holds an address are sent; guardianEmail carries the student's email here.
        val assigned = items.filter {
            val s = it.setterRole.trim().lowercase()
            (s == "teacher" || s == "guardian") && it.guardianEmail.contains("@")
        }
        // With nothing to push the result is false, the same value a failed request gives.
        if (assigned.isEmpty()) return false

        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Give every routine a clientKey and creator email before sending
        val arr = JSONArray()
        val keyToLocalId = mutableMapOf<String, Long>()
        for (raw in assigned) {
            // Prefer the current local row
            val r = dao.getById(raw.id) ?: raw
            // A missing key is generated and stored before the request, so a retry after a failed
            // request sends the same key and the server can upsert instead of duplicating.
            val key = r.clientKey.ifBlank { newClientKey() }
            // creator was checked non-empty above, so the logged-in email replaces whatever
            // creator the row held.
            val creatorEmail = creator.ifBlank { r.creatorEmail }
            val norm = r.copy(clientKey = key, creatorEmail = creatorEmail)
            // Data-class equality avoids a database write when neither key nor creator changed.
            if (norm != r) dao.update(norm)
            // Remembers which local row each key came from, as a fallback when the server's reply
            // cannot be found by clientKey in the table.
            keyToLocalId[key] = norm.id
            // Each routine is serialised with the student email normalised to lowercase; the
            // remaining fields are sent as stored.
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

        // The routines array is sent as one JSON string inside a form field, so it is URL-encoded
        // like the email.
        val body = "action=pushReadingRoutines" +
            "&creatorEmail=" + URLEncoder.encode(creator, "UTF-8") +
            "&routines=" + URLEncoder.encode(arr.toString(), "UTF-8")
        // post returns null on network errors, non-2xx status or unparsable JSON; all of these end
        // the push with false.
        val obj = post(context, body) ?: return false
        if (!obj.optBoolean("ok")) return false

        // A reply without a saved array counts as success, while an empty saved array counts as
        // failure.
        val saved = obj.optJSONArray("saved") ?: return true
        if (saved.length() == 0) return false // nothing saved by the server
        for (i in 0 until saved.length()) {
            val row = saved.optJSONObject(i) ?: continue
            val key = row.optString("clientKey")
            val serverId = row.optLong("serverId")
            // Rows without a key or with a non-positive server id cannot be linked and are
            // skipped.
            if (key.isBlank() || serverId <= 0L) continue
            // Look up by clientKey first, then by the local id sent in this batch
            val local = dao.getByClientKey(key)
                ?: keyToLocalId[key]?.let { dao.getById(it) }
                ?: continue
            // Any role other than teacher or guardian on the re-read row is written back as
            // teacher.
            val role = local.setterRole.trim().lowercase()
                .let { if (it == "teacher" || it == "guardian") it else "teacher" }
            // Storing serverId is what marks the row as synced; pushPendingLocal selects only rows
            // whose serverId is still zero or less.
            dao.update(local.copy(
                setterRole = role,    // normalised setter role
                serverId = serverId,
                creatorEmail = creator,
                clientKey = key.ifBlank { local.clientKey }
            ))
        }
        return true
    }

    // This file shows part of the ReadingRoutineSync object: the suspending sync that pulls a student's
    // routines and trusts from the server and reconciles them with the local reading schedule.
    // Members used here but declared elsewhere in the object:
    //   private ReadingRoutineSync()
    //   fun loggedInEmail(context: Context): String
    //   fun online(context: Context): Boolean
    //   private fun sameRoutineFingerprint(a: ReadingScheduleEntity, b: ReadingScheduleEntity): Boolean
    //   private suspend fun dedupeReceivedRoutines(context: Context, dao: ReadingScheduleDao, student: String, remoteServerIds: Set<Long>)
    //   private fun isSelfMadeLocal(item: ReadingScheduleEntity): Boolean
    //   private fun post(context: Context, body: String): JSONObject?
    //   class CreatorTrust

    suspend fun syncForStudent(context: Context): Boolean {
        // Pulls every routine assigned to the logged-in student. The steps run in order: trusts,
        // then an upsert for each routine, then removal of rows the server no longer lists, then
        // collapsing of duplicates. The order matters because the cleanup and dedupe rely on the
        // full set of server ids collected during the upsert loop.
        val student = loggedInEmail(context)
        if (student.isEmpty() || !online(context)) return false
        val json = post(
            context,
            "action=listReadingRoutines&studentEmail=${URLEncoder.encode(student, "UTF-8")}"
        ) ?: return false
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Trust entries with a blank creator are dropped; a blank status is stored as pending.
        val trusts = mutableListOf<CreatorTrust>()
        val trustArray = json.optJSONArray("trusts")
        if (trustArray != null) {
            for (i in 0 until trustArray.length()) {
                val obj = trustArray.optJSONObject(i) ?: continue
                val creator = obj.optString("creatorEmail").trim().lowercase()
                val status = obj.optString("status").trim().lowercase()
                if (creator.isBlank()) continue
                trusts += CreatorTrust(creator, status.ifBlank { "pending" })
            }
        }
        // The list is replaced even when the reply has no trusts array, leaving an empty list.
        creatorTrusts.value = trusts
        // A missing routines array is treated as empty; the cleanup below then deletes every
        // received row for this student, because no server id counts as still remote.
        val array = json.optJSONArray("routines") ?: JSONArray()
        val remoteServerIds = linkedSetOf<Long>()
        val remoteCreators = linkedSetOf<String>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val serverId = obj.optLong("serverId")
            // Routines without a positive server id are ignored, and they do not reach
            // remoteServerIds.
            if (serverId <= 0L) continue
            remoteServerIds.add(serverId)
            val permissionStatus = obj.optString("permissionStatus").trim().lowercase().ifBlank { "pending" }
            val creatorEmail = obj.optString("creatorEmail").trim().lowercase()
            if (creatorEmail.isNotBlank()) remoteCreators.add(creatorEmail)
            val enabledFromServer = obj.optBoolean("enabled", true)
            // An alarm is on only when the creator is accepted and the server has not disabled the
            // routine. For example, a pending permission with enabled true gives false.
            val alarmEnabled = permissionStatus == "accepted" && enabledFromServer
            // Server values are normalised on the way in: duration 0 becomes 1 and 900 becomes
            // 600, a readMethod other than "physical" becomes "phone", a missing createdAt becomes
            // now, and guardianEmail is set to the student.
            val entity = ReadingScheduleEntity(
                bookId = obj.optInt("bookId"),
                bookTitle = obj.optString("bookTitle"),
                bookWriter = obj.optString("bookWriter"),
                hour = obj.optInt("hour"),
                minute = obj.optInt("minute"),
                repeatMode = obj.optString("repeatMode").ifBlank { "daily" },
                weekDays = obj.optString("weekDays"),
                durationMinutes = obj.optInt("durationMinutes").coerceIn(1, 600),
                note = obj.optString("note"),
                enabled = alarmEnabled,
                onceDateMillis = obj.optLong("onceDateMillis"),
                createdAt = obj.optLong("createdAt").takeIf { it > 0L } ?: System.currentTimeMillis(),
                readMethod = if (obj.optString("readMethod") == "physical") "physical" else "phone",
                setterRole = obj.optString("setterRole").ifBlank { "teacher" },
                guardianEmail = student,
                serverId = serverId,
                creatorEmail = creatorEmail,
                clientKey = obj.optString("clientKey"),
                permissionStatus = permissionStatus,
                assignReadMs = obj.optLong("assignReadMs").coerceAtLeast(0L)
            )
            // A clientKey hit is ignored when that row already carries a different positive
            // serverId, so two server routines that share a key do not overwrite one local row.
            val existingByClient = entity.clientKey.takeIf { it.isNotBlank() }?.let { ck ->
                val hit = dao.getByClientKey(ck)
                if (hit != null && hit.serverId > 0L && hit.serverId != entity.serverId) null else hit
            }
            // Fingerprint fallback matches a received row with the same content that is unlinked,
            // linked to this id, or linked to an id the server no longer lists. This lets a stale
            // local copy be adopted rather than duplicated.
            val existingByCreator = dao.getAll().firstOrNull { cur ->
                cur.guardianEmail.equals(student, true) &&
                    !isSelfMadeLocal(cur) &&
                    sameRoutineFingerprint(cur, entity) &&
                    (cur.serverId <= 0L || cur.serverId == entity.serverId || cur.serverId !in remoteServerIds)
            }
            // Match precedence is server id first, then client key, then the content fingerprint.
            val existing = dao.getByServerId(entity.serverId)
                ?: existingByClient
                ?: existingByCreator
            if (existing != null) {
                // Server data wins except for the local id, the guardian password and token, and
                // createdAt. The clientKey falls back to the local key when the server sends none.
                val clientKey = entity.clientKey.ifBlank { existing.clientKey }
                // A positive server assignReadMs wins, otherwise the local value is kept. For
                // example, server 0 and local 5000 gives 5000.
                val preservedAssign = if (entity.assignReadMs > 0L) entity.assignReadMs
                else if (existing.assignReadMs > 0L) existing.assignReadMs else 0L
                val updated = entity.copy(
                    id = existing.id,
                    guardianPassword = existing.guardianPassword,
                    guardianToken = existing.guardianToken,
                    createdAt = existing.createdAt,
                    clientKey = clientKey,
                    assignReadMs = preservedAssign
                )
                dao.update(updated)
                // Uses the same rule as the enabled field: only accepted and enabled rows get an
                // alarm, and every other updated row has its alarm cancelled.
                if (updated.enabled && updated.permissionStatus == "accepted") {
                    ReadingAlarmScheduler.schedule(context, updated)
                } else {
                    ReadingAlarmScheduler.cancel(context, updated.id)
                }
            } else {
                // The insert returns the new row id, which the alarm scheduler needs, so the
                // entity is copied with it before scheduling.
                val insertedId = dao.insert(entity)
                val inserted = entity.copy(id = insertedId)
                if (inserted.enabled && inserted.permissionStatus == "accepted") {
                    ReadingAlarmScheduler.schedule(context, inserted)
                }
            }
        }
        // Remove received routines that the server no longer lists for a known creator.
        val trustedCreators = trusts.map { it.creatorEmail }.toSet()
        // Only received rows are considered, meaning rows for this student with a creator that
        // were not made on the device. A row stays only if its positive serverId was listed and
        // its creator is known. A received row whose serverId is still 0 is therefore removed
        // here.
        dao.getAll()
            .filter { it.guardianEmail.equals(student, true) && it.creatorEmail.isNotBlank() && !isSelfMadeLocal(it) }
            .forEach { existing ->
                val stillRemote = existing.serverId > 0L &&
                    existing.serverId in remoteServerIds &&
                    (existing.creatorEmail in trustedCreators || existing.creatorEmail in remoteCreators)
                if (!stillRemote) {
                    // The alarm is cancelled and completions are deleted before the row itself, so
                    // nothing is left pointing at the removed id.
                    ReadingAlarmScheduler.cancel(context, existing.id)
                    dao.deleteCompletions(existing.id)
                    dao.deleteById(existing.id)
                }
            }
        // Duplicates are collapsed only after the cleanup, so the keeper is chosen among rows that
        // survived it.
        dedupeReceivedRoutines(context, dao, student, remoteServerIds)
        return true
    }

    /**
     * Two routines count as the same when creator, book, time, duration, repeat mode, week days
     * and once-date match. Creator and repeat mode ignore case and week days are trimmed. Title,
     * note, enabled state and read method are not compared.
     */
    private fun sameRoutineFingerprint(a: ReadingScheduleEntity, b: ReadingScheduleEntity): Boolean {
        return a.creatorEmail.equals(b.creatorEmail, ignoreCase = true) &&
            a.bookId == b.bookId &&
            a.hour == b.hour &&
            a.minute == b.minute &&
            a.durationMinutes == b.durationMinutes &&
            a.repeatMode.equals(b.repeatMode, ignoreCase = true) &&
            a.weekDays.trim() == b.weekDays.trim() &&
            a.onceDateMillis == b.onceDateMillis
    }

    // Among the routines received for the student from other creators, entries with the same
    // content fingerprint are collapsed into one. The kept entry is the one with the highest
    // serverId among those still known to the server, or else the highest serverId overall.
    private suspend fun dedupeReceivedRoutines(
        context: Context,
        dao: ReadingScheduleDao,
        student: String,
        remoteServerIds: Set<Long>
    ) {
        // Re-reads the table because syncForStudent has just inserted, updated and deleted rows.
        val all = dao.getAll()
        // Uses the same received-row filter as the cleanup in syncForStudent, so rows made on the
        // device are never collapsed.
        val received = all.filter {
            it.guardianEmail.equals(student, ignoreCase = true) &&
                it.creatorEmail.isNotBlank() &&
                !isSelfMadeLocal(it)
        }
        // The group key repeats the fingerprint fields joined by "|", with creator and repeat mode
        // lowercased, so rows that match by fingerprint land in one group.
        val groups = received.groupBy {
            listOf(
                it.creatorEmail.trim().lowercase(),
                it.bookId,
                it.hour,
                it.minute,
                it.durationMinutes,
                it.repeatMode.trim().lowercase(),
                it.weekDays.trim(),
                it.onceDateMillis
            ).joinToString("|")
        }
        for ((_, dupes) in groups) {
            if (dupes.size <= 1) continue
            // For example, with duplicates of server ids 7 (no longer listed) and 5 (listed), 5 is
            // kept; if neither were listed, 7 would be kept.
            val keeper = dupes.filter { it.serverId in remoteServerIds }.maxByOrNull { it.serverId }
                ?: dupes.maxByOrNull { it.serverId }
                ?: continue
            for (item in dupes) {
                // Compares local ids, so only the single keeper row survives even when several
                // rows share its serverId.
                if (item.id == keeper.id) continue
                ReadingAlarmScheduler.cancel(context, item.id)
                dao.deleteCompletions(item.id)
                dao.deleteById(item.id)
            }
        }
    }

    /**
     * An empty role or "user" marks a routine the user made on this device; every received-row
     * filter in this object excludes such rows.
     */
    private fun isSelfMadeLocal(item: ReadingScheduleEntity): Boolean {
        val role = item.setterRole.trim().lowercase()
        return role.isEmpty() || role == "user"
    }

    /**
     * The connected student accepts or revokes every routine from one creator at once.
     * Returns true only when the server confirmed the change.
     */
    suspend fun setTrust(context: Context, creatorEmail: String, accepted: Boolean): Boolean {
        // Both emails are lowercased so they match the normalised values stored by syncForStudent.
        val student = loggedInEmail(context)
        val creator = creatorEmail.trim().lowercase()
        if (student.isEmpty() || creator.isEmpty() || !online(context)) return false
        val status = if (accepted) "accepted" else "revoked"
        val body = buildString {
            append("action=setReadingRoutineTrust")
            append("&studentEmail=").append(URLEncoder.encode(student, "UTF-8"))
            append("&creatorEmail=").append(URLEncoder.encode(creator, "UTF-8"))
            append("&status=").append(URLEncoder.encode(status, "UTF-8"))
        }
        val json = post(context, body) ?: return false
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // After the bulk permission update, the loop below also sets enabled and schedules or
        // cancels each alarm, which the bulk call is not relied on for.
        dao.updatePermissionForCreator(creator, student, status)
        dao.getAll()
            .filter {
                // Only rows linked to a server routine are touched; unsynced rows from the same
                // creator keep their state.
                it.creatorEmail.equals(creator, ignoreCase = true) &&
                    it.guardianEmail.equals(student, ignoreCase = true) &&
                    it.serverId > 0
            }
            .forEach { entity ->
                val updated = entity.copy(enabled = accepted, permissionStatus = status)
                dao.update(updated)
                if (accepted) {
                    ReadingAlarmScheduler.schedule(context, updated)
                } else {
                    ReadingAlarmScheduler.cancel(context, updated.id)
                }
            }
        // The old entry for this creator is removed and the new one appended, so the changed
        // creator moves to the end of the list.
        creatorTrusts.value = creatorTrusts.value
            .filterNot { it.creatorEmail.equals(creator, ignoreCase = true) } +
            CreatorTrust(creator, status)
        // A full re-pull follows; its result is ignored and true is returned once the server has
        // accepted the trust change.
        syncForStudent(context)
        return true
    }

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
    private const val PREFS = "reading_routine_sync"

    /**
     * Local rows are removed only after the server confirms the unlink. The removal covers
     * received rows for that student from this creator and rows with a blank creator; rows made on
     * the device stay.
     */
    suspend fun unlinkStudent(context: Context, studentEmail: String): Boolean {
        val creator = loggedInEmail(context)
        val student = studentEmail.trim().lowercase()
        if (creator.isEmpty() || student.isEmpty() || !online(context)) return false
        val json = post(
            context,
            "action=unlinkReadingStudent&creatorEmail=" + URLEncoder.encode(creator, "UTF-8") +
                "&studentEmail=" + URLEncoder.encode(student, "UTF-8")
        ) ?: return false
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        val toRemove = dao.getAll().filter {
            it.guardianEmail.equals(student, ignoreCase = true) &&
                (it.creatorEmail.equals(creator, ignoreCase = true) || it.creatorEmail.isBlank()) &&
                !isSelfMadeLocal(it)
        }
        for (item in toRemove) {
            ReadingAlarmScheduler.cancel(context, item.id)
            dao.deleteCompletions(item.id)
            dao.deleteById(item.id)
        }
        return true
    }

    suspend fun deleteRemote(context: Context, item: ReadingScheduleEntity): Boolean {
        // With neither a server id nor a client key there is nothing the server could match, so
        // nothing is queued or sent.
        if (item.serverId <= 0L && item.clientKey.isBlank()) return false
        // The delete is queued before any network attempt, so an offline or failed request is
        // retried later by flushPendingDeletes; false here can still mean "queued".
        enqueuePendingDelete(context, item.serverId, item.clientKey)
        if (!online(context)) return false
        val creator = loggedInEmail(context)
        if (creator.isEmpty()) return false
        val ok = postDeleteReadingRoutine(context, creator, item.serverId, item.clientKey)
        // The queue entry is removed only after the server answers ok.
        if (ok) removePendingDelete(context, item.serverId, item.clientKey)
        return ok
    }

    /**
     * Replays the queued deletes one request at a time. It returns true only when every remaining
     * entry succeeded, and an empty queue also counts as success.
     */
    suspend fun flushPendingDeletes(context: Context): Boolean {
        val creator = loggedInEmail(context)
        if (creator.isEmpty() || !online(context)) return false
        val prefs = pendingDeletePrefs(context)
        val raw = prefs.getString(KEY_PENDING_DELETES, "[]") ?: "[]"
        // A corrupt stored value is treated as an empty queue instead of throwing.
        val arr = runCatching { JSONArray(raw) }.getOrElse { JSONArray() }
        if (arr.length() == 0) return true
        val remaining = JSONArray()
        var allOk = true
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val serverId = obj.optLong("serverId")
            val clientKey = obj.optString("clientKey")
            // Entries with neither identifier are dropped, because they could never be sent.
            if (serverId <= 0L && clientKey.isBlank()) continue
            val ok = postDeleteReadingRoutine(context, creator, serverId, clientKey)
            if (!ok) {
                remaining.put(JSONObject().put("serverId", serverId).put("clientKey", clientKey))
                allOk = false
            }
        }
        // The stored queue is rewritten to hold only the entries whose request failed.
        prefs.edit().putString(KEY_PENDING_DELETES, remaining.toString()).apply()
        return allOk
    }

    private fun pendingDeletePrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Duplicates are detected by either identifier. For example, queuing serverId 12 twice, or the
     * same key with a different id, leaves one entry.
     */
    private fun enqueuePendingDelete(context: Context, serverId: Long, clientKey: String) {
        if (serverId <= 0L && clientKey.isBlank()) return
        val prefs = pendingDeletePrefs(context)
        val arr = runCatching {
            JSONArray(prefs.getString(KEY_PENDING_DELETES, "[]"))
        }.getOrElse { JSONArray() }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            if (serverId > 0L && obj.optLong("serverId") == serverId) return
            if (clientKey.isNotBlank() && obj.optString("clientKey") == clientKey) return
        }
        // A negative server id is stored as 0, which readers treat as "no server id".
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
            // An entry is removed if it matches either the server id or the client key; an
            // identifier that is absent never matches.
            val matchId = serverId > 0L && obj.optLong("serverId") == serverId
            val matchKey = clientKey.isNotBlank() && obj.optString("clientKey") == clientKey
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
        // Only the identifiers that are present are sent, so the server matches by whichever of
        // serverId or clientKey it gets.
        val body = StringBuilder(
            "action=deleteReadingRoutine&creatorEmail=" + URLEncoder.encode(creator, "UTF-8")
        )
        if (serverId > 0L) body.append("&serverId=").append(serverId)
        if (clientKey.isNotBlank()) {
            body.append("&clientKey=").append(URLEncoder.encode(clientKey, "UTF-8"))
        }
        // Success means the server replied ok; a null reply or an ok of false gives false.
        val json = post(context, body.toString()) ?: return false
        return json.optBoolean("ok")
    }

    /**
     * Decides whether a routine was assigned to this student by someone else.
     */
    private fun isReceivedForMe(item: ReadingScheduleEntity, student: String): Boolean {
        if (student.isBlank()) return false
        if (isSelfMadeLocal(item)) return false
        val creator = item.creatorEmail.trim().lowercase()
        val guardian = item.guardianEmail.trim().lowercase()
        if (creator == student && guardian.contains("@") && guardian != student) return false
        // A routine addressed to a different email is never this student's. For example, creator
        // "t@x" with a blank guardian and serverId 9 counts as received, while a row whose creator
        // is the student does not.
        if (guardian.contains("@") && guardian != student) return false
        // An unlinked row with no creator cannot be attributed to anyone, so it is excluded.
        if (item.serverId <= 0L && creator.isBlank()) return false
        return creator.isBlank() || creator != student
    }

    /** Syncs the reading day log and reading time for the logged-in student, then pushes progress. */
    suspend fun syncStudentOnRoutinePage(context: Context): Boolean {
        // The day log is synced before the login and connection checks, so it runs even when the
        // rest is skipped.
        ReadingDayLog.sync(context)
        val email = loggedInEmail(context)
        // Nothing to sync without a logged-in student or a connection.
        if (email.isEmpty() || !online(context)) return false
        ReadingTimeSync.sync(context, true)
        return pushProgress(context)
    }

    /**
     * Sends routine progress for the last 14 days, plus an exact row for every schedule active today.
     */
    suspend fun pushProgress(context: Context): Boolean {
        // Builds the progress upload from two sources. The first is logged days from routine_days
        // in the last 14 days. The second is an exact row for each routine that occurs today,
        // computed from today's reading time.
        val student = loggedInEmail(context)
        if (student.isEmpty() || !online(context)) return false

        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // The plan is not uploaded before the first pull completes. Then current/guest rows are attached to the student account open now.
        syncForStudent(context)
        // Received rows with a blank guardianEmail are attached to the logged-in student, so later
        // filters and the allocation see them as this student's.
        dao.getAll()
            .filter { isReceivedForMe(it, student) && it.guardianEmail.isBlank() }
            .forEach { dao.update(it.copy(guardianEmail = student)) }
        ReadingDayLog.sync(context)
        val mine = dao.getAll().filter { isReceivedForMe(it, student) }
        if (mine.isEmpty()) return true

        val byLocalId = mine.associateBy { it.id }
        val todayKey = readingDayKey(System.currentTimeMillis())
        // Day keys are compared as strings. That orders days correctly only because the keys are
        // fixed-width year-month-day, as putRow's length check of 10 and dayKeyMinus's parsing
        // expect.
        val minDay = dayKeyMinus(todayKey, 14)
        val merged = LinkedHashMap<String, JSONObject>()

        // ── Done/logged days from routine_days ──
        dao.getAllRoutineDays().forEach { day ->
            val item = byLocalId[day.scheduleId] ?: return@forEach
            if (day.dayKey < minDay) return@forEach
            putRow(
                merged, item.serverId, item.clientKey, day.dayKey,
                day.bookId.takeIf { it > 0 } ?: item.bookId,
                day.bookTitle.ifBlank { item.bookTitle },
                item.durationMinutes, day.readMinutes, day.completed
            )
        }

        // ── Clean schedule list ──
        val readableSchedules = dao.getAll()
            .filter { ReadingDayLog.isReadableByMe(it, student) }

        // ── Today's reading logs ──
        val historyToday = dao.getAllDayLogs()
            .filter { it.dayKey == todayKey }

        // ── Explicit daily confirmation ──
        // Split each book's time today across its schedules by priority, then send an exact row for each schedule active today.
        run {
            val todayCal = Calendar.getInstance()
            val prefs = ReadingAlarmPrefs(context)
            val priorityOrder = prefs.progressPriorityOrder
            val maxDaily = prefs.progressWindow
            // Explicit completions today, used as the completion signal for physical-book
            // routines.
            val completedToday = dao.getAllCompletions()
                .filter { it.dayKey == todayKey }
                .map { it.scheduleId }
                .toSet()

            val todayBySchedule = HashMap<Long, Long>()
            // For each distinct book, today's total reading time comes from the first log for that
            // book (0 if none). It is split across the readable schedules by
            // ReadingDayLog.allocateBookReadMs, using the stored priority order and window, and
            // the result is a map from schedule id to milliseconds.
            mine.map { it.bookId }.distinct().forEach { bookId ->
                val dayMs = historyToday.firstOrNull { it.bookId == bookId }?.durationMs ?: 0L
                val slices = dao.getDaySlices(bookId, todayKey)
                val allocation = ReadingDayLog.allocateBookReadMs(
                    items = readableSchedules,
                    bookId = bookId,
                    day = todayCal,
                    totalMs = dayMs,
                    myEmail = student,
                    onlyEnabled = false,
                    priorityOrder = priorityOrder,
                    windowMode = maxDaily,
                    slices = slices
                )
                todayBySchedule.putAll(allocation)
            }
            // Only routines that occur today get an exact row, even when nothing was read.
            val activeSchedulesToday = mine.filter { ReadingAlarmScheduler.occursOn(it, todayCal) }
            activeSchedulesToday.forEach { item ->
                val readMs = todayBySchedule[item.id] ?: 0L
                // Rounds up to whole minutes: 1 ms gives 1, 60,000 ms gives 1 and 60,001 ms gives
                // 2.
                val readMinutes = if (readMs <= 0L) {
                    0
                } else {
                    ((readMs + 59_999L) / 60_000L).toInt().coerceAtLeast(1)
                }
                // Physical reading counts as done only through an explicit completion. Phone
                // reading counts as done when the allocated time reaches the target; for example,
                // a 20-minute target needs 1,200,000 ms.
                val isCompleted = if (item.readMethod == "physical") {
                    item.id in completedToday
                } else {
                    readMs >= item.durationMinutes.toLong() * 60_000L
                }
                // Replace mode makes today's computed row overwrite any routine_days row for the
                // same routine and day instead of taking the larger value.
                putRow(
                    merged, item.serverId, item.clientKey, todayKey, item.bookId,
                    item.bookTitle, item.durationMinutes,
                    if (readMs > 0L) readMinutes else 0, isCompleted, true
                )
            }
        }

        // Exact rows are always sent; other rows are sent only when they carry minutes or a
        // completion.
        val progress = JSONArray()
        merged.values
            .filter { obj ->
                obj.optBoolean("exact") || obj.optInt("readMinutes", 0) > 0 || obj.optBoolean("completed", false)
            }
            .forEach { progress.put(it) }

        // Nothing to report counts as success without a request.
        if (progress.length() == 0) return true

        val body = "action=pushReadingRoutineProgress" +
            "&studentEmail=${URLEncoder.encode(student, "UTF-8")}" +
            "&progress=${URLEncoder.encode(progress.toString(), "UTF-8")}"

        val json = post(context, body) ?: return false
        if (!json.optBoolean("ok")) return false
        // A saved count of 0 is treated as failure, but only when the key is present; a reply with
        // no saved field succeeds.
        val saved = json.optInt("saved", -1)
        if (saved == 0 && json.has("saved")) return false
        return true
    }

    // Merges one progress row into the map; without replaceReadMinutes the larger read time and any completion win.
    private fun putRow(
        merged: LinkedHashMap<String, JSONObject>,
        serverId: Long,
        clientKey: String,
        dayKey: String,
        bookId: Int,
        bookTitle: String,
        targetMinutes: Int,
        readMinutes: Int,
        completed: Boolean,
        replaceReadMinutes: Boolean = false,
    ) {
        // Rows whose day key is not 10 characters long are dropped.
        if (dayKey.length != 10) return
        // A row with neither server id nor client key could not be matched by the server, so it is
        // skipped.
        if (serverId <= 0 && clientKey.isBlank()) return
        // Key of the form "12|abc|" plus the day key, so each routine and day appears once in the
        // upload.
        val key = "$serverId|$clientKey|$dayKey"
        val prev = merged[key]
        val nextRead = if (replaceReadMinutes) {
            readMinutes.coerceAtLeast(0)
        } else {
            // For example, an earlier row with 15 minutes and a new one with 10 keeps 15.
            max(prev?.optInt("readMinutes") ?: 0, readMinutes.coerceAtLeast(0))
        }
        val nextCompleted = if (replaceReadMinutes) {
            completed
        } else {
            (prev?.optBoolean("completed") == true) || completed
        }
        // The target is clamped to 1..600 minutes and read time to at most 1440, one day. The
        // exact flag records whether the row came from replace mode.
        merged[key] = JSONObject()
            .put("serverRoutineId", serverId)
            .put("clientKey", clientKey)
            .put("dayKey", dayKey)
            .put("bookId", bookId)
            .put("bookTitle", bookTitle)
            .put("targetMinutes", targetMinutes.coerceIn(1, 600))
            .put("readMinutes", nextRead.coerceAtMost(24 * 60))
            .put("completed", nextCompleted)
            .put("exact", replaceReadMinutes)
    }

    /**
     * Creator side: lists the creator's routines on the server, optionally for one student. It
     * links each to a local teacher or guardian row and writes back serverId, clientKey, creator
     * and the server's time and duration.
     */
    suspend fun syncCreatorServerIds(context: Context, studentEmail: String = ""): Boolean {
        val creatorEmail = loggedInEmail(context)
        if (creatorEmail.isEmpty() || !online(context)) return false
        val student = studentEmail.trim().lowercase(Locale.ROOT)
        val criteria = buildString {
            append("action=listCreatorReadingRoutines&creatorEmail=")
            append(URLEncoder.encode(creatorEmail, "UTF-8"))
            if (student.isNotBlank()) append("&studentEmail=").append(URLEncoder.encode(student, "UTF-8"))
        }
        val response = post(context, criteria) ?: return false
        if (!response.optBoolean("ok")) return false
        val arr = response.optJSONArray("routines") ?: return true
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Only routines set by a teacher or guardian, limited to the given student if one is named.
        val all = dao.getAll().filter { entity ->
            val role = entity.setterRole.trim().lowercase(Locale.ROOT)
            (role == "teacher" || role == "guardian") &&
                (student.isBlank() || entity.guardianEmail.equals(student, ignoreCase = true))
        }
        // Each local row can be claimed by at most one server routine, even though the filtered
        // list is not re-read after updates.
        val usedLocalIds = mutableSetOf<Long>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val serverId = o.optLong("serverId")
            val uuid = o.optString("clientKey")
            val studentEmailRow = o.optString("studentEmail").trim().lowercase(Locale.ROOT)
            val serverBookId = o.optInt("bookId")
            // A duration of 0 after clamping means "unknown"; it is then neither compared nor
            // written.
            val serverDuration = o.optInt("durationMinutes").coerceIn(0, 600)
            val serverHour = o.optInt("hour")
            val serverMinute = o.optInt("minute")
            if (serverId <= 0) continue
            // Matching order: same client key, then same server id, then an unsynced row with the
            // same book, hour and minute. That last match also needs the same duration and student
            // when the server supplies them.
            val existing = (if (uuid.isNotBlank()) {
                all.firstOrNull { it.clientKey == uuid && it.id !in usedLocalIds }
            } else {
                null
            })
                ?: all.firstOrNull { it.serverId == serverId && it.id !in usedLocalIds }
                ?: all.firstOrNull { entity ->
                    entity.id !in usedLocalIds && entity.serverId <= 0 &&
                        entity.bookId == serverBookId && entity.hour == serverHour && entity.minute == serverMinute &&
                        (serverDuration <= 0 || entity.durationMinutes == serverDuration) &&
                        (studentEmailRow.isBlank() || entity.guardianEmail.equals(studentEmailRow, ignoreCase = true))
                }
                ?: continue
            usedLocalIds.add(existing.id)
            // The row is written only when a linked field or the time differs from the server's
            // values.
            if (existing.serverId != serverId || (uuid.isNotBlank() && existing.clientKey != uuid) ||
                !existing.creatorEmail.equals(creatorEmail, ignoreCase = true) ||
                existing.hour != serverHour || existing.minute != serverMinute ||
                (serverDuration > 0 && existing.durationMinutes != serverDuration)
            ) {
                dao.update(
                    existing.copy(
                        hour = if (serverHour in 0..23) serverHour else existing.hour,
                        minute = if (serverMinute in 0..59) serverMinute else existing.minute,
                        durationMinutes = if (serverDuration > 0) serverDuration else existing.durationMinutes,
                        setterRole = existing.setterRole.trim().lowercase(Locale.ROOT).let {
                            if (it == "teacher" || it == "guardian") it else "teacher"
                        },
                        guardianEmail = if (studentEmailRow.isNotBlank()) studentEmailRow else existing.guardianEmail,
                        serverId = serverId,
                        creatorEmail = creatorEmail,
                        clientKey = uuid.ifBlank { existing.clientKey },
                    )
                )
            }
        }
        return true
    }

    suspend fun fetchStudentProgress(
        context: Context,
        studentEmail: String,
        dayKey: String = readingDayKey(System.currentTimeMillis()),
    ): List<StudentProgress> {
        val creatorEmail = loggedInEmail(context)
        val student = studentEmail.trim().lowercase(Locale.ROOT)
        // Any failure here yields an empty list, the same result as a student with no progress.
        if (creatorEmail.isEmpty() || student.isEmpty() || !online(context)) return emptyList()
        val body = buildString {
            append("action=listReadingRoutineProgress&creatorEmail=")
            append(URLEncoder.encode(creatorEmail, "UTF-8"))
            append("&studentEmail=")
            append(URLEncoder.encode(student, "UTF-8"))
            val trimmed = dayKey.trim()
            // The day filter is sent only when the trimmed key is 10 characters long; otherwise
            // the request goes without a day.
            if (trimmed.length == 10) {
                append("&dayKey=").append(URLEncoder.encode(trimmed, "UTF-8"))
            }
        }
        val response = post(context, body) ?: return emptyList()
        if (!response.optBoolean("ok")) return emptyList()
        val arr = response.optJSONArray("progress") ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                // Absent fields fall back to 0, "" or false through the opt getters.
                val o = arr.optJSONObject(i) ?: continue
                add(
                    StudentProgress(
                        o.optLong("serverRoutineId"),
                        o.optString("dayKey"),
                        o.optInt("bookId"),
                        o.optString("bookTitle"),
                        o.optInt("targetMinutes"),
                        o.optInt("readMinutes"),
                        o.optBoolean("completed"),
                    )
                )
            }
        }
    }

    private fun dayKeyMinus(dayKey: String, days: Int): String = try {
        // Parses year, month and day; a key that does not split into three integers throws and
        // lands in the catch.
        val parts = dayKey.split("-").map { it.toInt() }
        val cal = Calendar.getInstance()
        cal.set(parts[0], parts[1] - 1, parts[2], 0, 0, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Calendar.add rolls over month and year boundaries, so subtracting 14 days from the 3rd
        // of a month lands in the previous month.
        cal.add(Calendar.DAY_OF_YEAR, -days)
        readingDayKey(cal.timeInMillis)
    } catch (e: Exception) {
        // On a parse failure the input is returned unchanged; in pushProgress the window then
        // starts at today.
        dayKey
    }

    /**
     * The status is whatever lowercased string the server sent, with a blank value stored as
     * pending; setTrust writes accepted or revoked.
     */
    data class CreatorTrust(
        val creatorEmail: String,
        val status: String
    )

    /**
     * Same fields as the rows pushProgress uploads, read back for a creator.
     */
    data class StudentProgress(
        val serverRoutineId: Long,
        val dayKey: String,
        val bookId: Int,
        val bookTitle: String,
        val targetMinutes: Int,
        val readMinutes: Int,
        val completed: Boolean
    )

    // Uploads teacher/guardian routines that were created locally and have no server id yet.
    suspend fun pushPendingLocal(context: Context): Boolean {
        val creatorEmail = loggedInEmail(context)
        if (creatorEmail.isEmpty() || !online(context)) return false
        /**
         * Queued deletes are sent before any push; their result is ignored.
         */
        flushPendingDeletes(context)
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        /**
         * Unsynced creator rows are those with a teacher or guardian role, a student address and
         * no server id.
         */
        val pending = dao.getAll()
            .filter {
                val role = it.setterRole.trim().lowercase(Locale.ROOT)
                (role == "teacher" || role == "guardian") &&
                    it.guardianEmail.contains("@") &&
                    it.serverId <= 0L
            }
            .map {
                // Rows without a client key get one, plus the creator email if missing, and are
                // saved before pushing so a retry reuses the key.
                if (it.clientKey.isBlank()) {
                    val updated = it.copy(
                        creatorEmail = creatorEmail.ifBlank { it.creatorEmail },
                        clientKey = newClientKey()
                    )
                    dao.update(updated)
                    updated
                } else if (it.creatorEmail.isBlank()) {
                    val updated = it.copy(creatorEmail = creatorEmail)
                    dao.update(updated)
                    updated
                } else {
                    it
                }
            }
        /**
         * No pending rows counts as success, unlike pushAssigned, which returns false for an empty
         * selection.
         */
        if (pending.isEmpty()) return true
        /**
         * pushAssigned re-reads and re-filters these rows itself before sending.
         */
        return pushAssigned(context, pending)
    }

    private fun post(context: Context, body: String): JSONObject? {
        // Every request carries the session token as an extra form field appended after the
        // caller's body.
        val credentials = AccountSession.token(context).let { token ->
            "$body&sessionToken=${URLEncoder.encode(token, "UTF-8")}"
        }
        // Timeouts are 12 seconds to connect and 20 seconds to read.
        val connection = (URL("https://library-backend.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 12_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            connection.outputStream.use { it.write(credentials.toByteArray(Charsets.UTF_8)) }
            // A non-2xx status returns null; the finally block still disconnects.
            if (connection.responseCode !in 200..299) return null
            // The reply must be a JSON object; anything else throws, and the catch turns it into
            // null.
            JSONObject(String(connection.inputStream.use { it.readBytes() }, Charsets.UTF_8))
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }
}
