package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

/** A book with its own [ownMs] and [totalMs] reading times in milliseconds. */
data class MostReadItem(val book: Book, val ownMs: Long, val totalMs: Long)
