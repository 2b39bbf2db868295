/*
 * Holds one complaint record: an integer id and string fields.
 */
package com.prinetro.fununialibrary

data class ComplaintRow(
    val id: Int,
    val kind: String,
    val bookName: String,
    val detail: String,
    val status: String,
    val adminNote: String,
    val createdAt: String
)
