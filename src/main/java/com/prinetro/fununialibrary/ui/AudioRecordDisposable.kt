package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.prinetro.fununialibrary.PageAudio

/**
 * 화면을 떠날 때 녹음을 취소하고 음향 덱([audioDeck])을 놓는다.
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
