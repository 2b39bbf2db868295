/*
 * Groups all overlay data into one value: highlight, ink, text and comment entity lists, four
 * media pin lists, and one icon color and opacity per pin kind, plus a tip color.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity

/**
 * As a data class it compares by all seventeen fields, and nothing here checks the range of the
 * Int colors or Float opacities.
 */
data class ShareOverlaySnapshot(
    val boxes: List<HighlightEntity>,
    val strokes: List<InkStrokeEntity>,
    val texts: List<PdfTextEntity>,
    val comments: List<PdfCommentEntity>,
    val audios: List<ShareMediaPin>,
    val videos: List<ShareMediaPin>,
    val links: List<ShareMediaPin>,
    val images: List<ShareMediaPin>,
    val audioIconColor: Int,
    val videoIconColor: Int,
    val linkIconColor: Int,
    val imageIconColor: Int,
    val audioOpacity: Float,
    val videoOpacity: Float,
    val linkOpacity: Float,
    val imageOpacity: Float,
    val tipColor: Int,
)
