package com.prinetro.fununialibrary

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/** Mutable position holder backed by Compose state, so the offset can be changed in place. */
class PlaySpot(start: Offset) { var offset by mutableStateOf(start) }
