package com.prinetro.fununialibrary

/**
 * Looks up by index into items. An index outside items throws IndexOutOfBoundsException.
 */
private fun itemKeyAt(key: ((Any?) -> Any?), items: List<Any?>): ((Int) -> Any?) = { index -> key(items[index]) }
