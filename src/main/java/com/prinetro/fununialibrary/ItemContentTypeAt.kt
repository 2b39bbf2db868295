/*
 * Turns an item-based content-type function into an index-based one; an out-of-range index throws.
 */
package com.prinetro.fununialibrary

private fun <T> itemContentTypeAt(
    contentType: (Any?) -> Any?,
    items: List<T>,
): (Int) -> Any? {
    return { page -> contentType(items[page]) }
}
