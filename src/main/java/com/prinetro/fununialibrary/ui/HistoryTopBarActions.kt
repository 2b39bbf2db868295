/*
 * Draws the trailing actions of the history top bar, and only while visibleHistory has entries.
 * These are a translucent pill holding the entry count in the app language's digits, and a menu
 * button whose dropdown offers clearing all history. The caller owns menuOpen and confirmClearAll.
 * The button opens the menu, and a dismiss closes it. The menu item closes the menu and then
 * raises confirmClearAll, so any deletion happens in the caller's code.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.data.HistoryEntity
import com.prinetro.fununialibrary.toArabicDigits
import com.prinetro.fununialibrary.toBengali

/**
 * Top-bar actions of [HistoryScreen].
 *
 * Shown only while there are visible history entries: a badge with their count and an overflow menu.
 */
internal class HistoryTopBarActions(
    private val visibleHistory: List<HistoryEntity>,
    private val appsLang: String,
    private val menuOpen: MutableState<Boolean>,
    private val confirmClearAll: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // An empty list renders nothing, so neither the badge nor the menu appears.
        if (visibleHistory.isNotEmpty()) {
            // "bn" formats with toBengali. "ar" uses toArabicDigits and appends a trailing space.
            // Any other code gives plain decimal, so 12 entries show "12".
            val countText = when (appsLang) {
                "bn" -> visibleHistory.size.toBengali()
                "ar" -> visibleHistory.size.toArabicDigits() + " "
                else -> "${visibleHistory.size}"
            }
            Surface(
                modifier = Modifier.padding(end = 4.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color.White.copy(alpha = 0.2f),
            ) {
                Text(countText, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), style = MaterialTheme.typography.labelMedium, color = Color.White)
            }
            // The Box anchors the DropdownMenu to the icon button, so the menu opens from the
            // button.
            Box {
                IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Default.Menu, null, tint = Color.White) }
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                    // Both flags are set in one click. The menu closes before the caller sees
                    // confirmClearAll become true.
                    DropdownMenuItem(text = { Text(stringResource(R.string.history_clear_all), color = Color.White) }, onClick = { menuOpen.value = false; confirmClearAll.value = true })
                }
            }
        }
    }
}
