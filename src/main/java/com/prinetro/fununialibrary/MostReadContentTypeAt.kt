/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package com.prinetro.fununialibrary

private class MostReadContentTypeAt(
    private val contentType: (MostReadItem) -> Any?,
    private val items: List<MostReadItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
