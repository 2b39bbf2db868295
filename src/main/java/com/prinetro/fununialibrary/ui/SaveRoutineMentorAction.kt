/*
 * Saves a routine mentor from form state, updates trust for the lowercased mail, clears the saving
 * flag, shows a toast, then calls onSaved. The database write and the trust call run one after the
 * other on the IO dispatcher. The later steps run in the caller's context. This function clears
 * saving but never sets it.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.data.RoutineMentorDao
import com.prinetro.fununialibrary.data.RoutineMentorEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveRoutineMentorAction(
    context: Context,
    dao: RoutineMentorDao,
    mail: String,
    mentorId: Long?,
    isEdit: Boolean,
    serialNo: MutableState<String>,
    name: MutableState<String>,
    imagePath: MutableState<String>,
    mobile: MutableState<String>,
    address: MutableState<String>,
    relation: MutableState<String>,
    createdAt: MutableState<Long>,
    permissionOn: MutableState<Boolean>,
    saving: MutableState<Boolean>,
    onSaved: () -> Unit,
    blockPasswordSave: () -> Unit
) {
    withContext(Dispatchers.IO) {
        // A null mentorId becomes id 0. Text fields are trimmed and the mail is lowercased, but
        // imagePath and relation are stored as given.
        dao.insert(
            RoutineMentorEntity(
                id = mentorId ?: 0L,
                serialNo = serialNo.value.trim(),
                name = name.value.trim(),
                imagePath = imagePath.value,
                gmail = mail.lowercase(),
                mobile = mobile.value.trim(),
                address = address.value.trim(),
                relation = relation.value,
                // Keep the original creation time when editing an existing entry
                createdAt = createdAt.value.takeIf { it > 0L } ?: System.currentTimeMillis()
            )
        )
    }
    val trustOk =
        withContext(Dispatchers.IO) { ReadingRoutineSync.setTrust(context, mail.lowercase(), permissionOn.value) }
    blockPasswordSave()
    saving.value = false
    Toast.makeText(
        context,
        if (!trustOk && permissionOn.value) {
            context.getString(if (isEdit) R.string.routine_updated_sync_fail else R.string.routine_added_sync_fail)
        } else {
            context.getString(if (isEdit) R.string.routine_updated else R.string.routine_added)
        },
        Toast.LENGTH_SHORT
    ).show()
    // Runs last, after the toast is queued.
    onSaved()
}
