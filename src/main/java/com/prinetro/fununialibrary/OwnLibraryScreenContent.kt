/*
 * Wraps the own-library top bar in a Material surface filled with LibraryTeal. The constructor
 * mirrors OwnLibraryScreenBody's parameters one for one and forwards them in the same order.
 * Adding, removing or reordering a field therefore means changing this class, the body and the
 * actions class together.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Teal surface holding the top app bar of [OwnLibraryScreen]. */
class OwnLibraryScreenContent(
    private val pageTitle: String,
    private val onBack: () -> Unit,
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
) : @Composable () -> Unit {
    /**
     * All arguments below are positional, so swapping two neighbouring MutableState<String>
     * parameters would still compile and silently bind the wrong field.
     */
    @Composable
    override fun invoke() {
        // The teal shows behind the app bar only because OwnLibraryScreenBody makes the bar's
        // container transparent; giving the bar its own colour would hide it.
        androidx.compose.material3.Surface(
            color = LibraryTeal, content = { OwnLibraryScreenBody(
                pageTitle,
                onBack,
                previewListEnabled,
                scope,
                context,
                source,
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
                alreadyHad,
                showForm,
                rows
            )() }
        )
    }
}
