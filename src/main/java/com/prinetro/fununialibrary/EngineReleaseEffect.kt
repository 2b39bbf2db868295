/*
 * Releases the play engine when the owning composable effect is disposed.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult

class EngineReleaseEffect(
    private val engine: PlayEngine) : DisposableEffectResult {
  public override fun dispose() {
    engine.release()
  }
}
