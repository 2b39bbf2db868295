package com.prinetro.fununialibrary

/** Shared data of the "Continue" cards */
data class ContinueCardModel(
    val bookName: String,
    val author: String,
    val percentText: String,
    val pages: String,
    val progress: Float,
    val cover: String?,
    val hasVolumes: Boolean,
    val largeCover: Boolean,
    val onOpen: () -> Unit
)
