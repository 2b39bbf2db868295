/*
 * Posts a high-priority, alarm-category reading reminder for one schedule entry. show registers
 * the channels, picks one from the preferences, and builds three PendingIntents: one opens the
 * book in MainActivity, one shows ReadingAlarmActivity full screen, and one sends a snooze
 * broadcast to ReadingAlarmReceiver. It then posts the notification under the entry's id. All
 * three request codes come from that same id, each with a different offset.
 */
package com.prinetro.fununialibrary

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.prinetro.fununialibrary.data.ReadingScheduleEntity

/**
 * Builds the reading reminder. The sound and vibration preferences pick between four channels instead
 * of changing the notification's own sound and vibration.
 */
object ReadingAlarmNotifier {
    /**
     * Channel sound and vibration are fixed once the channel is created, so each on/off
     * combination needs its own id.
     */
    private const val CHANNEL_SOUND = "reading_alarm_sound"
    private const val CHANNEL_QUIET = "reading_alarm_quiet"
    private const val CHANNEL_SOUND_NO_VIBRATE = "reading_alarm_sound_novibrate"
    private const val CHANNEL_QUIET_NO_VIBRATE = "reading_alarm_quiet_novibrate"

    fun show(context: Context, item: ReadingScheduleEntity, prefs: ReadingAlarmPrefs) {
        val nm = notifyManager(context)
        // Runs on every show; creating a channel whose id already exists does not duplicate it.
        ensureChannels(context, nm)

        // Example: sound off and vibration on gives CHANNEL_QUIET, and both off gives
        // CHANNEL_QUIET_NO_VIBRATE.
        val channelId = when {
            prefs.soundEnabled && prefs.vibrationEnabled -> CHANNEL_SOUND
            prefs.soundEnabled -> CHANNEL_SOUND_NO_VIBRATE
            prefs.vibrationEnabled -> CHANNEL_QUIET
            else -> CHANNEL_QUIET_NO_VIBRATE
        }
        // The same PendingIntent serves both the notification tap and the first action button.
        val openIntent = openBookIntent(context, item)
        val snoozeIntent = snoozeIntent(context, item, prefs.snoozeMinutes)
        val fullScreenIntent = alarmScreenIntent(context, item)

        // The duration in minutes is appended to the book title, and this text is reused as the
        // expanded big-text body.
        val content = "${item.bookTitle} · ${item.durationMinutes} মিনিট"
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("পড়ার সময় হয়েছে!")
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(openIntent)
            .setFullScreenIntent(fullScreenIntent, true)
            .addAction(0, "এখনই পড়ুন", openIntent)
            .addAction(0, "পরে মনে করান (${prefs.snoozeMinutes} মি.)", snoozeIntent)

        // The pattern is 0 ms delay, 400 ms on, 200 ms off, 400 ms on.
        if (prefs.vibrationEnabled) {
            builder.setVibrate(longArrayOf(0, 400, 200, 400))
        } else {
            // A single zero-delay entry gives a pattern with no vibration at all.
            builder.setVibrate(longArrayOf(0))
        }

        // The notification id is the schedule id truncated to Int, so a new reminder for the same
        // entry replaces the old one.
        nm.notify(item.id.toInt(), builder.build())
    }

    /**
     * All four channels have high importance; they differ only in whether a sound is set and
     * whether vibration is enabled.
     */
    private fun ensureChannels(context: Context, nm: android.app.NotificationManager) {
        // Alarm usage makes the channel sound play as an alarm rather than as a normal
        // notification.
        val audioAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        val sound = NotificationChannel(
            CHANNEL_SOUND,
            "পড়ার অ্যালার্ম",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "নির্ধারিত সময়ে কিতাব পড়ার রিমাইন্ডার"
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), audioAttrs)
            enableVibration(true)
        }
        val quiet = NotificationChannel(
            CHANNEL_QUIET,
            "পড়ার অ্যালার্ম (নীরব)",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "শব্দ বন্ধ থাকলে পড়ার রিমাইন্ডার"
            // Null sound and attributes make the channel silent.
            setSound(null, null)
            enableVibration(true)
        }
        val soundNoVibrate = NotificationChannel(
            CHANNEL_SOUND_NO_VIBRATE,
            "পড়ার অ্যালার্ম (কম্পন ছাড়া)",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "নির্ধারিত সময়ে কিতাব পড়ার রিমাইন্ডার"
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), audioAttrs)
            enableVibration(false)
        }
        val quietNoVibrate = NotificationChannel(
            CHANNEL_QUIET_NO_VIBRATE,
            "পড়ার অ্যালার্ম (নীরব, কম্পন ছাড়া)",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "শব্দ বন্ধ থাকলে পড়ার রিমাইন্ডার"
            setSound(null, null)
            enableVibration(false)
        }
        nm.createNotificationChannel(sound)
        nm.createNotificationChannel(quiet)
        nm.createNotificationChannel(soundNoVibrate)
        nm.createNotificationChannel(quietNoVibrate)
    }

    /**
     * Launches MainActivity with the book id and title as extras.
     */
    private fun openBookIntent(context: Context, item: ReadingScheduleEntity): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // CLEAR_TOP with SINGLE_TOP delivers the intent to a MainActivity already on top
            // instead of stacking a new one, and NEW_TASK allows the launch from outside an
            // activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("open_book_id", item.bookId)
            putExtra("open_book_title", item.bookTitle)
        }
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
        // code, so it always carries the current book.
        return PendingIntent.getActivity(
            context,
            item.id.toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Used as the full-screen intent and carries both the schedule id and the book id to
     * ReadingAlarmActivity.
     */
    private fun alarmScreenIntent(context: Context, item: ReadingScheduleEntity): PendingIntent {
        val intent = Intent(context, ReadingAlarmActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("schedule_id", item.id)
            putExtra("open_book_id", item.bookId)
        }
        return PendingIntent.getActivity(
            context,
            item.id.toInt() + 50_000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Sends a broadcast carrying the schedule id, the book id and the snooze length; the same
     * minutes value appears in the action label.
     */
    private fun snoozeIntent(context: Context, item: ReadingScheduleEntity, minutes: Int): PendingIntent {
        val intent = Intent(context, ReadingAlarmReceiver::class.java).apply {
            action = "com.prinetro.fununialibrary.READING_SNOOZE"
            putExtra("schedule_id", item.id)
            putExtra("open_book_id", item.bookId)
            putExtra("minutes", minutes)
        }
        return PendingIntent.getBroadcast(
            context,
            item.id.toInt() + 80_000,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
