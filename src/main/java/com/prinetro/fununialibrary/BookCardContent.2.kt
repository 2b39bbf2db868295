package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Four action rows for one book: download, print editions, notes and detail.
 */
private class BookCardContent(
    private val downloadLabel: String,
    private val openDownload: () -> Unit,
    private val printLabel: String,
    private val canPrint: Boolean,
    private val onOpenPrintEditions: ((Int, String) -> Unit)?,
    private val printKey: Int?,
    private val bookNameToShow: String,
    private val context: Context,
    private val noteLabel: String,
    private val canNote: Boolean,
    private val onOpenNotes: (Int, String) -> Unit,
    private val noteKey: Int?,
    private val detailLabel: String,
    private val openDetail: () -> Unit,
    private val showActions: MutableState<Boolean>,
    private val hasVolumes: Boolean,
    private val ownUrl: String,
    private val primaryGreen: Color,
    private val isFilePresent: MutableState<Boolean>,
    private val absentTint: Color,
    private val canDetail: Boolean,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val downloadAction = remember(openDownload) {
                {
                    // Each action hides the action list before it runs. The list closes even when
                    // the action only shows a toast or opens another screen.
                    showActions.value = false
                    openDownload()
                }
            }
            SearchActionRow(
                label = downloadLabel,
                onClick = downloadAction,
            ) {
                BookListActionIcon(
                    hasVolumes = hasVolumes,
                    ownUrl = ownUrl,
                    isFilePresent = isFilePresent.value,
                    primaryGreen = primaryGreen,
                    iconSize = 22.dp,
                )
            }

            // The keys list every captured value that can change, apart from showActions, so the
            // lambda is rebuilt when print availability, key, name or context changes.
            val printAction = remember(canPrint, onOpenPrintEditions, printKey, bookNameToShow, context) {
                {
                    showActions.value = false
                    // canPrint must only be true when onOpenPrintEditions and printKey are both
                    // non-null. Otherwise the !! throws a NullPointerException on tap instead of
                    // falling back to the toast.
                    if (canPrint) onOpenPrintEditions!!(printKey!!, bookNameToShow)
                    else Toast.makeText(context, "অন্য পাবলিশার নেই", Toast.LENGTH_SHORT).show()
                }
            }
            SearchActionRow(
                label = printLabel,
                onClick = printAction,
            ) {
                // A disabled row stays clickable; absentTint is its only visual cue.
                Icon(
                    imageVector = Icons.Default.Store,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canPrint) primaryGreen else absentTint,
                )
            }

            val noteAction = remember(canNote, onOpenNotes, noteKey, bookNameToShow, context) {
                {
                    showActions.value = false
                    // canNote implies a non-null noteKey. The !! fails at tap time if that pairing
                    // is broken.
                    if (canNote) onOpenNotes(noteKey!!, bookNameToShow)
                    else Toast.makeText(context, "নোট নেই", Toast.LENGTH_SHORT).show()
                }
            }
            SearchActionRow(
                label = noteLabel,
                onClick = noteAction,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_note),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canNote) primaryGreen else absentTint,
                )
            }

            // Unlike print and note, this always calls openDetail. canDetail only changes the icon
            // tint.
            val detailAction = remember(openDetail) {
                {
                    showActions.value = false
                    openDetail()
                }
            }
            SearchActionRow(
                label = detailLabel,
                onClick = detailAction,
            ) {
                Icon(
                    imageVector = Icons.Default.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canDetail) primaryGreen else absentTint,
                )
            }
        }
    }
}
