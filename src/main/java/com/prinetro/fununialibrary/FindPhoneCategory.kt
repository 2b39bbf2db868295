/*
 * Finds the first phone category whose tree key and node id both match, or returns null if none
 * does.
 */
package com.prinetro.fununialibrary

import android.content.Context

internal fun findPhoneCategory(
    context: Context,
    shelfTree: String,
    shelfNode: Int,
): PhoneCategory? {
    val list = fetchPhoneCategories(context)
    return list.firstOrNull { it.treeKey == shelfTree && it.nodeId == shelfNode }
}
