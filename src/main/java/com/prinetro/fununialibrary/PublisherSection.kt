/*
 * Binds the caller's publisher text state to a RequestField, replacing its value on each edit.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.PublisherSection(
    publisher: MutableState<String>
) {
    RequestField(publisher.value) { publisher.value = it }
}
