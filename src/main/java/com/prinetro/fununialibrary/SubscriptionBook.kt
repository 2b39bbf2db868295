package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

/**
 * Book entry in a subscription list.
 */
data class SubscriptionBook(
    val id: Int,
    val serial: Int,
    val title: String,
    val writer: String,
    val book: Book?,
    val ownId: Int = 0,
    val link: String = "",
    val cover: String? = null,
)
