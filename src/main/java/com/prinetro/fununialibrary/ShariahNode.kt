package com.prinetro.fununialibrary

/**
 * One node of the shariah hierarchical tree.
 * Each node can hold child nodes and/or linked books.
 */
data class ShariahNode(
    val nodeId: Int,
    val parentId: Int?,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val books: List<ShariahBookLink>,
    val children: List<ShariahNode>
)
