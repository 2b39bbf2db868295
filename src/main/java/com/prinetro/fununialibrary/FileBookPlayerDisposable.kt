/*
 * Releases the held PlayEngine when Compose disposes the effect returning this result, such as on
 * leaving composition.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult

private class FileBookPlayerDisposable(
    private val engine: PlayEngine,
) : DisposableEffectResult {

    override fun dispose() {
        engine.release()
    }

}
