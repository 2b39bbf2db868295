/*
 * Writes each emitted book list into a produceState scope, keeping only the books allowedFor the
 * viewer, so the filter reruns on every emission.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.flow.FlowCollector

private class VolumesCollector(
    private val scope: ProduceStateScope<List<Book>>,
    private val viewer: String,
) : FlowCollector<List<Book>> {
    override suspend fun emit(value: List<Book>) {
        scope.value = value.filter { it.allowedFor(viewer) }
    }
}
