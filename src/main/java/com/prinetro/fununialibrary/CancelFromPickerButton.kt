/*
 * Closes the from-date picker by setting its visibility flag to false, without reading or saving
 * any date.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun CancelFromPickerButton(showFromPickerState: MutableState<Boolean>) {
    TextButton(onClick = { showFromPickerState.value = false }) { Text("বাতিল") }
}
