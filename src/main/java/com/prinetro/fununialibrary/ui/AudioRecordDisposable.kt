package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.prinetro.fununialibrary.PageAudio

/**
 * When leaving the screen, cancels the recording and releases the audio deck ([audioDeck]).
 */
internal class AudioRecordDisposable(
    private val context: Context,
    private val audioDeck: PageAudio.Deck,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancel runs first, then release; both run on every dispose, whether recording or not.
        PageAudio.cancelRecord(context)
        audioDeck.release()
    }
}
