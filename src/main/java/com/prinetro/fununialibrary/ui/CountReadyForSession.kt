package com.prinetro.fununialibrary.ui

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Reading time a visit needs before it counts as one reading session (as the history list counts). */
internal const val SESSION_COUNT_MS = 60_000L

/**
 * True once per visit: the first time this visit's reading time (clock total minus the base taken
 * at the start) reaches [SESSION_COUNT_MS]. Later calls return false, so a save bumps the
 * session count only once.
 */
internal fun countReadyForSession(
    readingClock: ReadingClock,
    sessionBaseMs: AtomicLong,
    sessionCounted: AtomicBoolean,
): Boolean =
    readingClock.elapsedTotal() - sessionBaseMs.get() >= SESSION_COUNT_MS &&
        sessionCounted.compareAndSet(false, true)
