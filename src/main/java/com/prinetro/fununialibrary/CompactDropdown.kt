/*
 * Shows a one-line button holding the current value's text; tapping it opens a menu of the
 * options, and picking one closes the menu and reports the raw option string to the caller.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** A small one-line picker: shows [valueText]; tapping lists [options] by [labelText], a pick goes to [onChange]. */
@Composable
fun CompactDropdown(
    value: String,
    onChange: (String) -> Unit,
    options: List<String>,
    modifier: Modifier = Modifier,
    valueText: String = value,
    labelText: (String) -> String = { it }
) {
    // Kept across recompositions; only the button sets it true, while dismissing or picking sets
    // it false.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            // The weight lets the text fill the room beside the arrow icon, and one line keeps the
            // button's height fixed.
            AppText(valueText, modifier = Modifier.weight(1f), maxLines = 1)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The menu shows labelText(option), but onChange gets the option itself.
            options.forEach { option ->
                DropdownMenuItem(text = { AppText(labelText(option)) }, onClick = { open = false; onChange(option) })
            }
        }
    }
}
