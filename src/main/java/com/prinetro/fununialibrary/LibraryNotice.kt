package com.prinetro.fununialibrary

/**
 * As a data class, two notices with equal fields compare equal.
 */
data class LibraryNotice(
    val id: Int,
    val kind: String,
    val title: String,
    val body: String,
    val bookId: Int,
    val buttonText: String,
    val dismissHours: Int
)
