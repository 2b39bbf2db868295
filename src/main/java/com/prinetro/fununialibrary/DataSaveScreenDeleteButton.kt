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
	private val pendingDeleteDelegate: MutableState<SaveFileRow?>,
	private val onDriveDelegate: MutableState<Boolean>,
	private val tokenDelegate: MutableState<String?>,
	private val phoneSavesDelegate: MutableState<List<PhoneVaultFile>>,
	private val noteDelegate: MutableState<String>,
	private val driveMailDelegate: MutableState<String>,
	private val driveSavesDelegate: MutableState<List<DriveRemoteFile>>,
	private val selectedDelegate: MutableState<String?>,
) {
	@Composable
	operator fun invoke() {
		// Keyed only on scope, row and context. The state holders are not keys, so the lambda
		// keeps the holders it first captured.
		val onClick: () -> Unit = remember(scope, row, context) {
			{
				// The pending row is cleared first, so the dialog closes as soon as the delete
				// starts rather than when it finishes.
				pendingDeleteDelegate.value = null
				// Launched in scope so the click returns at once. The delete and reload live only
				// as long as scope.
				scope.launch {
					DataSaveScreenDeleteAndReload(
						row = row,
						context = context,
						onDriveDelegate = onDriveDelegate,
						tokenDelegate = tokenDelegate,
						phoneSavesDelegate = phoneSavesDelegate,
						noteDelegate = noteDelegate,
						scope = scope,
						driveMailDelegate = driveMailDelegate,
						driveSavesDelegate = driveSavesDelegate,
						selectedDelegate = selectedDelegate,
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
