/*
 * Loads the roots of every registered library tree concurrently and publishes them into shared
 * Compose state. Each registry entry gets its own child coroutine, which loads on the IO
 * dispatcher and then adds its roots to the keyed map. The function returns only after every child
 * has finished.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun loadAllRoots(
    registry: List<LibraryTreeInfo>,
    context: Context,
    navRootsByKey: MutableState<Map<String, List<ShariahNode>>>,
    shariahRoots: MutableState<List<ShariahNode>>,
    shariahReady: MutableState<Boolean>,
    madaniRoots: MutableState<List<ShariahNode>>,
    madaniReady: MutableState<Boolean>,
    darseRoots: MutableState<List<ShariahNode>>,
    darseReady: MutableState<Boolean>,
    firaqRoots: MutableState<List<ShariahNode>>,
    firaqReady: MutableState<Boolean>
) {
    coroutineScope {
        registry.forEach { info ->
            launch {
                val roots = withContext(Dispatchers.IO) { loadRoots(context, info) }
                // A new map replaces the old one, so a later load under a duplicate key overwrites
                // the earlier one.
                navRootsByKey.value = navRootsByKey.value + (info.key to roots)
                // Four known keys also fill their own roots state and set their ready flag; other
                // keys only go into the map.
                when (info.key) {
                    "madani" -> { madaniRoots.value = roots; madaniReady.value = true }
                    "darse" -> { darseRoots.value = roots; darseReady.value = true }
                    "firaq" -> { firaqRoots.value = roots; firaqReady.value = true }
                    "shariah" -> { shariahRoots.value = roots; shariahReady.value = true }
                }
            }
        }
    }
}
