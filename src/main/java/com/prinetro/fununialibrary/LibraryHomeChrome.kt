package com.prinetro.fununialibrary

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** হোম স্ক্রিনের টপ বার, সার্চ ও ড্রয়ারের শেয়ার করা অবস্থা। */
object LibraryHomeChrome {
    /**
     * Compose state, so composables reading these recompose on change.
     */
    var bound by mutableStateOf(false)
    var showTopBar by mutableStateOf(true)
    var searchQuery by mutableStateOf("")
    var title by mutableStateOf("")
    var bookCount by mutableIntStateOf(0)
    var totalCount by mutableIntStateOf(0)
    var inside by mutableStateOf(false)
    var drawerOpen by mutableStateOf(false)
    /**
     * Plain fields, not state; swapping a callback triggers no recomposition.
     */
    var onBack: () -> Unit = {}
    var onSearchChange: (String) -> Unit = {}
}
