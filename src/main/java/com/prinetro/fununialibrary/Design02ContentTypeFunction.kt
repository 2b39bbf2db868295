package com.prinetro.fununialibrary

/** Maps a list index to the content type of the item at that index. */
class Design02ContentTypeFunction(
    private val contentTypeSource: (Any?) -> Any?,
    private val itemRefs: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * p1 must index itemRefs; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? {
        val item = itemRefs[p1]
        return contentTypeSource(item)
    }
}
