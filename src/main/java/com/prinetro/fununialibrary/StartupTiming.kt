/*
 * Logs startup milestones with the time since the origin and since the previous mark; mark adopts
 * its own time as origin if none is set.
 */
package com.prinetro.fununialibrary

import android.util.Log

/** Startup delay measurement (Logcat tag [TAG]). */
object StartupTiming {
private const val TAG = "StartupTiming"

    @Volatile private var t0: Long = 0L
    @Volatile private var last: Long = 0L

    fun markProcess() {
        t0 = System.currentTimeMillis()
        last = t0
        Log.i(TAG, "t=0ms | PROCESS / Application start")
    }

    fun mark(step: String) {
        val now = System.currentTimeMillis()
        if (t0 == 0L) { t0 = now; last = now }
        val total = now - t0
        // With origin 1000, previous mark 1200 and now 1500, this logs t=500ms (+300ms).
        val delta = now - last
        last = now
        Log.i(TAG, "t=${total}ms (+${delta}ms) | $step")
    }
}
