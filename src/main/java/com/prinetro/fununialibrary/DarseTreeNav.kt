package com.prinetro.fununialibrary

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * One list shared by the whole process; Compose readers recompose whenever it changes.
 */
object DarseTreeNav {

    /** Current path in the tree */
    val path: SnapshotStateList<Int> = mutableStateListOf()
}
