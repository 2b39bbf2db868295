/*
 * Builds the own-library top app bar as a composable function object: a title from pageTitle, a
 * navigation icon that calls onBack, and a transparent container. The form-field state holders,
 * showForm and rows are not read here; they are only passed through to OwnLibraryScreenActions.
 * The actions slot builds a new OwnLibraryScreenActions object on each composition and invokes it
 * with the slot's RowScope.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/** Top app bar of [OwnLibraryScreen]: title, back navigation and the form/list actions. */
class OwnLibraryScreenBody(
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
     * Each helper object is created and called in the same expression, so no instance outlives the
     * composition that made it.
     */
    @Composable
    override fun invoke() {
        // The transparent container colour set below lets the teal surface from
        // OwnLibraryScreenContent show through behind the bar.
        TopAppBar(
            title = { OwnLibraryScreenTitle(pageTitle)() },
            navigationIcon = { OwnLibraryScreenNavigationIcon(onBack)() },
            actions = { OwnLibraryScreenActions(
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
            )(this) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
    }
}
