package com.prinetro.fununialibrary

/** Maps a list index to the key of the item at that index. */
class Design02KeyFunction(
    private val keySource: (Any?) -> Any?,
    private val itemRefs: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * p1 must index itemRefs; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? {
        val item = itemRefs[p1]
        return keySource(item)
    }
}
