/*
 * Shows the shared text state in a ComplaintField, whose callback writes new text back into that
 * caller-owned state.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ComplaintDetailContent(
    private val detail: MutableState<String>,
) {
    @Composable
    fun ColumnScope.ComplaintPoint() {
        ComplaintField(
            detail.value,
            false,
            remember { { v: String -> detail.value = v } },
        )
    }
}
