/*
 * A confirm button that clears the pending-delete state and starts the delete-and-reload flow for
 * one row in the given coroutine scope.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm button of the delete dialog: closes the dialog and deletes [row]. */
internal class DataSaveScreenDeleteButton(
	private val scope: CoroutineScope,
	private val row: SaveFileRow,
	private val context: Context,
	private val pendingDeleteState: MutableState<SaveFileRow?>,
	private val onDriveState: MutableState<Boolean>,
	private val tokenState: MutableState<String?>,
	private val phoneSavesState: MutableState<List<PhoneVaultFile>>,
	private val noteState: MutableState<String>,
	private val driveMailState: MutableState<String>,
	private val driveSavesState: MutableState<List<DriveRemoteFile>>,
	private val selectedState: MutableState<String?>,
) {
	@Composable
	operator fun invoke() {
		// The lambda is keyed on scope, row and context, so it is rebuilt when any of them
		// changes. The state holders are captured when it is built.
		val onClick: () -> Unit = remember(scope, row, context) {
			{
				// Clearing the pending row first closes the dialog at once, before the suspending
				// delete starts.
				pendingDeleteState.value = null
				// The launched coroutine runs past this click handler, and the delete itself moves
				// to IO inside DataSaveScreenDeleteAndReload.
				scope.launch {
					DataSaveScreenDeleteAndReload(
						row = row,
						context = context,
						onDriveState = onDriveState,
						tokenState = tokenState,
						phoneSavesState = phoneSavesState,
						noteState = noteState,
						scope = scope,
						driveMailState = driveMailState,
						driveSavesState = driveSavesState,
						selectedState = selectedState,
					).invoke()
				}
			}
		}
		TextButton(
			onClick = onClick,
			content = { Text("মুছুন") },
		)
	}
}
