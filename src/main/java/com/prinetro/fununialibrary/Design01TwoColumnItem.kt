/*
 * Shows one book tile for a two-column layout. It passes every argument unchanged to
 * Design01BookTile and adds a full-width modifier with 8 dp of padding.
 */
package com.prinetro.fununialibrary

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun Design01TwoColumnItem(
    bookLike: PhoneCategoryBook,
    dbLang: String,
    viewer: String,
    dao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshKey: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onQuickAddToMyDocs: (Book, String) -> Unit,
) {
    // The arguments are passed by position, so their order must match Design01BookTile's parameter
    // list. The trailing Modifier makes the tile fill its column width, with 8 dp of padding on
    // every side.
    Design01BookTile(
        bookLike,
        dbLang,
        viewer,
        dao,
        context,
        scope,
        refreshKey,
        onDownload,
        onOpenPdf,
        onOpenVolumes,
        onOpenNotes,
        onOpenPrintEditions,
        onQuickAddToMyDocs,
        Modifier
            .fillMaxWidth()
            .padding(8.dp),
    )
}
