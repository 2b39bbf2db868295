/*
 * Holds one save category's totals and whether it is selected.
 */
package com.prinetro.fununialibrary

data class SaveKindRow(
    val id: String,
    val title: String,
    val count: Int,
    val books: Int,
    val bytes: Long,
    val selected: Boolean,
)
