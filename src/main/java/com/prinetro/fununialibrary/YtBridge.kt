/*
 * Receives player callbacks from the page's JavaScript and mirrors them into a PlayDeck.
 * JavascriptInterface methods are called on a WebView background thread, so every deck write is
 * posted to the main looper. state and fail set the playing, poster, chrome and failure flags,
 * tick moves the position and duration, and clip marks the deck stray when another video id is
 * reported.
 */
package com.prinetro.fununialibrary

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import kotlin.ranges.coerceAtLeast

internal class YtBridge(
    private val deck: PlayDeck,
    private val videoId: String
) {
    // Player state codes: 1 playing, 2 paused, 0 ended
    @JavascriptInterface
    fun state(code: Int) {
        Handler(Looper.getMainLooper()).post {
            when (code) {
                1 -> {
                    deck.playing = true
                    // The poster stays only if it is already up and the position is at most 150
                    // ms; for example, resuming at 4000 ms hides it.
                    deck.poster = deck.poster && deck.positionMs <= 150L
                    deck.failed = false
                    deck.chrome = false
                }

                // Pause and end are handled the same way, and any other code is ignored.
                2, 0 -> {
                    deck.playing = false
                    deck.chrome = true
                }
            }
        }
    }

    @JavascriptInterface
    fun fail(code: Int) {
        Handler(Looper.getMainLooper()).post {
            // A failure stores the code, stops playback, brings back the poster and chrome, and
            // clears reveal.
            deck.errorCode = code
            deck.failed = true
            deck.playing = false
            deck.poster = true
            deck.reveal = false
            deck.chrome = true
        }
    }

    // Flags the deck when the player switched to a different 11-character video id
    @JavascriptInterface
    fun clip(id: String?) {
        val watch = id.orEmpty().trim()
        // A null id becomes empty and fails the length check, and the deck's own id is not
        // flagged. stray is never cleared here.
        if (watch.length == 11 && watch != videoId) {
            Handler(Looper.getMainLooper()).post {
                deck.stray = true
            }
        }
    }

    @JavascriptInterface
    fun tick(current: Double, duration: Double) {
        Handler(Looper.getMainLooper()).post {
            // While the user is sliding, the reported position is dropped. For example, 12.345 s
            // becomes 12345 ms, and a negative value clamps to 0.
            if (!deck.sliding) {
                deck.positionMs = (current * 1000.0).toLong().coerceAtLeast(0L)
            }
            // A duration of zero or less keeps the previous durationMs.
            if (duration > 0.0) {
                deck.durationMs = (duration * 1000.0).toLong()
            }
            // Past 0.15 s while playing, the poster hides, which matches the 150 ms limit used in
            // state.
            if (current > 0.15 && deck.playing) {
                deck.poster = false
            }
        }
    }
}
