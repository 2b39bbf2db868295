/*
 * Same fields as WriterDownload, but a separate type, so instances never compare equal.
 */
package com.prinetro.fununialibrary

data class WriterRank(
    val writerId: Int,
    val downloadTotal: Int
)
