/*
 * Shows a Material 3 DatePicker bound to the given state, so the caller reads the chosen date from
 * that same DatePickerState afterwards.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/** Content of the "to" date picker dialog. */
@OptIn(ExperimentalMaterial3Api::class)
internal class DataSaveScreenDatePicker(
	private val toPicker: DatePickerState,
) {
	@Composable
	operator fun invoke(columnScope: ColumnScope) {
		DatePicker(state = toPicker)
	}
}
