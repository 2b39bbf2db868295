package com.prinetro.fununialibrary

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the catalog's paused state and an epoch counter that is bumped on each resume.
 */
object CatalogLifecycle {
    private val _paused = MutableStateFlow(false)
    private val _epoch = MutableStateFlow(0)
    val paused: StateFlow<Boolean> = _paused.asStateFlow()
    /** Increments on every resume. */
    val epoch: StateFlow<Int> = _epoch.asStateFlow()

    fun pause() {
        _paused.value = true
    }

    fun resume() {
        _paused.value = false
        // The bump always gives a new value, so every resume call emits to epoch collectors, even
        // when the paused value does not change.
        _epoch.value += 1
    }
}
