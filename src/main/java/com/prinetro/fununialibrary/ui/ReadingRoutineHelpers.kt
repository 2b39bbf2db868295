package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.ReadingAlarmScheduler
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import java.io.File

/** A routine this account (as teacher or guardian) set for another account's email. */
internal fun isTeacherAssignedRoutine(item: ReadingScheduleEntity, email: String): Boolean {
    val role = item.setterRole.trim().lowercase()
    return (role == "teacher" || role == "guardian") &&
        item.guardianEmail.contains("@") &&
        !item.guardianEmail.equals(email, ignoreCase = true) &&
        (item.creatorEmail.isBlank() || item.creatorEmail.equals(email, ignoreCase = true))
}

/** Tells the user the routine was saved (and whether an assignment reached the server), then closes the form. */
internal fun notifySaved(
    assignedRows: List<ReadingScheduleEntity>,
    context: Context,
    creatorEmail: String,
    assignmentSynced: Boolean,
    onSaved: () -> Unit,
    askExactState: MutableState<Boolean>
) {
    val message = if (assignedRows.isNotEmpty() && (creatorEmail.isBlank() || !assignmentSynced)) {
        R.string.routine_added_sync_fail
    } else {
        R.string.routine_added
    }
    Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
    // Without exact alarms the reminder may come late, so the form asks for the permission.
    if (!ReadingAlarmScheduler.canScheduleExact(context)) askExactState.value = true
    onSaved()
}

/** Copies a picked mentor/student photo into the app's files; null when it cannot be read. */
internal fun copyRoutineMentorImage(context: Context, uri: Uri): String? = try {
    val dir = File(context.filesDir, "routine_mentor").apply { mkdirs() }
    val target = File(dir, "mentor_${System.currentTimeMillis()}.jpg")
    val copied = context.contentResolver.openInputStream(uri)?.use { input ->
        target.outputStream().use { input.copyTo(it) }
    }
    if (copied == null) null else target.absolutePath
} catch (e: Exception) {
    null
}
