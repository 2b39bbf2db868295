/*
 * Turns opening an already saved PDF for one book into a no-argument callback built from captured
 * values.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.Book
import java.io.File

internal class OpenSavedPdfAction(
    private val book: Book,
    private val title: String,
    private val viewer: String,
    private val context: Context,
    private val onOpenPdf: (File, String, Int) -> Unit,
    private val booksById: MutableState<Map<Int, Book>>,
) : () -> Unit {
    override fun invoke() {
        // Passes only the book's id, not the whole Book, together with the given title, the viewer
        // choice, the context, the PDF callback and the book map holder.
        openSavedPdf(
            viewer,
            context,
            onOpenPdf,
            booksById,
            book.bookId,
            title,
        )
    }
}
