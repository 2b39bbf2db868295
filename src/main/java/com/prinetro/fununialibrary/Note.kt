package com.prinetro.fununialibrary

/**
 * The timestamp defaults to construction time when none is given.
 */
data class Note(
    val id: Int = 0,
    val parentBookId: Int,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
