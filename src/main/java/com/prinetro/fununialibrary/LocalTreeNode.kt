package com.prinetro.fununialibrary

/**
 * Names are stored per language; showPhone defaults to 0 and designId to 1 when omitted.
 */
private data class LocalTreeNode(
    val nodeId: Int,
    val parentId: Int?,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val showPhone: Int = 0,
    val designId: Int = 1,
)
