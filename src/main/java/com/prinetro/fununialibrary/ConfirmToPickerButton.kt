/*
 * Confirm button for the to-date picker: it stores the picked day as an end-of-day timestamp and
 * closes the picker.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConfirmToPickerButton(
    toPicker: DatePickerState,
    toMillisState: MutableState<Long>,
    showToPickerState: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            // The picker reports a UTC day; convert it to the end of the local day.
            toPicker.selectedDateMillis?.let {
                // When nothing is selected, toMillisState keeps its previous value, but the picker
                // still closes.
                toMillisState.value = it.utcDayToLocal().endOfDay()
            }
            showToPickerState.value = false
        },
    ) { Text("ঠিক আছে") }
}
