/*
 * Copies every category list emitted by a flow into a produceState scope unchanged, so each
 * emission replaces the previous value.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.ProduceStateScope
import com.prinetro.fununialibrary.data.Category
import kotlinx.coroutines.flow.FlowCollector

internal class CategoriesCollector(
    private val scope: ProduceStateScope<List<Category>>,
) : FlowCollector<List<Category>> {
    override suspend fun emit(value: List<Category>) {
        scope.value = value
    }
}
