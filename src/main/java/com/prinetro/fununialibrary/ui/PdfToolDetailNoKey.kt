/*
 * Key function that ignores its argument and always returns null.
 */
package com.prinetro.fununialibrary.ui

object PdfToolDetailNoKey : (Any) -> Any? {
    override fun invoke(p1: Any): Any? = null
}
