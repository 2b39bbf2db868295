/*
 * Wraps a notes-opening handler in a lambda that forwards the id and name unchanged.
 */
package com.prinetro.fununialibrary

private fun openNotesCallback(onOpenNotes: (Int, String) -> Unit): ((Int, String) -> Unit) = { id, name -> onOpenNotes(id, name) }
