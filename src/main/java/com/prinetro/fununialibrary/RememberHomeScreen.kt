package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

/** Stores the home screen as the last app screen when disposed. */
class RememberHomeScreen(
    private val context: Context,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        LastPagePrefs.rememberAppScreen(context, "home")
    }
}
