package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.readingDayKey
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

object ReadingRoutineSync {

    /**
     * Sends routine progress for the last 14 days, plus an exact row for every schedule active today.
     */
    suspend fun pushProgress(context: Context): Boolean {
        val student = loggedInEmail(context)
        // No logged-in student or no connection reports failure without touching the database.
        if (student.isEmpty() || !online(context)) return false

        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // لا تُرفع الخطة قبل اكتمال pull الأول. ثم نُلصق الحالي/الزائر بحساب الطالب المفتوح الآن.
        syncForStudent(context)
        dao.getAll()
            .filter { isReceivedForMe(it, student) && it.guardianEmail.isBlank() }
            .forEach { dao.update(it.copy(studentEmail = student)) }
        ReadingDayLog.sync(context)
        // Re-read after the email updates above so the reassigned rows are included.
        val mine = dao.getAll().filter { isReceivedForMe(it, student) }
        // No schedules for this student means nothing to send, which counts as success.
        if (mine.isEmpty()) return true

        val byLocalId = mine.associateBy { it.id }
        val todayKey = readingDayKey(System.currentTimeMillis())
        val minDay = dayKeyMinus(todayKey, 14)
        val merged = LinkedHashMap<String, JSONObject>()

        // ── الأيام المنجزة/المسجّلة من routine_days ──
        dao.getAllRoutineDays().forEach { day ->
            val item = byLocalId[day.scheduleId] ?: return@forEach
            // Days older than 14 back from today are not re-sent.
            if (day.dayKey < minDay) return@forEach
            pushProgressPutRow(
                merged, item.serverId, item.clientKey, day.dayKey,
                day.bookId.takeIf { it > 0 } ?: item.bookId,
                day.bookTitle.ifBlank { item.bookTitle },
                item.durationMinutes, day.readMinutes, day.completed
            )
        }

        // ── قائمة الجدول النظيفة ──
        val readableSchedules = dao.getAll()
            .filter { ReadingDayLog.isReadableByMe(it, student) }

        // ── سجلات القراءة لليوم ──
        val historyToday = dao.getAllDayLogs()
            .filter { it.dayKey == todayKey }

        // ── التأكيد اليومي الصريح ──
        // نوزّع وقت اليوم لكل كتاب على جداوله وفق الأولوية، ثم نرسل صفاً دقيقاً لكل جدول نشط اليوم.
        run {
            val todayCal = Calendar.getInstance()
            val prefs = ReadingAlarmPrefs(context)
            val priorityOrder = prefs.getProgressPriorityOrder()
            val maxDaily = prefs.getProgressWindow()
            val completedToday = dao.getAllCompletions()
                .filter { it.dayKey == todayKey }
                .map { it.scheduleId }
                .toSet()

            val todayBySchedule = HashMap<Long, Long>()
            // Each book is allocated once, and its day total is split across every schedule
            // sharing it; with no log today the total is 0.
            mine.map { it.bookId }.distinct().forEach { bookId ->
                val dayMs = historyToday.firstOrNull { it.bookId == bookId }?.durationMs ?: 0L
                val slices = dao.getDaySlices(bookId, todayKey)
                val allocation = ReadingDayLog.allocateBookReadMs(
                    sourceList = readableSchedules,
                    targetBookId = bookId,
                    cal = todayCal,
                    dayTotalMs = dayMs,
                    studentEmail = student,
                    enforceDailyCap = false,
                    priorityOrder = priorityOrder,
                    maxDailyMinutes = maxDaily,
                    daySlices = slices
                )
                todayBySchedule.putAll(allocation)
            }
            val activeSchedulesToday = mine.filter { ReadingAlarmScheduler.occursOn(it, todayCal) }
            activeSchedulesToday.forEach { item ->
                val readMs = todayBySchedule[item.id] ?: 0L
                val readMinutes = if (readMs <= 0L) {
                    0
                } else {
                    ((readMs + 59_999L) / 60_000L).toInt().coerceAtLeast(1)
                }
                val isCompleted = if (item.readMethod == "physical") {
                    // Physical reading has no measured time, so only an explicit completion row
                    // for today marks it done.
                    item.id in completedToday
                } else {
                    // Non-physical schedules complete by time alone: a 20-minute schedule needs
                    // 1_200_000 ms read today.
                    readMs >= item.durationMinutes.toLong() * 60_000L
                }
                pushProgressPutRow(
                    merged, item.serverId, item.clientKey, todayKey, item.bookId,
                    item.bookTitle, item.durationMinutes,
                    if (readMs > 0L) readMinutes else 0, isCompleted, true
                )
            }
        }

        val progress = JSONArray()
        // Rows with no minutes and no completion are dropped unless flagged exact.
        merged.values
            .filter { obj ->
                obj.optBoolean("exact") || obj.optInt("readMinutes", 0) > 0 || obj.optBoolean("completed", false)
            }
            .forEach { progress.put(it) }

        if (progress.length() == 0) return true

        val body = "action=pushReadingRoutineProgress" +
            "&studentEmail=${URLEncoder.encode(student, "UTF-8")}" +
            "&progress=${URLEncoder.encode(progress.toString(), "UTF-8")}"

        val json = post(context, body) ?: return false
        if (!json.optBoolean("ok")) return false
        val saved = json.optInt("saved", -1)
        // A missing "saved" key reads as -1 and passes, so only an explicit 0 fails the push.
        if (saved == 0 && json.has("saved")) return false
        return true
    }
}
