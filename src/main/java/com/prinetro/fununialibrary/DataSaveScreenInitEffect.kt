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
	private val selectedDelegate: MutableState<String?>,
	private val noteDelegate: MutableState<String>,
	private val onDriveDelegate: MutableState<Boolean>,
	private val tokenDelegate: MutableState<String?>,
	private val activity: Activity,
	private val context: Context,
	private val scope: CoroutineScope,
	private val busyDelegate: MutableState<Boolean>,
	private val pendingMailDelegate: MutableState<String?>,
	private val authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
	private val webClientId: String?,
	private val driveMailDelegate: MutableState<String>,
	private val phoneSavesDelegate: MutableState<List<PhoneVaultFile>>,
) {
	/**
	 * Clears the selection and note before either branch, so a pick or message left from the other
	 * source never carries over.
	 */
	suspend operator fun invoke() {
		selectedDelegate.value = null
		noteDelegate.value = ""
		if (onDriveDelegate.value) {
			// Drive access is asked for only when no token is held. With a token already present,
			// nothing is loaded here.
			if (tokenDelegate.value == null) {
				authorizeDrive(
					activity = activity,
					context = context,
					scope = scope,
					busyDelegate = busyDelegate,
					pendingMailDelegate = pendingMailDelegate,
					authLauncher = authLauncher,
					webClientId = webClientId,
					tokenDelegate = tokenDelegate,
					driveMailDelegate = driveMailDelegate,
					phoneSavesDelegate = phoneSavesDelegate,
					noteDelegate = noteDelegate,
				)
			}
		} else {
			loadPhoneFiles(context, driveMailDelegate, phoneSavesDelegate)
			// Selects the first phone save, or null when the list is empty.
			selectedDelegate.value = phoneSavesDelegate.value.firstOrNull()?.uri?.toString()
		}
	}
}
