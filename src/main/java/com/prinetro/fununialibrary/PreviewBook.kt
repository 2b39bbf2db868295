package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.Color

/** Title, author and cover colour of a preview book. */
internal data class PreviewBook(
    val title: String,
    val author: String,
    val color: Color,
)
