/*
 * On disposal, unbinds all camera use cases from the referenced provider, skipping a null one and
 * swallowing any exception.
 */
package com.prinetro.fununialibrary

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

class ProviderUnbindEffect(
    private val provider: Ref.ObjectRef<ProcessCameraProvider?>) : DisposableEffectResult {
  public override fun dispose() {
    try {
      provider.element?.unbindAll()
    } catch (e: Exception) {
    }
  }
}
