/*
 * Publishes each flow emission filtered by allowedFor for the viewer, followed by the user's own
 * books matching the current search query.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.flow.FlowCollector

internal class DisplayBooksCollector(
    private val scope: ProduceStateScope<List<Book>>,
    private val context: Context,
    private val viewer: String,
    private val searchQueryState: MutableState<String>,
) : FlowCollector<List<Book>> {
    override suspend fun emit(value: List<Book>) {
        // The query is read at each emission, so changing it alone does not rebuild the list until
        // the flow emits again.
        scope.value = value.filter { it.allowedFor(viewer) } +
            UserOwnBook.matching(context, searchQueryState.value)
    }
}
