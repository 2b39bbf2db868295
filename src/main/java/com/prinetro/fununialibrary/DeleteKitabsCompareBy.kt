/*
 * Orders triples by their nullable third element with compareValues, so a null sorts before any
 * string.
 */
package com.prinetro.fununialibrary

import kotlin.Triple
import kotlin.comparisons.compareValues

private class DeleteKitabsCompareBy<T> : Comparator<Triple<String, String, String?>> {
    override fun compare(a: Triple<String, String, String?>, b: Triple<String, String, String?>): Int =
        compareValues(a.third, b.third)
}
