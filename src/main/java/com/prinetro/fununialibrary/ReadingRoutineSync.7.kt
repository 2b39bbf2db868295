package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.readingDayKey
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import org.json.JSONObject

object ReadingRoutineSync {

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
        // Only ten-character day keys are merged, the same width that dayKeyMinus splits into
        // year, month and day.
        if (dayKey.length != 10) return
        // A row must be identifiable by a positive server id or a client key, or it cannot be
        // matched later.
        if (serverId <= 0 && clientKey.isBlank()) return
        // Rows for the same routine on the same day share this key, so repeated reports merge
        // instead of duplicating.
        val key = "$serverId|$clientKey|$dayKey"
        val prev = merged[key]
        val nextRead = if (replaceReadMinutes) {
            readMinutes.coerceAtLeast(0)
        } else {
            // Read time only grows here; negative input counts as zero.
            max(prev?.optInt("readMinutes") ?: 0, readMinutes.coerceAtLeast(0))
        }
        val nextCompleted = if (replaceReadMinutes) {
            completed
        } else {
            (prev?.optBoolean("completed") == true) || completed
        }
        // Target is held to 1..600 minutes and read time to at most 1440, one full day; "exact"
        // marks rows whose read time replaced earlier values.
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
     * Returns false when not logged in, offline, or the request fails or is not ok; a missing
     * routines array still counts as success.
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
        // Each local row is linked to at most one server routine.
        val usedLocalIds = mutableSetOf<Long>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val serverId = o.optLong("serverId")
            val uuid = o.optString("clientKey")
            val studentEmailRow = o.optString("studentEmail").trim().lowercase(Locale.ROOT)
            val serverBookId = o.optInt("bookId")
            val serverDuration = o.optInt("durationMinutes").coerceIn(0, 600)
            val serverHour = o.optInt("hour")
            val serverMinute = o.optInt("minute")
            // Server rows without a positive id cannot be linked and are skipped.
            if (serverId <= 0) continue
            // Matching order: client key, then server id, then an unlinked local row with the same
            // book, start time, duration (when the server gives one) and student.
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
            // The row is written only when a linked field differs.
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

    /**
     * Returns an empty list when not logged in, the student is blank, offline, or the request
     * fails or is not ok.
     */
    suspend fun fetchStudentProgress(
        context: Context,
        studentEmail: String,
        dayKey: String = readingDayKey(System.currentTimeMillis()),
    ): List<StudentProgress> {
        val creatorEmail = loggedInEmail(context)
        val student = studentEmail.trim().lowercase(Locale.ROOT)
        if (creatorEmail.isEmpty() || student.isEmpty() || !online(context)) return emptyList()
        val body = buildString {
            append("action=listReadingRoutineProgress&creatorEmail=")
            append(URLEncoder.encode(creatorEmail, "UTF-8"))
            append("&studentEmail=")
            append(URLEncoder.encode(student, "UTF-8"))
            val trimmed = dayKey.trim()
            // A malformed day key is left out of the request rather than sent.
            if (trimmed.length == 10) {
                append("&dayKey=").append(URLEncoder.encode(trimmed, "UTF-8"))
            }
        }
        val response = post(context, body) ?: return emptyList()
        if (!response.optBoolean("ok")) return emptyList()
        val arr = response.optJSONArray("progress") ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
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

    /**
     * Calendar rolls over months and years, so going back one day from a month's first day gives
     * the previous month's last day; unparseable keys come back unchanged.
     */
    private fun dayKeyMinus(dayKey: String, days: Int): String = try {
        val parts = dayKey.split("-").map { it.toInt() }
        val cal = Calendar.getInstance()
        cal.set(parts[0], parts[1] - 1, parts[2], 0, 0, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, -days)
        readingDayKey(cal.timeInMillis)
    } catch (e: Exception) {
        dayKey
    }

}
