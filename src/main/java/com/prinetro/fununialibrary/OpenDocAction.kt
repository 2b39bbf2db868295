/*
 * Binds everything openDoc needs into a no-argument callback, so a caller can open one student
 * document without handling the DAO, language, viewer, context or PDF handler itself.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class OpenDocAction(
    private val doc: StudentDocEntity,
    private val scope: CoroutineScope,
    private val booksById: MutableState<Map<Int, Book>>,
    private val libraryDao: LibraryDao,
    private val dbLang: String,
    private val openGroupTitle: MutableState<String?>,
    private val openGroupKey: MutableState<String?>,
    private val viewer: String,
    private val context: Context,
    private val onOpenPdf: (File, String, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Forwards the captured values in openDoc's parameter order with the document last; the
        // MutableState holders themselves are passed, so openDoc works with their current values
        // rather than a snapshot.
        openDoc(
            scope,
            booksById,
            libraryDao,
            dbLang,
            openGroupTitle,
            openGroupKey,
            viewer,
            context,
            onOpenPdf,
            doc,
        )
    }
}
