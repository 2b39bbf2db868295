/*
 * Collects book lists from a flow and publishes into a produceState scope only those that
 * allowedFor permits for the viewer, adding no user-owned books.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.flow.FlowCollector

internal class DisplayBooksFilterCollector(
    private val scope: ProduceStateScope<List<Book>>,
    private val viewer: String,
) : FlowCollector<List<Book>> {
    override suspend fun emit(value: List<Book>) {
        scope.value = value.filter { it.allowedFor(viewer) }
    }
}
