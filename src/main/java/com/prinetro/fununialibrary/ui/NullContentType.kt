/*
 * Content-type function that ignores its item and always returns null.
 */
package com.prinetro.fununialibrary.ui

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
