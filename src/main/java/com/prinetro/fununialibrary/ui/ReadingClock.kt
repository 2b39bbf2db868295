package com.prinetro.fununialibrary.ui

import kotlin.ranges.coerceAtLeast

/**
 * Active reading time while on the reading screen. Accumulates only while user activity happens;
 * stops when idle (timeout) or when the screen is left.
 */
class ReadingClock(
    private val idleTimeoutMs: Long = 60_000L
) {
    private var stored: Long = 0L
    /**
     * A segmentStart of 0 means no segment is running, and every method tests it that way.
     */
    private var segmentStart: Long = 0L
    private var lastActivity: Long = System.currentTimeMillis()
    private var loaded = false

    @Synchronized
    fun addStoredOnce(existing: Long) {
        // Only the first call adds to stored; a negative value counts as zero.
        if (loaded) return
        loaded = true
        stored += existing.coerceAtLeast(0L)
    }

    @Synchronized
    fun onEnterScreen() {
        // Closes any open segment, capped at the idle limit, before a fresh one starts.
        flushToIdleCap(System.currentTimeMillis())
        segmentStart = 0L
        lastActivity = System.currentTimeMillis()
        segmentStart = lastActivity
    }

    /**
     * Call on user activity. Adds the running segment to [stored] and starts a new one,
     * or starts a segment if none is running.
     */
    @Synchronized
    fun onUserActivity() {
        val now = System.currentTimeMillis()
        if (segmentStart == 0L) {
            lastActivity = now
            segmentStart = now
            return
        }
        flushToIdleCap(now)
        segmentStart = now
        lastActivity = now
    }

    @Synchronized
    fun pause() {
        flushToIdleCap(System.currentTimeMillis())
        segmentStart = 0L
    }

    @Synchronized
    fun checkIdle() {
        if (segmentStart == 0L) return
        val now = System.currentTimeMillis()
        if (now - lastActivity >= idleTimeoutMs) {
            flushToIdleCap(now)
            segmentStart = 0L
        }
    }

    @Synchronized
    fun elapsedTotal(): Long {
        // The idle check runs first, so an abandoned segment is capped rather than counted up to
        // now.
        checkIdle()
        val now = System.currentTimeMillis()
        if (segmentStart > 0L) {
            stored += (now - segmentStart).coerceAtLeast(0L)
            segmentStart = now
        }
        return stored
    }

    fun isRunning(): Boolean = segmentStart > 0L

    /** While running, only count time with recent activity — not while the user was away from the screen. */
    private fun flushToIdleCap(now: Long) {
        if (segmentStart <= 0L) return
        // For example, with start 1000, last activity 5000, timeout 60000 and now 100000, end is
        // 65000 and 64000 is added.
        val end = minOf(now, lastActivity + idleTimeoutMs)
        if (end > segmentStart) {
            stored += end - segmentStart
        }
    }
}
