package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable

/** Player controls drawn above the video; passes everything through to PlayerLook. */
@Composable
fun PlayerChrome(
    deck: PlayDeck, engine: PlayEngine, host: PlayHost, spot: PlaySpot,
    showDelete: Boolean, onDelete: () -> Unit,
    onClose: () -> Unit, onLocate: () -> Unit,
    onBrowser: () -> Unit, watchBrowser: Boolean,
) {
    // Arguments are positional, so this order must match PlayerLook's parameters, since same-typed
    // lambdas could be swapped silently.
    PlayerLook(deck, engine, host, spot, showDelete, onDelete, onClose, onLocate, onBrowser, watchBrowser)
}
