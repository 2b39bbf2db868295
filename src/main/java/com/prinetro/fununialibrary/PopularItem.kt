package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

// ─────────────────────── Data models ───────────────────────

data class PopularItem(val book: Book, val ownMs: Long, val totalMs: Long)
