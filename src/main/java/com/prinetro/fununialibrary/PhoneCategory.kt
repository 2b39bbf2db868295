package com.prinetro.fununialibrary

// ── Phone category ───────
data class PhoneCategory(
    val treeKey: String = "category",
    val nodeId: Int,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val designId: Int = 1,
    val books: List<PhoneCategoryBook>,
) {
    // "category" tree nodes map to phone ids, other trees to shelf ids.
    fun homeId(): String =
        if (treeKey == "category") "phone-$nodeId" else "shelf-$treeKey-$nodeId"
}
