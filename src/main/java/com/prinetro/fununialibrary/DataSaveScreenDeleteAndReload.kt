/*
 * Deletes one save row on the IO dispatcher and posts a success or failure note. It then reloads
 * the active source, so the list stops showing the removed save.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes a save off the main thread, reports the result and reloads the list. */
internal class DataSaveScreenDeleteAndReload(
	private val row: SaveFileRow,
	private val context: Context,
	private val onDriveState: MutableState<Boolean>,
	private val tokenState: MutableState<String?>,
	private val phoneSavesState: MutableState<List<PhoneVaultFile>>,
	private val noteState: MutableState<String>,
	private val scope: CoroutineScope,
	private val driveMailState: MutableState<String>,
	private val driveSavesState: MutableState<List<DriveRemoteFile>>,
	private val selectedState: MutableState<String?>,
) {
	suspend operator fun invoke() {
		// DataSaveScreenDeleteOk does Drive or file work, so it runs on Dispatchers.IO, and this
		// call suspends until it returns true or false.
		val deleteOk = withContext(Dispatchers.IO) {
			DataSaveScreenDeleteOk(
				row = row,
				context = context,
				onDriveState = onDriveState,
				tokenState = tokenState,
				phoneSavesState = phoneSavesState,
			)
		}
		noteState.value = if (deleteOk) "সেভ মুছেছে।" else "সেভ মোছা যায়নি।"
		if (onDriveState.value) {
			val t = tokenState.value
			// Without a token, the Drive list stays as it was, but the note is still set.
			if (t != null) {
				refreshDrive(
					access = t,
					driveMail = driveMailState,
					context = context,
					driveSaves = driveSavesState,
					onDrive = onDriveState,
					selected = selectedState,
				)
			}
		} else {
			loadPhoneFiles(context, driveMailState, phoneSavesState)
			// The list is read after loadPhoneFiles, so the selection is the first remaining save,
			// or null when none are left.
			selectedState.value = phoneSavesState.value.firstOrNull()?.uri?.toString()
		}
	}
}
