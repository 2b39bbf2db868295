/*
 * Binds a caller-owned text state to a RequestField, writing each edit back into that state.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.ExtraSection(
    extra: MutableState<String>
) {
    RequestField(extra.value, false) { extra.value = it }
}
