package com.prinetro.fununialibrary

/** یک گام از کپی دسته‌ای */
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
