/*
 * Resets the screen's selection and note, then prepares the active source. For Drive, it starts
 * authorization only when no token is held yet. For the phone, it loads the saved files and
 * selects the first one.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Clears the selection and note, then asks for Drive access or lists the phone saves. */
internal class DataSaveScreenInitEffect(
	private val selectedState: MutableState<String?>,
	private val noteState: MutableState<String>,
	private val onDriveState: MutableState<Boolean>,
	private val tokenState: MutableState<String?>,
	private val activity: Activity,
	private val context: Context,
	private val scope: CoroutineScope,
	private val busyState: MutableState<Boolean>,
	private val pendingMailState: MutableState<String?>,
	private val authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
	private val webClientId: String?,
	private val driveMailState: MutableState<String>,
	private val phoneSavesState: MutableState<List<PhoneVaultFile>>,
) {
	suspend operator fun invoke() {
		// Clearing the selection first keeps an earlier choice from lingering while the new list
		// is prepared.
		selectedState.value = null
		noteState.value = ""
		if (onDriveState.value) {
			// A token that is already held skips authorization, and the Drive list itself is not
			// fetched in this branch.
			if (tokenState.value == null) {
				authorizeDrive(
					activity = activity,
					context = context,
					scope = scope,
					busyState = busyState,
					pendingMailState = pendingMailState,
					authLauncher = authLauncher,
					webClientId = webClientId,
					tokenState = tokenState,
					driveMailState = driveMailState,
					phoneSavesState = phoneSavesState,
					noteState = noteState,
				)
			}
		} else {
			loadPhoneFiles(context, driveMailState, phoneSavesState)
			// This is null when the phone folder has no saves, and otherwise the first file's URI
			// as a string.
			selectedState.value = phoneSavesState.value.firstOrNull()?.uri?.toString()
		}
	}
}
