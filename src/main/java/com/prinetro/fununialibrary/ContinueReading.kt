package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.HistoryEntity

/** یک ردیف تاریخچه همراه با کتاب مرتبط */
internal data class ContinueReading(
    val row: HistoryEntity,
    val book: Book?,
    val ownTitle: String = "",
    val ownFile: String = "",
    val ownCover: String = ""
)
