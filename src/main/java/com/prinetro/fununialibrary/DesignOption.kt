package com.prinetro.fununialibrary

/** یک گزینهٔ طراحی */
internal data class DesignOption(
    val id: Int,
    val title: String,
    val blurb: String
)
