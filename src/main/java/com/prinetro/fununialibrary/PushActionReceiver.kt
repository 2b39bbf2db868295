/*
 * Broadcast receiver that dismisses the notification whose id arrives in the intent's
 * push_notify_id extra.
 */
package com.prinetro.fununialibrary

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Cancels the notification whose id is passed in the intent. */
class PushActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        val id = intent.getIntExtra("push_notify_id", 0)
        // Zero is the default when the extra is missing, so an intent without an id cancels
        // nothing.
        if (id != 0) {
            context.getSystemService(NotificationManager::class.java)?.cancel(id)
        }
    }
}
