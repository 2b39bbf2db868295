package com.prinetro.fununialibrary.data

//  Section.kt  –  বিভাগের মডেল ক্লাস

data class Section(
    val sectionId   : Int,
    val sectionName_bn : String?,   // বাংলা সেকশন নাম
    val sectionName_ar : String?,   // আরবি সেকশন নাম
    val sectionName_en : String?,
    val serialNo       : Int?,
    val shariahNisab: String? = "no",
    val madaniNisab: String? = "no",
    val darseNizami: String? = "no"
)
