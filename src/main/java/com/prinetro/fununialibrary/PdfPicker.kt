/*
 * Copies a picked PDF off the main thread, passes the copy to UserOwnBook.addBook for book id,
 * then deletes it and reports the result by toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun copyAndAddPdf(context: Context, uri: Uri, id: Int, listTick: MutableIntState) {
    // A null copy means the picked PDF could not be taken over (too big)
    val copied: File? = withContext(Dispatchers.IO) { copyPdf(context, uri) }
    if (copied == null) {
        Toast.makeText(context, context.getString(R.string.sub_pdf_too_big), Toast.LENGTH_LONG).show(); return
    }
    val ok = withContext(Dispatchers.IO) { UserOwnBook.addBook(context, id, copied) }
    // The temporary copy is deleted whether or not addBook succeeded.
    copied.delete()
    if (ok) {
        Toast.makeText(context, context.getString(R.string.sub_book_added), Toast.LENGTH_SHORT).show()
        // Only a successful add changes listTick, so its observers see one new value per added
        // book.
        listTick.value++
    } else {
        Toast.makeText(context, context.getString(R.string.sub_pdf_mismatch), Toast.LENGTH_LONG).show()
    }
}
