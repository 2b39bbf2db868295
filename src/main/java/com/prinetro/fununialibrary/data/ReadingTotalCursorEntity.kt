package com.prinetro.fununialibrary.data

data class ReadingTotalCursorEntity(
    val bookId: Int,
    // মিলি-সেকেন্ডে
    val totalMs: Long
)
