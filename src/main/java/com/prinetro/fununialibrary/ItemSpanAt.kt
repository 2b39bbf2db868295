/*
 * Adapts a per-item grid span function to the index-based form that lazy grids use.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private fun itemSpanAt(span: ((LazyGridItemSpanScope, Any?) -> GridItemSpan), items: List<Any?>): ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
                    // An index past the end of the list throws.
                    return { scope, index -> span(scope, items[index]) }
                }
