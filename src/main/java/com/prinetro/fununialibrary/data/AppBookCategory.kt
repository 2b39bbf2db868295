package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only categoryId and name_bn are required; other fields have defaults.
 */
@Entity(tableName = "app_book_categories")
data class AppBookCategory(
    @PrimaryKey val categoryId: Int,
    val name_bn: String,
    val name_ar: String = "",
    val name_en: String = "",
    val serialNo: Int = 0,
    val isActive: Int = 1,
    val bookCount: Int = 0
)
