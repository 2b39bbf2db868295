/*
 * Holds a settable composable drawer entry point, which stays null until assigned.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable

object LibraryDrawerSlot {
    var show: (@Composable ((String) -> Unit, () -> Unit, Boolean) -> Unit)? = null
}
