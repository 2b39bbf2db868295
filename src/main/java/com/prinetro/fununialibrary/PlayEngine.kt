package com.prinetro.fununialibrary

import android.view.View
import android.webkit.WebView
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

/**
 * Media engines for [PlayCard]: ExoPlayer for a directly playable URL, or a WebView
 * driven through JavaScript calls. Commands go to whichever engine is set.
 */
class PlayEngine {
    var player: ExoPlayer? = null
    var web: WebView? = null

    fun play() {
        player?.play()
        web?.let { it.visibility = View.VISIBLE; it.evaluateJavascript("playNow()", null) }
    }

    fun pause() {
        player?.pause()
        web?.evaluateJavascript("pauseNow()", null)
    }

    fun seekBy(seconds: Int) {
        val p = player
        if (p != null) {
            // An unknown duration is not positive, so the upper bound is lifted and only 0 is
            // enforced. For example, at 5000 ms a seek by -10 lands on 0.
            val dur = if (p.duration > 0) p.duration else Long.MAX_VALUE
            p.seekTo((p.currentPosition + seconds * 1000L).coerceIn(0L, dur))
        } else {
            web?.evaluateJavascript("seekBy($seconds)", null)
        }
    }

    fun seekTo(ms: Long) {
        player?.seekTo(ms)
        // The page script takes seconds as a double, so 1500 ms becomes 1.5.
        web?.evaluateJavascript("seekAt(${ms / 1000.0})", null)
    }

    fun setRate(rate: Float) {
        player?.playbackParameters = PlaybackParameters(rate)
        web?.evaluateJavascript("setRate($rate)", null)
    }

    /** Push the player's live position/duration into the deck (mutates the flow values). */
    fun poll(deck: PlayDeck) {
        val p = player
        if (p != null) {
            // While the slider is being dragged, the position is left alone so the thumb does not
            // jump back.
            if (deck.sliding) return
            deck.positionMs = p.currentPosition.coerceAtLeast(0L)
            if (p.duration > 0) deck.durationMs = p.duration
        }
    }

    fun release() {
        // The field is cleared before destroy(), so later commands skip the destroyed WebView.
        val wv = web; web = null
        if (wv != null) {
            (wv.webChromeClient as? YtChrome)?.close()
            wv.destroy()
        }
        player?.release(); player = null
    }
}
