/*
 * Holds process-wide role, label and tag data plus cached book and download counts, starting at
 * -1, in volatile fields. bump increments the generation StateFlow so collectors see a new value
 * after those fields change.
 */
package com.prinetro.fununialibrary

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LibraryAccess {
    @Volatile
    var roles: Set<String> = emptySet()
    @Volatile
    var roleLabels: Map<String, String> = emptyMap()
    @Volatile
    var tags: Map<Int, Set<String>> = emptyMap()

    @Volatile
    var cachedBookCount: Int = -1
    @Volatile
    var cachedDownloadCount: Int = -1

    private val _generation = MutableStateFlow(0)
    val generation: StateFlow<Int> = _generation.asStateFlow()

    /**
     * The read and write are separate steps, not one atomic increment.
     */
    fun bump() {
        _generation.value = _generation.value + 1
    }
}
