/*
 * Recycles and clears the bitmap in slot 0 of the shared array when the effect is disposed.
 */
package com.prinetro.fununialibrary

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult

class LinkPageSpotDisposable(private val held: Array<Bitmap?>) :
    DisposableEffectResult {
    override fun dispose() {
        held[0]?.recycle()
        held[0] = null
    }
}
