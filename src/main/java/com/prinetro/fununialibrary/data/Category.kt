/*
 * A Room entity for the categories table, keyed by a categoryId the caller supplies; it holds
 * three name variants (_en, _bn, _ar) and three nullable text flags that default to "no".
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class Category(
    @PrimaryKey val categoryId: Int,
    val sectionId: Int,
    val categoryName_en: String,
    val categoryName_bn: String,
    val categoryName_ar: String,
    val serialNo: Int? = 0,
    val shariahNisab: String? = "no",
    val madaniNisab: String? = "no",
    val darseNizami: String? = "no"
)
