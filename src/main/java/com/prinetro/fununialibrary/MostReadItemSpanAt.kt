/*
 * Adapts a per-item grid span function into an index-based one, passing the span scope through
 * unchanged and reading the item from items by index.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class MostReadItemSpanAt(
    private val span: (LazyGridItemSpanScope, MostReadItem) -> GridItemSpan,
    private val items: List<MostReadItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
