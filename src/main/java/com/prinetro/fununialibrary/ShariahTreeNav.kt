package com.prinetro.fununialibrary

import androidx.compose.runtime.mutableStateListOf

/**
 * Drill-down path of node ids inside the shariah tree.
 */
object ShariahTreeNav {
    /**
     * As snapshot state, any composable that reads this path recomposes when it changes.
     */
    val path = mutableStateListOf<Int>()
}
