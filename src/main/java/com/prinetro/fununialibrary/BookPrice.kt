package com.prinetro.fununialibrary

/**
 * قیمت کتاب و پرچم «رایگان» سهمیه‌ای آن.
 */
internal data class BookPrice(val price: Double, val freeQuota: Boolean)
