/*
 * Holds four book counts split into free or paid and catalog or own.
 */
package com.prinetro.fununialibrary

data class PhoneBookBreakdown(
    val freeCatalog: Int,
    val paidCatalog: Int,
    val freeOwn: Int,
    val paidOwn: Int,
) {
    /**
     * Recomputed on each read, so 2, 3, 1 and 4 give 10.
     */
    val total: Int get() = freeCatalog + paidCatalog + freeOwn + paidOwn
}
