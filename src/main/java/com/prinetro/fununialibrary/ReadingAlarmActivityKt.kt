/*
 * Shows the full-screen alarm for a scheduled reading session. It loads the schedule row by id,
 * then fills in the book title, time and duration. The caller's callbacks handle opening the book,
 * snoozing, dismissing and starting playback. The first composition shows placeholder values until
 * the database read finishes, and later compositions show the loaded row.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loading and the onPlay call both happen inside the effect below. Each button only forwards to a
 * caller-supplied callback, so opening, snoozing, dismissing and any sound are handled outside
 * this screen.
 */
@Composable
internal fun AlarmScreen(
    scheduleId: Long,
    bookId: Int,
    onOpen: (String) -> Unit,
    onSnooze: (Int) -> Unit,
    onDismiss: () -> Unit,
    onPlay: () -> Unit
) {
    val context = LocalContext.current
    // The value stays null until the lookup returns, and it also stays null if getById finds no
    // row. While it is null, the fallbacks below apply.
    var item by remember { mutableStateOf<ReadingScheduleEntity?>(null) }
    // The prefs object is created once and kept across recompositions. snoozeMinutes is read again
    // at each recomposition and each click.
    val prefs = remember { ReadingAlarmPrefs(context) }

    // The effect is keyed on scheduleId, so a new id reloads the row and calls onPlay again.
    // onPlay runs only after the IO read returns, even when the result is null. It is skipped if
    // the effect is cancelled first.
    LaunchedEffect(scheduleId) {
        item = withContext(Dispatchers.IO) {
            BookmarkDatabase.getDatabase(context).readingScheduleDao().getById(scheduleId)
        }
        onPlay()
    }

    // With no row loaded, the title falls back to a fixed label and the duration to 0.
    val title = item?.bookTitle ?: "কিতাব"
    val duration = item?.durationMinutes ?: 0
    val timeText = item?.let { formatScheduleTime(it.hour, it.minute) }.orEmpty()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0E3D2C))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Surface(
            modifier = Modifier.padding(bottom = 18.dp),
            shape = CircleShape,
            color = Color(0xFF1B6B43)
        ) {
            Box(
                modifier = Modifier.size(112.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Alarm, contentDescription = null, tint = Color.White, modifier = Modifier.size(72.dp))
            }
        }
        AppText("\u09aa\u09a1\u09bc\u09be\u09b0 \u09b8\u09ae\u09af\u09bc \u09b9\u09af\u09bc\u09c7\u099b\u09c7!", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        AppText("আজকের নির্ধারিত কিতাব", modifier = Modifier.padding(top = 6.dp), color = Color.White.copy(alpha = 0.80f))
        Spacer(Modifier.height(22.dp))
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White) {
            Column(Modifier.padding(16.dp)) {
                AppText(title, color = Color(0xFF1A1A1A), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (timeText.isNotBlank()) {
                    AppText("$timeText · $duration মিনিট", modifier = Modifier.padding(top = 4.dp), color = Color.Gray)
                }
            }
        }
        Spacer(Modifier.height(22.dp))
        // onOpen receives the displayed title, which can be the fallback label. The button is
        // enabled only by the bookId parameter, not by whether a row was loaded.
        Button(
            onClick = { onOpen(title) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = bookId > 0,
            shape = RoundedCornerShape(26.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1B6B43))
        ) {
            Icon(Icons.Outlined.MenuBook, contentDescription = null)
            Spacer(Modifier.size(8.dp))
            AppText("পড়া শুরু করুন")
        }
        // The value passed to onSnooze is the same snoozeMinutes shown in the label.
        TextButton(onClick = { onSnooze(prefs.snoozeMinutes) }, modifier = Modifier.padding(top = 8.dp)) {
            AppText("পরে মনে করান (${prefs.snoozeMinutes} মিনিট)", color = Color.White, textAlign = TextAlign.Center)
        }
        TextButton(onClick = onDismiss) {
            AppText("চুপ করো", color = Color.White.copy(alpha = 0.70f))
        }
    }
}

/**
 * Converts 24-hour values to 12-hour text with a two-digit minute. For example, 0:05 becomes
 * "12:05 AM", 12:30 becomes "12:30 PM" and 13:07 becomes "1:07 PM". Hours 0 to 11 get AM, and
 * hours from 12 up get PM.
 */
fun formatScheduleTime(hour: Int, minute: Int): String {
    val suffix = if (hour < 12) "AM" else "PM"
    val displayHour = when {
        hour == 0 -> 12
        hour > 12 -> hour - 12
        else -> hour
    }
    return "%d:%02d %s".format(displayHour, minute, suffix)
}
