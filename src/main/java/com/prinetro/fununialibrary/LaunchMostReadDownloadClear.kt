/*
 * Launches clearMostReadDownload on Dispatchers.IO in the caller's scope, so the function returns
 * without waiting for the DAO write.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun launchMostReadDownloadClear(
    scope: CoroutineScope,
    libraryDao: LibraryDao,
    book: MostReadItem
) {
    scope.launch(Dispatchers.IO) { clearMostReadDownload(libraryDao, book) }
}
