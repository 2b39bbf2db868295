/*
 * Turns an item-key function into an index-based key over a list.
 */
package com.prinetro.fununialibrary.ui

private class IndexedKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
