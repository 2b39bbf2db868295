/*
 * A key function that returns null for every most-read item.
 */
package com.prinetro.fununialibrary

private object MostReadNullKey : (MostReadItem) -> Nothing? {
    override fun invoke(book: MostReadItem): Nothing? = null
}
