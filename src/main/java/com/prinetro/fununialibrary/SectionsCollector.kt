/*
 * Copies each section list emitted by a flow into a produceState scope as is, replacing the
 * previous value.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.Section
import kotlinx.coroutines.flow.FlowCollector

internal class SectionsCollector(
    private val scope: ProduceStateScope<List<Section>>,
) : FlowCollector<List<Section>> {
    override suspend fun emit(value: List<Section>) {
        scope.value = value
    }
}
