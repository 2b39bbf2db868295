/*
 * Builds a transparent top bar with a back button and, only while downloadedBooks holds at least
 * one entry, an overflow menu with a single item that starts the clear-all flow. All of its state
 * lives in MutableState holders owned by the caller. menuOpen controls the dropdown. Choosing the
 * item closes the menu and sets confirmClearAll to true, so the caller can ask for confirmation.
 * The item's text is whatever totalSizeLabel the caller passes in.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopAppBarContent(
    onBack: () -> Unit,
    appsLang: String,
    downloadedBooks: MutableState<List<DownloadedEntry>>,
    menuOpen: MutableState<Boolean>,
    totalSizeLabel: String,
    confirmClearAll: MutableState<Boolean>,
) {
    // statusBarsPadding moves the bar below the system status bar, and the Column stacks it at the
    // top-start.
    Column(
        modifier = Modifier.statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopAppBar(
            title = {},
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            },
            actions = {
                if (downloadedBooks.value.isNotEmpty()) {
                    IconButton(onClick = { menuOpen.value = true }) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = "Options"
                        )
                    }
                    DropdownMenu(
                        expanded = menuOpen.value,
                        onDismissRequest = { menuOpen.value = false }
                    ) {
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = totalSizeLabel,
                                    color = Color.Red
                                )
                            },
                            onClick = {
                                menuOpen.value = false
                                confirmClearAll.value = true
                            }
                        )
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            ),
        )
    }
}
