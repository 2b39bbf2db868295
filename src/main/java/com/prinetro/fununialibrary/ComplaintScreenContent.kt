/*
 * Renders a read-only preview card of a complaint draft whose values live in MutableState objects
 * owned by the caller, and lets the user go back to editing or submit. The card only reads the
 * kind, book name and detail states. The edit button sets previewState to false. The submit button
 * sets sendingState to true and then launches sendComplaint in the given scope, passing every
 * shared state so the send can update the screen. While sendingState is true, both buttons are
 * disabled and the submit button shows a spinner instead of its label.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Preview card of a complaint: shows the entered values and lets the user edit again or submit.
@Composable
internal fun ComplaintScreenContent(
    context: Context,
    kindState: MutableState<String>,
    bookNameState: MutableState<String>,
    detailState: MutableState<String>,
    scope: CoroutineScope,
    email: String,
    previewState: MutableState<Boolean>,
    sendingState: MutableState<Boolean>,
    editingIdState: MutableState<Int>,
    showFormState: MutableState<Boolean>,
    rowsState: MutableState<List<ComplaintRow>>,
) {
    // A white card with rounded corners, inset 18dp from each side so it does not touch the screen
    // edges.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
    ) {
        // The column scrolls so that a long detail text stays reachable. The scroll state is
        // remembered, so the scroll position survives recomposition.
        Column(
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppText(
                stringResource(R.string.complain_preview),
                color = ComplaintTeal,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            AppText(
                stringResource(R.string.profile_preview_hint),
                color = Color(0xFF5D6B63),
                fontSize = 13.sp,
            )
            // The rows are numbered 1 to 3 in display order. The subject row passes the stored
            // kind value through complaintKindLabel with the context instead of showing the raw
            // string.
            ComplaintValue(
                1,
                Icons.Default.Report,
                stringResource(R.string.complain_subject),
                complaintKindLabel(context, kindState.value),
            )
            ComplaintValue(
                2,
                Icons.Default.MenuBook,
                stringResource(R.string.complain_book),
                bookNameState.value,
            )
            ComplaintValue(
                3,
                Icons.Default.Notes,
                stringResource(R.string.complain_detail),
                detailState.value,
            )
            // Aligning to the end puts both actions on the right, with the submit button last.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This button is disabled while sending, so the preview cannot be left
                // mid-submission. Clicking it only changes previewState, so the entered values
                // stay in their states.
                TextButton(
                    enabled = !sendingState.value,
                    onClick = { previewState.value = false },
                ) { Text(stringResource(R.string.profile_edit_again), color = ComplaintTeal) }
                Spacer(Modifier.width(8.dp))
                // sendingState is set to true synchronously in the click handler, before the
                // coroutine starts. The next recomposition therefore disables both buttons, and a
                // second tap cannot launch a second send. Nothing in this card sets sendingState
                // back to false.
                Button(
                    enabled = !sendingState.value,
                    onClick = {
                        sendingState.value = true
                        scope.launch {
                            // sendComplaint receives the same state objects and the scope, so any
                            // changes it makes to them show up in this card and in the caller's
                            // UI.
                            sendComplaint(
                                context,
                                email,
                                editingIdState,
                                kindState,
                                bookNameState,
                                detailState,
                                sendingState,
                                previewState,
                                showFormState,
                                scope,
                                rowsState,
                            )
                        }
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ComplaintTeal),
                ) {
                    // The spinner is sized 18dp so that it fits in place of the label.
                    if (sendingState.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    } else {
                        Text(stringResource(R.string.profile_submit))
                    }
                }
            }
        }
    }
}
