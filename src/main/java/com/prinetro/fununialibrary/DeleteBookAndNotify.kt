/*
 * Deletes a book entry on the IO dispatcher, then bumps a shared tick only on success and shows a
 * Toast for either outcome.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes the book in the background and shows a Toast. */
suspend fun deleteBookAndNotify(
    context: Context,
    entry: UserOwnBook.Entry,
    listTick: MutableIntState,
) {
    val ok = withContext(Dispatchers.IO) { UserOwnBook.delete(context, entry) }
    if (ok) listTick.intValue = listTick.intValue + 1
    val msg = if (ok) R.string.ownlib_deleted else R.string.ownlib_delete_failed
    // The Toast is shown after withContext returns, so it runs on the caller's dispatcher rather
    // than on the IO thread.
    Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT).show()
}
