/*
 * Holds a writer id with its downloadTotal; equality compares both fields.
 */
package com.prinetro.fununialibrary

data class WriterDownload(
    val writerId: Int,
    val downloadTotal: Int
)
