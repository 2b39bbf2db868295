/*
 * Orders map entries by their Int keys in ascending order, ignoring the values.
 */
package com.prinetro.fununialibrary

import kotlin.comparisons.compareValues

class MediaVaultRangeBooksComparator : Comparator<Map.Entry<Int, *>> {
    override fun compare(a: Map.Entry<Int, *>, b: Map.Entry<Int, *>): Int =
        compareValues(a.key, b.key)
}
