/*
 * On disposal, marks the home chrome as unbound and makes its top bar visible again.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult

internal class LibraryHomeChromeReset : DisposableEffectResult {
    override fun dispose() {
        LibraryHomeChrome.bound = false
        LibraryHomeChrome.showTopBar = true
    }
}
