/*
 * Adds a tiebreak to another comparator over the same triples, used only on ties.
 */
package com.prinetro.fununialibrary

import kotlin.Triple
import kotlin.comparisons.compareValues

private class DeleteKitabsThenBy<T>(
    private val previous: Comparator<Triple<String, String, String?>>,
) : Comparator<Triple<String, String, String?>> {
    override fun compare(a: Triple<String, String, String?>, b: Triple<String, String, String?>): Int {
        val p = previous.compare(a, b)
        // If previous returns 0, seconds "a" versus "b" give a negative result.
        return if (p != 0) p else compareValues(a.second, b.second)
    }
}
