/*
 * Draws the video controls overlay: PlayerChrome only forwards its arguments to PlayerLook, which
 * reads PlayDeck fields to decide what to show and calls PlayEngine to play, pause and seek. The
 * whole area listens for taps through PlayerLookTapHandler, and the controls are drawn only while
 * deck.chrome is true. The top row carries its own pointer handler built from spot and host. The
 * seek bar changes only deck.positionMs while dragged and seeks the engine once on release.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Player controls drawn above the video; passes everything through to PlayerLook. */
@Composable
fun PlayerChrome(
    deck: PlayDeck, engine: PlayEngine, host: PlayHost, spot: PlaySpot,
    showDelete: Boolean, onDelete: () -> Unit,
    onClose: () -> Unit, onLocate: () -> Unit,
    onBrowser: () -> Unit, watchBrowser: Boolean,
) {
    PlayerLook(deck, engine, host, spot, showDelete, onDelete, onClose, onLocate, onBrowser, watchBrowser)
}


/**
 * The look of the video player: a tap on the playing video shows or hides the controls; the
 * controls are the top row (drag handle, locate, browser, delete, close), play/pause in the middle
 * and the seek bar with the time below.
 */
@Composable
private fun PlayerLook(
    deck: PlayDeck, engine: PlayEngine, host: PlayHost, spot: PlaySpot,
    showDelete: Boolean, onDelete: () -> Unit,
    onClose: () -> Unit, onLocate: () -> Unit,
    onBrowser: () -> Unit, watchBrowser: Boolean,
) {
    // The lambda chooses pause or play from the old value of deck.playing, then flips it, so the
    // icon switches on the next recomposition.
    val toggle = playerLookToggleAction(deck, engine) { d, e ->
        if (d.playing) e.pause() else e.play()
        d.playing = !d.playing
    }
    // Keyed on deck, so the tap handler restarts only when a different deck is passed in.
    Box(Modifier.fillMaxSize().pointerInput(deck, PlayerLookTapHandler(deck))) {
        // With chrome off, the early return leaves an empty Box that still receives taps.
        if (!deck.chrome) return@Box
        // This row has its own pointerInput keyed on spot and host, so its handler is rebuilt when
        // either changes.
        Row(
            Modifier.fillMaxWidth().align(Alignment.TopStart).background(Color.Black.copy(alpha = 0.45f))
                .pointerInput(spot, host, playerLookPointerHandler(spot, host)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes the row's leftover width and is cut to one line.
            AppText(deck.title, Modifier.weight(1f).padding(start = 8.dp), color = Color.White, fontSize = 12.sp, maxLines = 1)
            IconButton(onClick = onLocate, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.MyLocation, contentDescription = "পাতায় যান", tint = Color.White)
            }
            // The browser and delete buttons appear only when their flags are set.
            if (watchBrowser) {
                IconButton(onClick = onBrowser, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.OpenInBrowser, contentDescription = "ব্রাউজারে দেখুন", tint = Color.White)
                }
            }
            if (showDelete) {
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Delete, contentDescription = "মুছুন", tint = Color.White)
                }
            }
            IconButton(onClick = onClose, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "বন্ধ করুন", tint = Color.White)
            }
        }
        IconButton(onClick = toggle, modifier = Modifier.align(Alignment.Center).size(56.dp)) {
            Icon(
                if (deck.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (deck.playing) "থামান" else "চালান",
                tint = Color.White,
                modifier = Modifier.size(40.dp),
            )
        }
        Column(Modifier.fillMaxWidth().align(Alignment.BottomStart).background(Color.Black.copy(alpha = 0.45f))) {
            // Flooring at 1 avoids dividing by zero before the duration is known; the fraction is
            // then clamped to 0..1.
            val duration = deck.durationMs.coerceAtLeast(1L)
            // While dragging, only deck.positionMs changes and sliding stays true; engine.seekTo
            // runs once on release, then sliding clears. With v 0.5 and 120000 ms the position
            // becomes 60000.
            Slider(
                value = (deck.positionMs.toFloat() / duration).coerceIn(0f, 1f),
                onValueChange = { v ->
                    deck.sliding = true
                    deck.positionMs = (v * duration).toLong()
                },
                onValueChangeFinished = {
                    engine.seekTo(deck.positionMs)
                    deck.sliding = false
                },
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            AppText(
                "${playTime(deck.positionMs)} / ${playTime(deck.durationMs)}",
                Modifier.padding(start = 10.dp, bottom = 4.dp),
                color = Color.White,
                fontSize = 11.sp,
            )
        }
    }
}

/** 75_000 ms → "1:15". */
private fun playTime(ms: Long): String {
    // A negative time shows as 0:00, and minutes do not roll into hours: 3725000 ms gives "62:05".
    val s = (ms / 1000L).coerceAtLeast(0L)
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}
