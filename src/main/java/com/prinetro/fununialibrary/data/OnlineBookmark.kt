/*
 * Plain bookmark record whose description is optional and defaults to null.
 */
package com.prinetro.fununialibrary.data

data class OnlineBookmark(
    val id: Long,
    val title: String,
    val page: Int,
    val bookName: String,
    val description: String? = null
)
