/*
 * Re-arms reading alarms after the device boots (including the locked direct-boot phase) or after
 * this app is updated. It calls ReadingAlarmScheduler.rescheduleAll on a background IO coroutine
 * while the broadcast is held open. A null action makes it return without doing anything.
 */
package com.prinetro.fununialibrary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ReadingBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action ?: return) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // goAsync keeps the broadcast alive after onReceive returns, and finishing it in
                // the finally block releases it even if rescheduling throws.
                val pending = goAsync()
                val app = context.applicationContext
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    try {
                        ReadingAlarmScheduler.rescheduleAll(app)
                    } finally {
                        pending.finish()
                    }
                }
            }
        }
    }
}
