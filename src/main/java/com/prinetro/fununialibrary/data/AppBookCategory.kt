package com.prinetro.fununialibrary.data

/**
 * Only categoryId and name_bn are required; other fields have defaults.
 */
data class AppBookCategory(
    val categoryId: Int,
    val name_bn: String,
    val name_ar: String = "",
    val name_en: String = "",
    val serialNo: Int = 0,
    val isActive: Int = 1,
    val bookCount: Int = 0
)
