package com.prinetro.fununialibrary

import android.os.SystemClock

/**
 * startedAt uses elapsed realtime, so wall-clock changes do not shift it.
 */
private object NoticeSession {
    /** Elapsed realtime captured when this object is first loaded. */
    val startedAt: Long = SystemClock.elapsedRealtime()
    var screens = 0
}
