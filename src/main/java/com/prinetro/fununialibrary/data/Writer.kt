package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// লেখকের তথ্যের ডেটা ক্লাস
@Entity(tableName = "writers")
data class Writer(
    @PrimaryKey val writerId: Int,
    val writer_image_link: String? = null,
    val writerName_bn: String,
    val writerName_ar: String? = null,
    val writerName_en: String? = null,

    // জন্ম ও মৃত্যু
    val birthYear: Int? = null,
    val deathYear: Int? = null,
    val birthHijri: Int? = null,
    val deathHijri: Int? = null,

    // ভাষা
    val lang_bn: String? = null,
    val lang_ar: String? = null,
    val lang_en: String? = null,

    // দেশ
    val country_bn: String? = null,
    val country_ar: String? = null,
    val country_en: String? = null,

    // ধর্ম
    val religion_bn: String? = null,
    val religion_ar: String? = null,
    val religion_en: String? = null,

    val intro_bn: String? = null,
    val intro_ar: String? = null,
    val intro_en: String? = null,
    val shakha: String? = null,
    val mazhab: String? = null, // ফিক্‌হি মাজহাব
    val dhara: String? = null,

    // স্ট্যাটাস ও সিরিয়াল
    val status: String? = "Published",
    val serialNo: Int? = 0
)
