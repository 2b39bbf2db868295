/*
 * Turns the running read total a book reports into per-day reading logs and timestamped slices. It
 * then shares each day's read time among that book's routine slots and writes the per-day routine
 * rows and today's completions. note feeds the day log and slices. allocateBookReadMs lays those
 * slices on a cumulative timeline and hands ranges to slots in priority order, with each slot's
 * baseline and optional time window applied. sync walks every readable slot's days, up to 366
 * back, and computes one allocation per day-and-book pair before replacing rows. Every step keys
 * days with readingDayKey, so logs, slices, completions and routine rows must all use the same
 * local calendar.
 */
package com.prinetro.fununialibrary.data

import android.content.Context
import com.prinetro.fununialibrary.ReadingAlarmPrefs
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.ReadingTimeSync
import com.prinetro.fununialibrary.UserOwnBook
import java.util.Calendar
import com.prinetro.fununialibrary.ReadingAlarmScheduler

/**
 * Per-book daily reading log, allocation of read time to routine slots and routine history sync.
 */
object ReadingDayLog {

    /**
     * Records the book's running total [totalMs]; the growth since the last stored total
     * is added to today's log and stored as a timed slice.
     */
    suspend fun note(context: Context, bookId: Int, totalMs: Long) {
        // Book id 0 is ignored, negative ids pass only when UserOwnBook.phoneOnlyBook accepts
        // them, and negative totals are dropped.
        if (bookId == 0 || (bookId < 0 && !UserOwnBook.phoneOnlyBook(bookId)) || totalMs < 0) return
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // The cursor keeps the last stored running total. Comparing against it turns repeated
        // reports into increments, so sending the same total twice adds nothing.
        val old = dao.getCursor(bookId)
        val now = System.currentTimeMillis()
        val day = readingDayKey(now)
        if (old == null) {
            // First total for this book: the whole total counts for today.
            dao.upsertCursor(ReadingTotalCursorEntity(bookId, totalMs))
            // The cursor is stored even for a zero total, so the next report measures its growth
            // from zero.
            if (totalMs <= 0) return
            val cur = dao.getDayLog(bookId, day)?.durationMs ?: 0L
            dao.upsertDayLog(ReadingDayLogEntity(bookId, day, cur + totalMs))
            dao.insertDaySlice(
                ReadingDaySliceEntity(bookId = bookId, dayKey = day, atMs = now, deltaMs = totalMs),
            )
            return
        }
        // Example: stored 600,000 and reported 900,000 gives a delta of 300,000, which is added to
        // today's log and stored as a 300,000 ms slice stamped now. A report of 500,000 gives a
        // negative delta and logs nothing.
        val delta = totalMs - old.totalMs
        if (delta > 0) {
            val cur = dao.getDayLog(bookId, day)?.durationMs ?: 0L
            dao.upsertDayLog(ReadingDayLogEntity(bookId, day, cur + delta))
            dao.insertDaySlice(
                ReadingDaySliceEntity(bookId = bookId, dayKey = day, atMs = now, deltaMs = delta),
            )
            // Only positive book ids are passed on to ReadingTimeSync.noteBest.
            if (bookId > 0) ReadingTimeSync.noteBest(context, bookId, delta, now)
        }
        if (totalMs != old.totalMs) {
            // maxOf keeps the cursor from moving down. After a lower report, reading must pass the
            // earlier maximum again before any new time counts.
            dao.upsertCursor(ReadingTotalCursorEntity(bookId, maxOf(totalMs, old.totalMs)))
        }
    }

    /** Priority role of a slot: "guardian", "teacher" (also for received slots) or "self". */
    fun progressRoleKey(item: ReadingScheduleEntity, myEmail: String): String {
        // A received slot whose role is neither guardian nor teacher still ranks as "teacher", and
        // only slots that are not received fall back to "self".
        val sr = item.setterRole.trim().lowercase()
        return when {
            sr == "guardian" -> "guardian"
            sr == "teacher" -> "teacher"
            isReceivedSlot(item, myEmail) -> "teacher"
            else -> "self"
        }
    }

    /**
     * Splits the book's read time of [day] over the matching slots in priority order.
     * Returns slot id → allocated milliseconds.
     */
    fun allocateBookReadMs(
        items: List<ReadingScheduleEntity>,
        bookId: Int,
        day: Calendar,
        totalMs: Long,
        myEmail: String,
        onlyEnabled: Boolean = false,
        priorityOrder: List<String> = listOf("self", "teacher", "guardian"),
        windowMode: String = "anytime",
        slices: List<ReadingDaySliceEntity> = emptyList(),
    ): Map<Long, Long> {
        // Nothing to share with no reading or book id 0, so the caller gets an empty map rather
        // than zero entries.
        if (totalMs <= 0 || bookId == 0) return emptyMap()
        // Only slots with a positive id, the same book, readable by this account and scheduled on
        // day compete, plus the enabled check when onlyEnabled is set.
        val slots = items.filter {
            it.id > 0L &&
                it.bookId == bookId &&
                isReadableByMe(it, myEmail) &&
                matchesDay(it, day) &&
                (!onlyEnabled || it.enabled)
        }
        if (slots.isEmpty()) return emptyMap()
        // A role's rank is its index in priorityOrder, and roles not listed rank after all listed
        // ones. The later tie-breaks (time, creation, id) make the order, and so the allocation,
        // deterministic.
        val rank = priorityOrder.mapIndexed { i, r -> r to i }.toMap()
        val prioritySorted = slots.sortedWith(
            compareBy<ReadingScheduleEntity> { rank[progressRoleKey(it, myEmail)] ?: priorityOrder.size }
                .thenBy { it.hour }
                .thenBy { it.minute }
                .thenBy { it.createdAt }
                .thenBy { it.id },
        )
        // Insertion order follows priority, and every competing slot gets an entry even if it ends
        // up with 0 ms.
        val required = LinkedHashMap<Long, Long>()
        for (s in prioritySorted) required[s.id] = 0L

        // Free ranges on the cumulative reading timeline, consumed slot by slot.
        val free = buildTimeline(totalMs, slices, day)
            .map { FreeSeg(it.cumStart, it.cumEnd, it.atMs, it.timed) }
            .filter { it.end > it.start }
            .toMutableList()
        // Slots take from the free ranges front to back in priority order. Ranges a
        // higher-priority slot has taken are gone for later slots, so one stretch of reading never
        // counts for two slots.
        for (slot in prioritySorted) {
            // The target is durationMinutes, at least 1, in ms. Since required starts at 0, a
            // 20-minute slot needs 1,200,000 ms.
            var need = slot.durationMinutes.coerceAtLeast(1) * 60_000L - (required[slot.id] ?: 0L)
            if (need <= 0L) continue
            // Only reading past the slot's assigned baseline counts towards it.
            val baseline = slot.assignReadMs.coerceAtLeast(0L)
            var i = 0
            while (i < free.size && need > 0L) {
                val seg = free[i]
                // An emptied segment is removed in place, so i stays put.
                if (seg.end <= seg.start) {
                    free.removeAt(i)
                    continue
                }
                // Untimed ranges skip the window check. Timed ranges are judged by the moment
                // their slice was stamped.
                if (seg.timed && !windowAllows(seg.atMs, slot, day, windowMode)) {
                    i++
                    continue
                }
                // Positions are cumulative ms of the day's reading, so the baseline cuts off
                // earlier reading. Example: segment 0..900,000, baseline 300,000 and need
                // 1,200,000 give lo 300,000, give 600,000 and hi 900,000. The hi == seg.end branch
                // then shrinks the segment to 0..300,000, which stays free for slots with a lower
                // baseline.
                val lo = maxOf(seg.start, baseline)
                if (lo >= seg.end) {
                    i++
                    continue
                }
                val give = minOf(need, seg.end - lo)
                if (give <= 0L) {
                    i++
                    continue
                }
                required[slot.id] = (required[slot.id] ?: 0L) + give
                need -= give
                val hi = lo + give
                // The taken range [lo, hi) is cut from the segment: fully, from its front, from
                // its back or from its middle.
                when {
                    seg.start == lo && hi == seg.end -> free.removeAt(i)
                    seg.start == lo -> {
                        seg.start = hi
                        i++
                    }
                    hi == seg.end -> {
                        seg.end = lo
                        i++
                    }
                    else -> {
                        // Taken from the middle: keep the right part as its own segment.
                        free.add(i + 1, FreeSeg(hi, seg.end, seg.atMs, seg.timed))
                        seg.end = lo
                        // i moves past both the left piece and the newly inserted right piece.
                        i += 2
                    }
                }
            }
        }
        // Each slot receives at most its target, so reading beyond all targets appears nowhere in
        // the result.
        return required
    }

    /**
     * Example: a 300,000 ms slice at 9:00 and a 200,000 ms slice at 18:00 with a 600,000 total
     * give [0,300,000) at 9:00 and [300,000,500,000) at 18:00. The untimed [500,000,600,000) is
     * stamped 18:00.
     */
    private fun buildTimeline(
        totalMs: Long,
        slices: List<ReadingDaySliceEntity>,
        day: Calendar,
    ): List<TimelinePiece> {
        if (slices.isEmpty()) {
            // With no slices the whole total is a single untimed piece, so no window mode can
            // exclude it.
            return listOf(TimelinePiece(defaultStampMs(day), totalMs, 0L, totalMs, timed = false))
        }
        val out = ArrayList<TimelinePiece>()
        var cum = 0L
        var lastTimedAt = 0L
        // Sorting by time, then id, makes cumulative positions follow the order in which reading
        // happened.
        for (s in slices.sortedWith(compareBy({ it.atMs }, { it.id }))) {
            val d = s.deltaMs.coerceAtLeast(0L)
            if (d <= 0L) continue
            val start = cum
            cum += d
            lastTimedAt = s.atMs
            out += TimelinePiece(s.atMs, d, start, cum, timed = true)
        }
        // Any part of the total not covered by slices becomes one untimed piece at the end of the
        // axis.
        if (cum < totalMs) {
            val untimed = totalMs - cum
            val at = if (lastTimedAt > 0L) lastTimedAt else defaultStampMs(day)
            out += TimelinePiece(at, untimed, cum, totalMs, timed = false)
        }
        return out
    }

    /** Now if it falls on [day], otherwise the last millisecond of [day]. */
    private fun defaultStampMs(day: Calendar): Long {
        val now = System.currentTimeMillis()
        val start = startOfDay(day.timeInMillis)
        // The end is midnight plus 86,400,000 ms minus one, the last millisecond of a 24-hour
        // span.
        val end = start + 86_400_000L - 1
        return if (now in start..end) now else end
    }

    /**
     * Whether reading at [atMs] counts for the slot set at hour/minute on [day]:
     * "before" = before the slot time, "after" = at or after it, anything else = always.
     */
    fun windowAllows(atMs: Long, item: ReadingScheduleEntity, day: Calendar, windowMode: String): Boolean {
        // The clone leaves the caller's day untouched, and out-of-range hour and minute values are
        // clamped before the slot moment is built.
        val slot = (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, item.hour.coerceIn(0, 23))
            set(Calendar.MINUTE, item.minute.coerceIn(0, 59))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return when (windowMode) {
            "before" -> atMs < slot
            "after" -> atMs >= slot
            else -> true
        }
    }

    /** Minutes allocated to each slot today. */
    fun allocatedMinutesToday(
        items: List<ReadingScheduleEntity>,
        todayLogs: List<ReadingDayLogEntity>,
        myEmail: String,
        now: Long = System.currentTimeMillis(),
        priorityOrder: List<String> = listOf("self", "teacher", "guardian"),
        windowMode: String = "anytime",
        slicesByBook: Map<Int, List<ReadingDaySliceEntity>> = emptyMap(),
    ): Map<Long, Int> {
        val todayKey = readingDayKey(now)
        // The same instant provides today's key for the logs and the Calendar used for day
        // matching and windows.
        val day = Calendar.getInstance().apply { timeInMillis = now }
        val out = HashMap<Long, Int>()
        // Grouping by book means slots compete only with other slots for the same book's time.
        val byBook = items.groupBy { it.bookId }
        for ((bookId, slots) in byBook) {
            if (bookId == 0) continue
            // A book with no log today gets 0 ms, so allocateBookReadMs returns nothing and its
            // slots get no entry at all.
            val totalMs = todayLogs.firstOrNull { it.bookId == bookId && it.dayKey == todayKey }?.durationMs ?: 0L
            val slices = slicesByBook[bookId].orEmpty()
            val alloc = allocateBookReadMs(
                slots,
                bookId,
                day,
                totalMs,
                myEmail,
                onlyEnabled = false,
                priorityOrder = priorityOrder,
                windowMode = windowMode,
                slices = slices,
            )
            // Minutes are truncated, so 119,999 ms counts as 1 minute.
            for ((id, ms) in alloc) out[id] = (ms / 60_000L).toInt()
        }
        return out
    }

    /** Rebuilds the routine day history and today's completions from the reading logs. */
    suspend fun sync(context: Context) {
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        val prefs = ReadingAlarmPrefs(context)
        // The priority order and window mode from the preferences apply to every day in the
        // history.
        val priorityOrder = prefs.progressPriorityOrder
        val windowMode = prefs.progressWindow
        val myEmail = ReadingRoutineSync.loggedInEmail(context)
        val items = dao.getAll().filter { isReadableByMe(it, myEmail) }
        // Day logs are keyed by (book, day) for lookup during both walks.
        val logs = dao.getAllDayLogs().associate { (it.bookId to it.dayKey) to it.durationMs }
        val completed = dao.getAllCompletions().map { it.scheduleId to it.dayKey }.toSet()

        val todayKey = readingDayKey(System.currentTimeMillis())
        val todayStart = startOfDay(System.currentTimeMillis())
        // History is walked back at most 366 days.
        val cal = Calendar.getInstance().apply {
            timeInMillis = todayStart
            add(Calendar.DAY_OF_YEAR, -366)
        }
        // No slot's walk starts earlier than this, and a slot created later starts on the day it
        // was created.
        val minWalkTime = cal.timeInMillis

        val routineRows = ArrayList<ReadingRoutineDayEntity>()
        val clearPairs = ArrayList<Pair<Long, String>>()
        val addCompletions = ArrayList<ReadingCompletionEntity>()
        val affectedBook = LinkedHashSet<DayBook>()
        // The first walk only collects (day, book) pairs that need an allocation, so each pair is
        // computed once even when several slots share a book.
        for (s in items) {
            if (s.id <= 0L) continue
            val bc = maxOf(startOfDay(s.createdAt), minWalkTime)
            var cur = bc
            var guard = 0
            // The guard of 400 steps exceeds the 367 days from minWalkTime to today. Keys compare
            // as strings, which orders days because the fields are zero-padded.
            while (guard++ < 400 && readingDayKey(cur) <= todayKey) {
                val dayKey = readingDayKey(cur)
                val dc = Calendar.getInstance().apply { timeInMillis = cur }
                val isToday = dayKey == todayKey
                val readMs = logs[s.bookId to dayKey] ?: 0L
                val done = (s.id to dayKey) in completed
                // Disabled slots are left out for today only.
                val retVisible = !isToday || s.enabled
                // Today counts whenever the slot matches the day; a past day counts only with
                // reading or a recorded completion.
                if (retVisible && matchesDay(s, dc) && (isToday || readMs > 0L || done)) {
                    affectedBook += DayBook(dayKey, s.bookId)
                }
                // The next day is found by adding one calendar day and snapping back to local
                // midnight.
                cur = startOfDay(
                    Calendar.getInstance().apply {
                        timeInMillis = cur
                        add(Calendar.DAY_OF_YEAR, 1)
                    }.timeInMillis,
                )
            }
        }

        val allocCache = HashMap<DayBook, Map<Long, Long>>()
        for (cell in affectedBook) {
            val day = Calendar.getInstance().apply {
                // The key is parsed back to year, month and day, and noon places the Calendar
                // safely inside that day.
                val parts = cell.dayKey.split("-").map { it.toInt() }
                set(parts[0], parts[1] - 1, parts[2], 12, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val totalMs = logs[cell.bookId to cell.dayKey] ?: 0L
            val slices = dao.getDaySlices(cell.bookId, cell.dayKey)
            // All readable slots are passed and filtered by book inside. Disabled slots keep their
            // share on past days because onlyEnabled is set only for today.
            allocCache[cell] = allocateBookReadMs(
                items = items,
                bookId = cell.bookId,
                day = day,
                totalMs = totalMs,
                myEmail = myEmail,
                onlyEnabled = cell.dayKey == todayKey,
                priorityOrder = priorityOrder,
                windowMode = windowMode,
                slices = slices,
            )
        }

        // The second walk repeats the first walk's day conditions, so cache lookups hit the pairs
        // computed above; a miss counts as 0 ms.
        for (s in items) {
            if (s.id <= 0L) continue
            val bc = maxOf(startOfDay(s.createdAt), minWalkTime)
            var cur = bc
            var guard = 0
            while (guard++ < 400 && readingDayKey(cur) <= todayKey) {
                val dayKey = readingDayKey(cur)
                val dc = Calendar.getInstance().apply { timeInMillis = cur }
                val isToday = dayKey == todayKey
                val readMs = logs[s.bookId to dayKey] ?: 0L
                var done = (s.id to dayKey) in completed
                // A disabled slot loses today's row and gets no new one.
                if (isToday && !s.enabled) {
                    dao.deleteRoutineDay(s.id, dayKey)
                } else if (matchesDay(s, dc) && (isToday || readMs > 0L || done)) {
                    // Any readMethod other than "physical" is handled as phone reading.
                    val phoneDevice = s.readMethod != "physical"
                    val allocated = allocCache[DayBook(dayKey, s.bookId)]?.get(s.id) ?: 0L
                    // Example: 1,250,000 ms allocated to a 20-minute slot gives 20 read minutes
                    // and completes it, because 1,250,000 ≥ 1,200,000.
                    val minutes = (allocated / 60_000L).toInt()
                    // On the phone, completion follows the allocated reading time.
                    if (phoneDevice) done = allocated >= s.durationMinutes * 60_000L
                    // The day's earlier row is replaced, not added to (upserts with id 0 insert).
                    dao.deleteRoutineDay(s.id, dayKey)
                    routineRows += ReadingRoutineDayEntity(
                        scheduleId = s.id,
                        bookId = s.bookId,
                        bookTitle = s.bookTitle,
                        dayKey = dayKey,
                        targetMinutes = s.durationMinutes,
                        readMethod = s.readMethod,
                        completed = done,
                        readMinutes = minutes,
                    )
                    // Only today's completions are rewritten for phone slots. Past days keep their
                    // stored completions, and the computed status appears only in the routine row.
                    if (phoneDevice && isToday) {
                        if (done) {
                            addCompletions += ReadingCompletionEntity(
                                scheduleId = s.id,
                                bookId = s.bookId,
                                dayKey = dayKey,
                                completedAt = System.currentTimeMillis(),
                            )
                        } else clearPairs += s.id to dayKey
                    }
                }
                cur = startOfDay(
                    Calendar.getInstance().apply {
                        timeInMillis = cur
                        add(Calendar.DAY_OF_YEAR, 1)
                    }.timeInMillis,
                )
            }
        }
        // Rows are written in one batch after both walks. The deletions for each slot and day
        // already ran inside the loop.
        if (routineRows.isNotEmpty()) dao.upsertRoutineDays(routineRows)
        for ((sid, dk) in clearPairs) dao.clearCompletion(sid, dk)
        for (c in addCompletions) dao.insertCompletion(c)
    }

    /**
     * Whether the slot was set for me by someone else: a teacher/guardian role, or a server
     * slot created by another account.
     */
    fun isReceivedSlot(item: ReadingScheduleEntity, myEmail: String): Boolean =
        item.setterRole.trim().lowercase() == "teacher" ||
            item.setterRole.trim().lowercase() == "guardian" ||
            (item.serverId > 0L && item.creatorEmail.isNotBlank() &&
                !item.creatorEmail.equals(myEmail, ignoreCase = true))

    /**
     * Whether the slot's reading belongs to the current account.
     * Without a login only slots without a setter role (or "user") count.
     */
    fun isReadableByMe(item: ReadingScheduleEntity, myEmail: String): Boolean {
        // Without a login only slots with a blank or "user" setter role count.
        if (myEmail.isBlank()) {
            val sr = item.setterRole.trim().lowercase()
            return sr.isEmpty() || sr == "user"
        }
        val createdByMe = item.creatorEmail.trim().lowercase() == myEmail
        val guard = item.guardianEmail.trim().lowercase()
        if (createdByMe && guard.contains("@") && guard != myEmail) return false
        // A guardian email naming another account excludes the slot whoever created it.
        if (guard.contains("@") && guard != myEmail) return false
        val sr = item.setterRole.trim().lowercase()
        val hasGuardian = sr.isNotEmpty() && sr != "user"
        // A slot with a setter role is readable when another account created it on the server, or
        // else only when this account is its guardian.
        if (hasGuardian) {
            if (item.serverId > 0L && item.creatorEmail.trim().isNotBlank() &&
                item.creatorEmail.trim().lowercase() != myEmail
            ) return true
            return guard == myEmail
        }
        if (guard.contains("@") && guard != myEmail) return false
        return true
    }

    /**
     * Cache key for one book on one day.
     */
    private data class DayBook(val dayKey: String, val bookId: Int)
    /**
     * start and end are mutable so allocation can shrink a range in place.
     */
    private data class FreeSeg(var start: Long, var end: Long, val atMs: Long, val timed: Boolean)
    private data class TimelinePiece(
        val atMs: Long,
        val deltaMs: Long,
        val cumStart: Long,
        val cumEnd: Long,
        val timed: Boolean,
    )
}

// Local-time day key in the form yyyy-MM-dd, in ASCII digits whatever the app language.
fun readingDayKey(millis: Long): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    // Zero padding keeps these keys in day order under plain string comparison, which sync relies
    // on.
    return "%04d-%02d-%02d".format(
        java.util.Locale.ROOT,
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH)
    )
}

/**
 * Local midnight in the default time zone for the day that contains millis.
 */
private fun startOfDay(millis: Long): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/**
 * An unknown repeatMode never matches. "once" compares year and day of year in the default zone,
 * and "weekly" checks DAY_OF_WEEK against ReadingAlarmScheduler.weekDaySet.
 */
private fun matchesDay(item: ReadingScheduleEntity, day: Calendar): Boolean = when (item.repeatMode) {
    "daily" -> true
    "weekly" -> ReadingAlarmScheduler.weekDaySet(item.weekDays).contains(day.get(Calendar.DAY_OF_WEEK))
    "once" -> {
        val cal = Calendar.getInstance()
        cal.timeInMillis = item.onceDateMillis
        cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }
    else -> false
}
