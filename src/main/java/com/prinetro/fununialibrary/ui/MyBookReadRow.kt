package com.prinetro.fununialibrary.ui

// One book and how long it has been read (ms)
private data class MyBookReadRow(val bookId: Int, val title: String, val readMs: Long)
