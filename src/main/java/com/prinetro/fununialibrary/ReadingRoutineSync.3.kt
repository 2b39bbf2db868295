package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import kotlinx.coroutines.flow.MutableStateFlow
import java.net.URLEncoder

object ReadingRoutineSync {
    private val creatorTrusts = MutableStateFlow<List<CreatorTrust>>(emptyList())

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
        val all = dao.getAll()
        val received = all.filter {
            it.guardianEmail.equals(student, ignoreCase = true) &&
                it.creatorEmail.isNotBlank() &&
                !isSelfMadeLocal(it)
        }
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
            // Prefer the highest serverId the server still lists, so the surviving row stays
            // linked to a live record; otherwise keep the highest serverId overall.
            val keeper = dupes.filter { it.serverId in remoteServerIds }.maxByOrNull { it.serverId }
                ?: dupes.maxByOrNull { it.serverId }
                ?: continue
            for (item in dupes) {
                // Compare by local id, since duplicates may share a serverId.
                if (item.id == keeper.id) continue
                // Cancel the alarm before deleting the row so no alarm is left for a missing id;
                // completions go before their routine.
                ReadingAlarmScheduler.cancel(context, item.id)
                dao.deleteCompletions(item.id)
                dao.deleteById(item.id)
            }
        }
    }

    private fun isSelfMadeLocal(item: ReadingScheduleEntity): Boolean {
        val role = item.setterRole.trim().lowercase()
        // A blank setterRole counts as made by the student.
        return role.isEmpty() || role == "user"
    }

    /**
     * The connected student accepts or revokes every routine from one creator at once.
     * Returns true only when the server confirmed the change.
     */
    suspend fun setTrust(context: Context, creatorEmail: String, accepted: Boolean): Boolean {
        val student = loggedInEmail(context)
        val creator = creatorEmail.trim().lowercase()
        // Without a logged-in student, a creator or a connection, nothing is sent and false is
        // returned.
        if (student.isEmpty() || creator.isEmpty() || !online(context)) return false
        val status = if (accepted) "accepted" else "revoked"
        val body = buildString {
            append("action=setReadingRoutineTrust")
            append("&studentEmail=").append(URLEncoder.encode(student, "UTF-8"))
            append("&creatorEmail=").append(URLEncoder.encode(creator, "UTF-8"))
            append("&status=").append(URLEncoder.encode(status, "UTF-8"))
        }
        val json = post(context, body) ?: return false
        // Local rows, alarms and trust state change only after the server reports ok.
        if (!json.optBoolean("ok")) return false
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        dao.updatePermissionForCreator(creator, student, status)
        dao.getAll()
            .filter {
                it.creatorEmail.equals(creator, ignoreCase = true) &&
                    it.guardianEmail.equals(student, ignoreCase = true) &&
                    it.serverId > 0
            }
            .forEach { entity ->
                val updated = entity.copy(accepted = accepted, status = status)
                dao.update(updated)
                if (accepted) {
                    ReadingAlarmScheduler.schedule(context, updated)
                } else {
                    ReadingAlarmScheduler.cancel(context, updated.id)
                }
            }
        // Replace any earlier entry, keeping one trust per creator.
        creatorTrusts.value = creatorTrusts.value
            .filterNot { it.creatorEmail.equals(creator, ignoreCase = true) } +
            CreatorTrust(creator, status)
        syncForStudent(context)
        return true
    }

}
