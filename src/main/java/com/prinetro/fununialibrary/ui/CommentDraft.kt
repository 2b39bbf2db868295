/*
 * Carries a comment draft's page index, point and page width, plus an optional id, starting text
 * and review flag.
 */
package com.prinetro.fununialibrary.ui

data class CommentDraft(
    val pageIndex: Int,
    val x: Float,
    val y: Float,
    val pageWidth: Float,
    val existingId: Long? = null,
    val initialText: String = "",
    val reviewOnly: Boolean = false
)
