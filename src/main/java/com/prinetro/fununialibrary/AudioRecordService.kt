/*
 * Runs a foreground service whose only work is keeping an ongoing, silent notification posted so
 * that audio recording elsewhere in the app keeps going with the screen off or the app in the
 * background. The companion functions send intents carrying an action and a paused flag.
 * onStartCommand turns each START or UPDATE intent into a startForeground call with a notification
 * for that state, and turns STOP into removing the notification and stopping. The channel is
 * created if missing both before sending an intent and before building each notification.
 */
package com.prinetro.fununialibrary

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

// Foreground service — notification panel শেড/বন্ধ screen/background-এও রেকর্ডিং
// বাঁচিয়ে রাখে।
class AudioRecordService : Service() {

    companion object {
        const val CHANNEL_ID = "audio_record"
        private const val NOTIF_ID = 7101
        private const val ACTION_START = "com.prinetro.fununialibrary.audio.START"
        private const val ACTION_UPDATE = "com.prinetro.fununialibrary.audio.UPDATE"
        private const val ACTION_STOP = "com.prinetro.fununialibrary.audio.STOP"
        private const val EXTRA_PAUSED = "paused"

        /**
         * Any action other than STOP takes the same path in onStartCommand, so only the paused
         * extra changes the result. Because startForegroundService is used, every such intent must
         * lead to startForeground, and onStartCommand does this for every non-STOP intent.
         */
        fun start(context: Context, paused: Boolean = false) {
            val app = context.applicationContext
            ensureChannel(app)
            val i = Intent(app, AudioRecordService::class.java)
                .setAction(if (paused) ACTION_UPDATE else ACTION_START)
                .putExtra(EXTRA_PAUSED, paused)
            ContextCompat.startForegroundService(app, i)
        }

        /**
         * update(ctx, false) sends ACTION_START, which has the same effect as an update.
         */
        fun update(context: Context, paused: Boolean) = start(context, paused)

        fun stop(context: Context) {
            val app = context.applicationContext
            val i = Intent(app, AudioRecordService::class.java).setAction(ACTION_STOP)
            try {
                // startService can throw when the app may not start services from the background;
                // stopService is then used to end the service directly.
                app.startService(i) // running হলে → stopSelf()
            } catch (_: Exception) {
                app.stopService(Intent(app, AudioRecordService::class.java)) // শুধু fallback
            }
        }

        private fun ensureChannel(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            // The channel is created once; if it already exists, its settings are left as they
            // are.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        "অডিও রেকর্ড",
                        NotificationManager.IMPORTANCE_LOW // নিঃশব্দ (বেজে উঠবে না)
                    ).apply {
                        description = "ব্যাকগ্রাউন্ডে অডিও রেকর্ড চললে দেখাবে"
                        setShowBadge(false)
                    }
                )
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // START=নতুন+foreground, UPDATE=নোটিফিকেশন আপডেট, STOP=থামাও
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY asks the system not to recreate the service after it is killed, so a
        // stop stays final.
        if (intent?.action == ACTION_STOP) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // A null intent shows the "running" text.
        val paused = intent?.getBooleanExtra(EXTRA_PAUSED, false) ?: false
        val notif = buildNotification(paused)
        return try {
            // From API 34 the microphone foreground type is passed. If either call throws, the
            // catch retries without a type; if that also fails, the service stops itself rather
            // than run without being in the foreground.
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(NOTIF_ID, notif)
            }
            START_NOT_STICKY
        } catch (e: Exception) {
            // টাইপ ছাড়া আবার চেষ্টা; তাতেও না হলে সার্ভিস বন্ধ
            try {
                startForeground(NOTIF_ID, notif)
                START_NOT_STICKY
            } catch (e2: Exception) {
                stopSelf()
                START_NOT_STICKY
            }
        }
    }

    private fun buildNotification(paused: Boolean): Notification {
        ensureChannel(this)
        // ট্যাপ করলে অ্যাপ খুলবে
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        // pi is null when the package has no launch intent, and the notification then opens
        // nothing when tapped. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // across rebuilds.
        val pi = launch?.let {
            PendingIntent.getActivity(
                this, 0, it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val title = if (paused) "অডিও রেকর্ড পজ" else "অডিও রেকর্ড চলছে"
        val body = if (paused) "চালু করতে অ্যাপে ফিরুন" else "স্ক্রিন অফ / অন্য অ্যাপেও সাউন্ড যুক্ত হচ্ছে"
        // Every build is posted under the same NOTIF_ID, so an update replaces the notification's
        // text instead of adding a second notification.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle(title)
            .setContentText(body)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(pi)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
