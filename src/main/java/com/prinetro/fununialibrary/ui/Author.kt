/*
 * Holds one author's id, name, optional image link, book count and four classification strings.
 */
package com.prinetro.fununialibrary.ui

data class Author(
    val writerId: Int,
    val name: String,
    val imageLink: String?,
    val bookCount: Int,
    val religion: String,
    val shakha: String,
    val mazhab: String,
    val dhara: String
)
