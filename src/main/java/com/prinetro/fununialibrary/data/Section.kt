package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

//  Section.kt  –  বিভাগের মডেল ক্লাস

@Entity(tableName = "sections")
data class Section(
    @PrimaryKey val sectionId   : Int,
    val sectionName_bn : String?,   // বাংলা সেকশন নাম
    val sectionName_ar : String?,   // আরবি সেকশন নাম
    val sectionName_en : String?,
    val serialNo       : Int?,
    val shariahNisab: String? = "no",
    val madaniNisab: String? = "no",
    val darseNizami: String? = "no"
)
