/*
 * On disposal, stops any active recording and deletes the output file unless keep is set.
 */
package com.prinetro.fununialibrary

import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class RecordingCleanupEffect(
    private val keep: AtomicBoolean,
    private val output: AtomicReference<File>,
    private val recordingState: MutableState<Recording?>) : DisposableEffectResult {
  public override fun dispose() {
    recordingState.value?.stop()
    // keep is read only at dispose time, so setting it at any point before disposal saves the
    // file.
    if (!keep.get()) {
      output.get().delete()
    }
  }
}
