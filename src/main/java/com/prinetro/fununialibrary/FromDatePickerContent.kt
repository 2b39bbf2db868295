/*
 * Renders a Material 3 date picker bound to the given state, so the selection stays in fromPicker
 * for the caller to read.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FromDatePickerContent(fromPicker: DatePickerState) {
    DatePicker(state = fromPicker)
}
