package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray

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
object ReadingRoutineSync {
    private val creatorTrusts = MutableStateFlow<List<CreatorTrust>>(emptyList())

    suspend fun syncForStudent(context: Context): Boolean {
        val student = loggedInEmail(context)
        // False means nothing was changed locally; true is returned only after the whole response
        // has been reconciled.
        if (student.isEmpty() || !online(context)) return false
        val json = post(
            context,
            "action=listReadingRoutines&studentEmail=${URLEncoder.encode(student, "UTF-8")}"
        ) ?: return false
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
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
        // The trust list is replaced outright, so a response without "trusts" clears it before any
        // routine is processed.
        creatorTrusts.value = trusts
        val array = json.optJSONArray("routines") ?: JSONArray()
        val remoteServerIds = linkedSetOf<Long>()
        val remoteCreators = linkedSetOf<String>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val serverId = obj.optLong("serverId")
            // Entries without a positive serverId are skipped and never enter remoteServerIds, so
            // the cleanup below removes any local copy of them.
            if (serverId <= 0L) continue
            remoteServerIds.add(serverId)
            val permissionStatus = obj.optString("permissionStatus").trim().lowercase().ifBlank { "pending" }
            val creatorEmail = obj.optString("creatorEmail").trim().lowercase()
            if (creatorEmail.isNotBlank()) remoteCreators.add(creatorEmail)
            val enabledFromServer = obj.optBoolean("enabled", true)
            // Alarms run only when the routine is accepted and the server has it enabled; a blank
            // status counts as pending, so it stays off.
            val alarmEnabled = permissionStatus == "accepted" && enabledFromServer
            val entity = ReadingScheduleEntity(
                bookId = obj.optInt("bookId"),
                bookTitle = obj.optString("bookTitle"),
                bookWriter = obj.optString("bookWriter"),
                hour = obj.optInt("hour"),
                minute = obj.optInt("minute"),
                repeatMode = obj.optString("repeatMode").ifBlank { "daily" },
                weekDaysCsv = obj.optString("weekDays"),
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
            val existingByClient = entity.clientKey.takeIf { it.isNotBlank() }?.let { ck ->
                val hit = dao.getByClientKey(ck)
                // A clientKey match is dropped when that row is already bound to a different
                // server routine, so two server routines never merge into one row.
                if (hit != null && hit.serverId > 0L && hit.serverId != entity.serverId) null else hit
            }
            val existingByCreator = dao.getAll().firstOrNull { cur ->
                cur.guardianEmail.equals(student, true) &&
                    !isSelfMadeLocal(cur) &&
                    sameRoutineFingerprint(cur, entity) &&
                    (cur.serverId <= 0L || cur.serverId == entity.serverId || cur.serverId !in remoteServerIds)
            }
            // Lookup order is serverId, then clientKey, then fingerprint.
            val existing = dao.getByServerId(entity.serverId)
                ?: existingByClient
                ?: existingByCreator
            if (existing != null) {
                val clientKey = entity.clientKey.ifBlank { existing.clientKey }
                // A zero from the server never wipes an existing positive assignReadMs.
                val preservedAssign = if (entity.assignReadMs > 0L) entity.assignReadMs
                else if (existing.assignReadMs > 0L) existing.assignReadMs else 0L
                // The local id, guardian credentials and original createdAt survive every server
                // update.
                val updated = entity.copy(
                    id = existing.id,
                    guardianPassword = existing.guardianPassword,
                    guardianToken = existing.guardianToken,
                    createdAt = existing.createdAt,
                    clientKey = clientKey,
                    assignReadMs = preservedAssign
                )
                dao.update(updated)
                if (updated.enabled && updated.permissionStatus == "accepted") {
                    ReadingAlarmScheduler.schedule(context, updated)
                } else {
                    ReadingAlarmScheduler.cancel(context, updated.id)
                }
            } else {
                val insertedId = dao.insert(entity)
                val inserted = entity.copy(id = insertedId)
                if (inserted.enabled && inserted.permissionStatus == "accepted") {
                    ReadingAlarmScheduler.schedule(context, inserted)
                }
            }
        }
        // Remove received routines that the server no longer lists for a known creator.
        val trustedCreators = trusts.map { it.creatorEmail }.toSet()
        // This re-reads the table after the upserts, so rows matched above are checked against
        // this response too.
        dao.getAll()
            .filter { it.guardianEmail.equals(student, true) && it.creatorEmail.isNotBlank() && !isSelfMadeLocal(it) }
            .forEach { existing ->
                val stillRemote = existing.serverId > 0L &&
                    existing.serverId in remoteServerIds &&
                    (existing.creatorEmail in trustedCreators || existing.creatorEmail in remoteCreators)
                if (!stillRemote) {
                    ReadingAlarmScheduler.cancel(context, existing.id)
                    // Completions are deleted before the row so none stay keyed to a removed id.
                    dao.deleteCompletions(existing.id)
                    dao.deleteById(existing.id)
                }
            }
        // Runs last, after stale rows are gone, so only surviving received routines are
        // deduplicated.
        dedupeReceivedRoutines(context, dao, student, remoteServerIds)
        return true
    }

}
