/*
 * Pairs a book id with that book's download count.
 */
package com.prinetro.fununialibrary

data class PopularRank(val bookId: Int, val downloadCount: Int)
