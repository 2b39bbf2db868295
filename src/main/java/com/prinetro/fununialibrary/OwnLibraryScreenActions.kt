/*
 * Supplies the two action buttons of the own-library top bar, as a function object invoked with
 * the RowScope of the bar's actions slot. It receives the caller's state holders by reference, so
 * whatever it writes reaches every other reader of those states. One button passes all form fields
 * to clearForm and then sets showForm to true. The other sets showForm to false and calls reload
 * with the scope, context, source and rows. Both icons read showForm.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/** Actions slot extracted from [OwnLibraryScreenBody]. */
class OwnLibraryScreenActions(
    private val previewListEnabled: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val source: OwnLibrarySource,
    private val editingId: MutableIntState,
    private val storedUrl: MutableState<String>,
    private val title: MutableState<String>,
    private val writer: MutableState<String>,
    private val publisher: MutableState<String>,
    private val categoryName: MutableState<String>,
    private val language: MutableState<String>,
    private val bookType: MutableState<String>,
    private val pdfText: MutableState<String>,
    private val phoneName: MutableState<String>,
    private val coverText: MutableState<String>,
    private val coverName: MutableState<String>,
    private val volume: MutableIntState,
    private val groupKey: MutableState<String>,
    private val note: MutableIntState,
    private val noteKey: MutableState<String>,
    private val justAdded: MutableState<Boolean>,
    private val alreadyHad: MutableState<Boolean>,
    private val showForm: MutableState<Boolean>,
    private val rows: MutableState<List<UserOwnBook.Entry>>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Applying the received RowScope places both IconButtons inside the bar's actions row, as
        // if they were written directly in that slot's lambda.
        rowScope.apply {
            // The form/list toggle is only offered when the preview list is enabled
            if (previewListEnabled) {
                // The click lambda is remembered without keys, so it is built once and keeps the
                // state holders captured on first composition; that works only while the caller
                // passes the same holder objects each time.
                IconButton(
                    onClick = remember {
                        {
                            // Every field holder, including the justAdded and alreadyHad flags, is
                            // handed over before the form is shown.
                            clearForm(
                                editingId,
                                storedUrl,
                                title,
                                writer,
                                publisher,
                                categoryName,
                                language,
                                bookType,
                                pdfText,
                                phoneName,
                                coverText,
                                coverName,
                                volume,
                                groupKey,
                                note,
                                noteKey,
                                justAdded,
                                alreadyHad
                            )
                            showForm.value = true
                        }
                    },
                    content = { OwnLibraryScreenFormIcon(showForm)() }
                )
                // Keying on scope, context and source rebuilds this lambda when any of them
                // changes, so reload never gets a stale one.
                IconButton(
                    onClick = remember(scope, context, source) {
                        {
                            showForm.value = false
                            reload(scope, context, source, rows)
                        }
                    },
                    content = { OwnLibraryScreenListIcon(showForm)() }
                )
            }
        }
    }
}
