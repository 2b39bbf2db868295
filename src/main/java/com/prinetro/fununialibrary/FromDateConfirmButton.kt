/*
 * Confirm button for the start-date picker. On click it stores the picked day in fromMillis as the
 * start of that day in local time, then closes the picker by clearing showFromPicker.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FromDateConfirmButton(
    private val fromPicker: DatePickerState,
    private val fromMillis: MutableState<Long>,
    private val showFromPicker: MutableState<Boolean>,
) : @Composable (() -> Unit)  {
    @Composable
    override fun invoke() {
        val onClickTextButton = remember(fromPicker) {
            {
                // The picker reports the day at UTC midnight
                val utc = fromPicker.selectedDateMillis
                // With no date picked, fromMillis keeps its old value, but the picker still
                // closes.
                if (utc != null) {
                    fromMillis.value = utc.utcDayToLocal().startOfDay()
                }
                showFromPicker.value = false
            }
        }
        TextButton(
            onClick = onClickTextButton,

            ) { Text("OK") }
    }
}
