package com.prinetro.fununialibrary

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Process-memory only: the drilled-down navigation path, kept outside any
 * screen so it outlives the composables that show it.
 */
object FiraqTreeNav {
    /**
     * This is a snapshot list, so composables that read it recompose when entries change.
     */
    val path: SnapshotStateList<Int> = mutableStateListOf<Int>()
}
