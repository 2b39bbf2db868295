package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * 화면 사라짐 — 읽기 시계를 멈춘다.
 */
internal class ReadingClockDisposable(
    private val readingClock: ReadingClock,
) : DisposableEffectResult {
    override fun dispose() {
        // Stops counting reading time while this screen is gone.
        readingClock.pause()
    }
}
