/*
 * Stores every emitted Int in the shared memory map under key, overwriting earlier values.
 */
package com.prinetro.fununialibrary

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollMemoryCollector<T>(
    private val memory: MutableMap<String, Int>,
    private val key: String,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        memory[key] = value
    }
}
