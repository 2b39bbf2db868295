package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult

internal class OverlayReleaseEffect(
    private val anchor: YtAnchor,
    private val layer: YtOverlay?,
    private val engine: PlayEngine) : DisposableEffectResult {
  public override fun dispose() {
    // Detach from the anchor before closing, so the anchor never holds a closed overlay.
    anchor.setOverlay(null)
    layer?.close()
    engine.release()
  }
}

/** Holds the overlay window the YouTube card is shown in while it is open. */
internal class YtAnchor {
    private var overlay: YtOverlay? = null

    fun setOverlay(layer: YtOverlay?) {
        overlay = layer
    }
}
