/*
 * Collects history lists and publishes the book to continue reading into a Compose state, loading
 * its details on the IO dispatcher.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.HistoryEntity
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps the most recently read book in [readingState], or null if there is no history.
 */
internal class ContinueReadingCollector(
    private val context: Context,
    private val libraryDao: LibraryDao,
    private val readingState: MutableState<ContinueReading?>,
) : FlowCollector<List<HistoryEntity>> {
    override suspend fun emit(value: List<HistoryEntity>) {
        // maxByOrNull keeps the first entry on a tie and returns null for an empty list, which
        // skips the load and clears the state.
        val cr: ContinueReading? = value
            .maxByOrNull { it.lastReadTime }
            ?.let { latest -> withContext(Dispatchers.IO) { loadContinueReading(context, latest, libraryDao) } }
        readingState.value = cr
    }
}
