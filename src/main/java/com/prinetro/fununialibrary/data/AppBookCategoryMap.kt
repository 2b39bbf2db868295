/*
 * Room join table linking books to categories; the composite key forbids duplicate pairs.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity

@Entity(tableName = "app_book_category_map", primaryKeys = ["bookId", "categoryId"])
data class AppBookCategoryMap(
    val bookId: Int,
    val categoryId: Int
)
