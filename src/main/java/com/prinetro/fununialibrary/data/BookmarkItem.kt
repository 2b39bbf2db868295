/*
 * A plain tree node: a titled item with an optional page and nested children.
 */
package com.prinetro.fununialibrary.data

data class BookmarkItem(
    val id: Int,
    val title: String,
    val page: Int? = null,
    val children: List<BookmarkItem> = emptyList()
)
