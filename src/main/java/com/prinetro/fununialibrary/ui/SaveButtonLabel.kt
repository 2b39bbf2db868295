/*
 * Renders the inner content of a save button inside a row. While the shared saving flag is true it
 * shows a small white spinner. Otherwise it shows bold text whose wording is chosen by isEdit.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R

@Composable
internal fun RowScope.SaveButtonLabel(isEdit: Boolean, saving: MutableState<Boolean>) {
    // Reading saving.value during composition makes the label redraw whenever the flag changes,
    // such as when saveRoutineMentorAction sets it false.
    if (saving.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        AppText(
            stringResource(if (isEdit) R.string.routine_update else R.string.routine_save),
            fontWeight = FontWeight.Bold
        )
    }
}
