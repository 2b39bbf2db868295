/*
 * Wraps a print-editions handler in a lambda that forwards the id and name unchanged.
 */
package com.prinetro.fununialibrary

private fun openPrintEditionsCallback(onOpenPrintEditions: (Int, String) -> Unit): ((Int, String) -> Unit) = { id, name -> onOpenPrintEditions(id, name) }
