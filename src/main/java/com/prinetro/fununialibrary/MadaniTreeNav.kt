/*
 * Holds Int entries in a Compose snapshot list, so composables that read it recompose when it
 * changes.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Global node navigation stack. */
object MadaniTreeNav {
    val path: SnapshotStateList<Int> = mutableStateListOf<Int>()
}
