/*
 * Holds a library tree entry named in three languages and derives its display title and home
 * identifier.
 */
package com.prinetro.fununialibrary

data class LibraryTreeInfo(
    val key: String,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val kind: String,
    val builtin: Boolean,
    val serialNo: Int,
    val showPhone: Boolean = true,
    /** প্রথম ব্যাচের পয়েন্ট সংখ্যা: 4, 6, 8 বা 10। */
    val initialPoints: Int = 8,
) {
    /** প্রথম ব্যাচের সাইজ (4→4, 6→6, 8→8, 10→10, অন্য→8)। */
    fun firstBatchSize(): Int = when (initialPoints) { 4, 6, 8, 10 -> initialPoints; else -> 8 }

    /**
     * Falls back to nameBn, then key, when the chosen name is blank.
     */
    fun title(lang: String): String { val l = when(lang){ "ar"->nameAr; "en"->nameEn; else->nameBn }; return l.ifBlank{ nameBn.ifBlank{key} } }
    /**
     * For example, key "a" with kind "nav" gives "nav-a".
     */
    fun homeId(): String = when (key) { "madani","darse","firaq","shariah"->key; else->if(kind=="nav")"nav-$key" else "shelf-$key" }
}
