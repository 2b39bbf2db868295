package com.prinetro.fununialibrary

/** One step of a batch copy */
internal data class CopyStep(
    val name: String,
    val doneItems: Int,
    val totalItems: Int,
    val doneBytes: Long,
    val totalBytes: Long,
    val stage: String,
    val stageDone: Long,
    val stageTotal: Long
)
