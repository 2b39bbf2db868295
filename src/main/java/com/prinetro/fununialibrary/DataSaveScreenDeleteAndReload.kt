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
	private val onDriveDelegate: MutableState<Boolean>,
	private val tokenDelegate: MutableState<String?>,
	private val phoneSavesDelegate: MutableState<List<PhoneVaultFile>>,
	private val noteDelegate: MutableState<String>,
	private val scope: CoroutineScope,
	private val driveMailDelegate: MutableState<String>,
	private val driveSavesDelegate: MutableState<List<DriveRemoteFile>>,
	private val selectedDelegate: MutableState<String?>,
) {
	suspend operator fun invoke() {
		// The delete runs on the IO dispatcher. The note and reload below resume on the caller's
		// context.
		val deleteOk = withContext(Dispatchers.IO) {
			DataSaveScreenDeleteOk(
				row = row,
				context = context,
				onDriveDelegate = onDriveDelegate,
				tokenDelegate = tokenDelegate,
				phoneSavesDelegate = phoneSavesDelegate,
			)
		}
		// The note reports success or failure before any reload starts.
		noteDelegate.value = if (deleteOk) "সেভ মুছেছে।" else "সেভ মোছা যায়নি।"
		// The source is read again after the delete, so the list that reloads is the one chosen
		// now. Without a token, the Drive list is left as it was.
		if (onDriveDelegate.value) {
			val t = tokenDelegate.value
			if (t != null) {
				refreshDrive(
					access = t,
					driveMail = driveMailDelegate,
					context = context,
					driveSaves = driveSavesDelegate,
					onDrive = onDriveDelegate,
					selected = selectedDelegate,
				)
			}
		} else {
			loadPhoneFiles(context, driveMailDelegate, phoneSavesDelegate)
			// As on screen entry, the first phone save is selected, or null when none are left.
			selectedDelegate.value = phoneSavesDelegate.value.firstOrNull()?.uri?.toString()
		}
	}
}
