package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable

/** Composable slot the host app can set for the library home screen. */
object LibraryHomeSlot {
    /**
     * Null means the host app has set no home screen.
     */
    var show: (@Composable () -> Unit)? = null
}
