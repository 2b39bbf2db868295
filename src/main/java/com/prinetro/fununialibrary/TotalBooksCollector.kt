package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class TotalBooksCollector(
    private val context: Context,
    private val scope: ProduceStateScope<Int?>,
    private val dao: LibraryDao,
    private val viewer: String?,
) : FlowCollector<Int> {
    /**
     * The emitted value is ignored and serves only as a trigger. Each emission recounts the
     * listBookIdAccess entries that bookAllowed accepts for viewer.
     */
    override suspend fun emit(value: Int) {
        ensureLibraryAccessLoaded(context)
        val count = withContext(Dispatchers.IO) {
            dao.listBookIdAccess().count { access -> bookAllowed(access.bookId, access.pdfAccess, viewer) }
        }
        scope.value = count
    }
}
