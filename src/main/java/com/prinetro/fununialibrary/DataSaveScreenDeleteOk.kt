package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState

/** Deletes the save behind [row] on Drive or on the phone; false when nothing could be deleted. */
internal suspend fun DataSaveScreenDeleteOk(
	row: SaveFileRow,
	context: Context,
	onDriveState: MutableState<Boolean>,
	tokenState: MutableState<String?>,
	phoneSavesState: MutableState<List<PhoneVaultFile>>,
): Boolean =
	if (onDriveState.value) {
		// With no Drive token nothing is deleted, and the result is false.
		val tok = tokenState.value ?: return false
		GoogleDriveApi.deleteFileId(tok, row.driveId)
	} else {
		// A phone save is matched by its URI string against the row key. When nothing matches, the
		// result is false.
		val f = phoneSavesState.value.find { it.uri.toString() == row.key } ?: return false
		PhoneDataFolder.delete(context, f)
	}
