package com.prinetro.fununialibrary.data

/**
 * Each instance links one book to one category.
 */
data class AppBookCategoryMap(
    val bookId: Int,
    val categoryId: Int
)
