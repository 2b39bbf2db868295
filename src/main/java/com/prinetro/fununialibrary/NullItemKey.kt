/*
 * A key function that ignores its argument and always yields null.
 */
package com.prinetro.fununialibrary

private val NullItemKey: (Any?) -> Any? = { null }
