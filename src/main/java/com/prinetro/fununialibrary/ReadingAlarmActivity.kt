/*
 * Shows a full-screen reading alarm over the lock screen and hands AlarmScreen four callbacks that
 * use the schedule id and book id read from the launching intent. Opening starts MainActivity with
 * the book id and title. Snoozing loads the schedule row on the IO dispatcher and reschedules it
 * through ReadingAlarmScheduler. Open, snooze and dismiss all end in close, which stops the sound,
 * cancels the notification and finishes. The ringtone field is shared by onPlay, close and
 * onDestroy.
 */
package com.prinetro.fununialibrary

import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.prinetro.fununialibrary.data.BookmarkDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Full-screen reading alarm opened by the notification's full-screen intent. */
class ReadingAlarmActivity : ComponentActivity() {
    /**
     * Stays null until onPlay starts a sound; onPlay checks it so repeated calls never start a
     * second ringtone.
     */
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 27 the same lock-screen behaviour comes from deprecated window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // Missing extras fall back to 0, so close then cancels notification id 0 and snooze looks
        // up schedule 0.
        val scheduleId = intent.getLongExtra(ReadingAlarmScheduler.EXTRA_SCHEDULE_ID, 0L)
        val bookId = intent.getIntExtra(ReadingAlarmScheduler.EXTRA_BOOK_ID, 0)
        setContent {
            AlarmScreen(
                scheduleId = scheduleId,
                bookId = bookId,
                onOpen = { title ->
                    startActivity(Intent(this, MainActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        // CLEAR_TOP with SINGLE_TOP clears any activities above an existing
                        // MainActivity in the task, so the book opens in that screen rather than
                        // on top of the alarm.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra(ReadingAlarmScheduler.EXTRA_BOOK_ID, bookId)
                        putExtra(ReadingAlarmScheduler.EXTRA_BOOK_TITLE, title)
                    })
                    close(scheduleId)
                },
                onSnooze = { minutes ->
                    val app = applicationContext
                    lifecycleScope.launch {
                        // The database read runs on IO; the scope returns to the main thread
                        // before close calls finish.
                        val item = withContext(Dispatchers.IO) {
                            BookmarkDatabase.getDatabase(app).readingScheduleDao().getById(scheduleId)
                        }
                        // If the schedule row no longer exists, nothing is rescheduled, but the
                        // alarm still closes.
                        if (item != null) ReadingAlarmScheduler.snooze(app, item, minutes)
                        close(scheduleId)
                    }
                },
                onDismiss = { close(scheduleId) },
                onPlay = {
                    if (ReadingAlarmPrefs(this).soundEnabled && ringtone == null) {
                        // If the lookup throws, ringtone stays null, no sound plays, and a later
                        // onPlay call may try again.
                        ringtone = runCatching {
                            RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                        }.getOrNull()
                        ringtone?.play()
                    }
                }
            )
        }
    }

    private fun close(scheduleId: Long) {
        ringtone?.stop()
        // toInt keeps only the low 32 bits of the schedule id, so this cancels the notification
        // posted under that Int.
        notifyManager(this).cancel(scheduleId.toInt())
        finish()
    }

    override fun onDestroy() {
        // Covers leaving the screen without close, such as a back press, so the alarm sound does
        // not outlive the activity.
        ringtone?.stop()
        super.onDestroy()
    }
}
