/*
 * Builds the body of a note dialog: a centered title, a text input whose layout direction follows
 * the note's text, a divider and a row of equal-width actions. The caller owns the text and the
 * editing flag as MutableState, so the input and the actions read and write the same state. In
 * review mode the row sets editing to true or confirms; otherwise it offers an optional delete,
 * then cancel and OK.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText

@Composable
internal fun CommentEditorDialogContent(
    value: MutableState<String>,
    focusRequester: FocusRequester,
    editing: MutableState<Boolean>,
    reviewOnly: Boolean,
    onSave: (String) -> Unit,
    canDelete: Boolean,
    onDelete: () -> Unit,
    label: Color,
    onDismiss: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = "Note",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 8.dp),
            color = Color(0XFF9E9E9E),
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        // Recomputed from the current text on each recomposition, so the input's direction can
        // switch while the user types. It is passed both as a LocalLayoutDirection and as the rtl
        // flag.
        val commentRtl = commentWritesRtl(value.value)
        CompositionLocalProvider(
            LocalLayoutDirection provides if (commentRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
        ) {
            CommentEditorDialogInput(
                focusRequester = focusRequester,
                rtl = commentRtl,
                editing = editing,
                value = value
            )
        }
        HorizontalDivider(color = Color(0xFFE0E0E0))
        // Every action has weight 1f, so the actions share the width equally: three actions get a
        // third each, and two get half.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (reviewOnly) {
                // Keyed on the editing state object, so the same lambda is reused across
                // recompositions.
                val startEdit = remember(editing) { { editing.value = true } }
                NoteDialogAction(
                    "এডিট",
                    Color(0XFF1565C0),
                    startEdit,
                    Modifier.weight(1f)
                )
                VerticalDivider(color = Color(0XFFE0E0E0))
                val saveNote = remember(value, onSave) {
                    {
                        val t = value.value.trim()
                        // Blank text is ignored and the dialog stays open. Otherwise the trimmed
                        // text is saved, so "  hi " becomes "hi".
                        if (!value.value.isBlank()) onSave(t)
                    }
                }
                NoteDialogAction(
                    "ওকে",
                    Color(0XFF2E7D32),
                    saveNote,
                    Modifier.weight(1f)
                )
            } else {
                // The delete action and its divider appear together, so no divider is left at the
                // start of the row when deletion is not allowed.
                if (canDelete) {
                    NoteDialogAction("ডিলিট", Color(0xFFC62828), onDelete, Modifier.weight(1f))
                    VerticalDivider(color = Color(0xFFE0E0E0))
                }
                NoteDialogAction("Cancel", label, onDismiss, Modifier.weight(1f))
                VerticalDivider(color = Color(0xFFE0E0E0))
                val saveNote = remember(value, onSave) {
                    {
                        // Gives the same result as the review-mode save.
                        val t = value.value.trim()
                        if (!value.value.isBlank()) onSave(t)
                    }
                }
                NoteDialogAction("OK", label, saveNote, Modifier.weight(1f))
            }
        }
    }
}
