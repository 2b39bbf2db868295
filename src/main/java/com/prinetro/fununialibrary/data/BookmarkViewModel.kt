package com.prinetro.fununialibrary.data

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel

class BookmarkViewModel : ViewModel() {
    // This map tracks which folders are currently expanded
    val expandedIds = mutableStateMapOf<Long, Boolean>()

    fun toggleExpansion(id: Long) {
        // An id that is not in the map counts as collapsed, so the first toggle expands it.
        expandedIds[id] = !(expandedIds[id] ?: false)
    }
}
