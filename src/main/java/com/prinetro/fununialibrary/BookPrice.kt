package com.prinetro.fununialibrary

/**
 * A book's price and its quota "free" flag.
 */
internal data class BookPrice(val price: Double, val freeQuota: Boolean)
