/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.prinetro.fununialibrary

private fun <T> itemKeyAt(
    key: (Any?) -> Any?,
    items: List<T>,
): (Int) -> Any? {
    return { page -> key(items[page]) }
}
