/*
 * A Compose text button whose click hides the date picker by setting the shared visibility flag to
 * false; it touches no other state.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Button that closes the "to" date picker. */
internal class DataSaveScreenCloseButton(
	private val showToPickerState: MutableState<Boolean>,
) {
	@Composable
	operator fun invoke() {
		// remember keeps one lambda instance across recompositions instead of making a new one
		// each time.
		val onClick: () -> Unit = remember {
			{ showToPickerState.value = false }
		}
		TextButton(
			onClick = onClick,
			content = { Text("ঠিক আছে") },
		)
	}
}
