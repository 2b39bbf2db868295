/*
 * Maps a list index to its item's key through the given function.
 */
package com.prinetro.fununialibrary.ui

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
