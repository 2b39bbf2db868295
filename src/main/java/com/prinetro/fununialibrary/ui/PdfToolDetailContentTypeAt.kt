/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package com.prinetro.fununialibrary.ui

class PdfToolDetailContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
