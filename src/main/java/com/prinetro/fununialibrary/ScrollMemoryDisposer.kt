/*
 * When the effect is disposed, copies state.value into the shared memory map under key, gated by
 * the shown flag as read at that moment.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ScrollMemoryDisposer constructor(
    private val memory: MutableMap<String, Int>,
    private val key: String,
    private val state: ScrollState,
    private val shown: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Save the scroll position only if the content has been shown.
        val isShown: Boolean = shown.value
        // When not shown, any entry already stored under key stays unchanged.
        if (isShown) memory.set(key, state.value)
    }
}
