package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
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

    /** Placeholder of the top bar's search field. */
    var searchHint by mutableStateOf("বই, লেখক বা বিষয় খুঁজুন")

    /** The title the home screen publishes; null while it has none, so the app name shows. */
    val topBarTitle: String? get() = title.takeIf { it.isNotBlank() }
    val isInsideSection: Boolean get() = inside
    /** The home screen shows a page of its own stack (not its top level). */
    val isInsideBook: Boolean get() = bound && !showTopBar
    val allbookCount: Int get() = totalCount

    @JvmName("mirrorDrawerOpen")
    fun setDrawerOpen(open: Boolean) {
        // Skips equal writes, so calling this on every composition invalidates nothing.
        if (drawerOpen != open) drawerOpen = open
    }

    /** The top bar's back button: one step back inside the home screen. */
    fun requestPop() = onBack()

    /** The shell's body: the home screen of [LibraryHomeSlot], when the host set one. */
    @Composable
    fun Content() {
        if (!StartupFlags.enableHomeScreen) return
        LibraryHomeSlot.show?.invoke()
    }
}
