package com.prinetro.fununialibrary

/** One design option */
internal data class DesignOption(
    val id: Int,
    val title: String,
    val blurb: String
)
