package com.prinetro.fununialibrary

// toggle is PlayerLook's local toggle function
fun playerLookToggleAction(
    deck: PlayDeck,
    engine: PlayEngine,
    toggle: (PlayDeck, PlayEngine) -> Unit
): () -> Unit = {
    toggle(deck, engine)
}
