/*
 * Renders the top row of a folder tree as an extension on RowScope, so it must be called inside a
 * Row. A null selectedId stands for this root, so the radio button is selected only then. Its
 * onClick is null, so selecting happens elsewhere. The arrow toggles the shared rootExpanded flag,
 * and both icons follow it on recomposition.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

private class DocsTreeRowContent(
    private val radioColors: RadioButtonColors,
    private val selectedId: MutableState<Long?>,
    private val rootExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        RadioButton(
            selected = selectedId.value == null,
            onClick = null,
            colors = radioColors,
        )
        // The flag is read once, so the arrow and the folder icon always agree within one
        // composition.
        val exp = rootExpanded.value
        // Only this arrow toggles expansion. For example, a click on a collapsed root flips the
        // flag from false to true, which turns the arrow down and opens the folder.
        Icon(
            imageVector = if (exp) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier
                .size(22.dp)
                .clickable { rootExpanded.value = !rootExpanded.value },
            tint = TreeFolderTint,
        )
        Icon(
            imageVector = if (exp) Icons.Default.FolderOpen else Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = TreeFolderTint,
        )
        Spacer(Modifier.width(8.dp))
        // A weight of 1f gives the label whatever width is left after the fixed 22, 26 and 8 dp
        // items.
        AppText(
            text = stringResource(R.string.menu_my_documents),
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
