/*
 * Holds playback state as Compose snapshot state, so any composable that reads a property
 * recomposes when that property is assigned.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable playback state. */
class PlayDeck(poster: Boolean, revealed: Boolean) {
    var playing by mutableStateOf(false)
    var chrome by mutableStateOf(true)
    /**
     * The constructor arguments set only poster and reveal; every other property starts at its
     * fixed default.
     */
    var poster by mutableStateOf(poster)
    var reveal by mutableStateOf(revealed)
    var failed by mutableStateOf(false)
    var errorCode by mutableIntStateOf(0)
    var sliding by mutableStateOf(false)
    var wide by mutableStateOf(false)
    /** Backdrop colour as ARGB. */
    var paint by mutableIntStateOf(0xFF1A1A1A.toInt())
    var paintAlpha by mutableFloatStateOf(1f)
    var title by mutableStateOf("")
    var author by mutableStateOf("")
    /**
     * The rate starts at 1f and is held in boxed mutableStateOf, unlike the float-specialised
     * state that paintAlpha uses.
     */
    var rate by mutableStateOf(1f)
    var positionMs by mutableLongStateOf(0L)
    var durationMs by mutableLongStateOf(0L)
    var stray by mutableStateOf(false)
}
