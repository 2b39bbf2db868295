/*
 * Prepares the process at launch. attachBaseContext installs SplitCompat on the base context.
 * onCreate then marks startup timing, applies the saved app language and reloads font preferences.
 * It ends by creating one high-importance notification channel and marking timing again.
 */
package com.prinetro.fununialibrary

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.google.android.play.core.splitcompat.SplitCompat

class LibraryApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        SplitCompat.install(this)
    }

    override fun onCreate() {
        StartupTiming.markProcess()
        super.onCreate()
        // runCatching keeps a failed locale update from stopping the rest of onCreate.
        runCatching { updateAppLocale(this, appLanguageCode(this)) }
        AppFontPrefs.reload(this)
        createPushChannelOnly()
        StartupTiming.mark("Application.onCreate (lightweight)")
    }

    private fun createPushChannelOnly() {
        runCatching {
            val mgr = getSystemService(NotificationManager::class.java) ?: return
            val id = "library_announce"
            // Returns early when a channel with this id already exists, so later launches skip the
            // create call.
            if (mgr.getNotificationChannel(id) != null) return
            mgr.createNotificationChannel(
                NotificationChannel(id, "লাইব্রেরির ঘোষণা", NotificationManager.IMPORTANCE_HIGH),
            )
        }
    }
}
