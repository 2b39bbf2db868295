/*
 * Maps an index to the key function's result for that item.
 */
package com.prinetro.fununialibrary

private class MostReadItemKeyAt(
    private val key: (MostReadItem) -> Any?,
    private val items: List<MostReadItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
