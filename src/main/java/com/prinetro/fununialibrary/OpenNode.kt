package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.Section

/** Opens the nav_tree page of [treeKey] at [nodeId]. */
internal fun openNode(context: Context, treeKey: String, nodeId: Int) =
    LibraryPages.open(context, "nav_tree", shelfTree = treeKey, shelfNode = nodeId)

/** A section's name in the book language, the Bangla name when that one is blank. */
fun sectionName(section: Section, dbLang: String): String = when (dbLang) {
    "ar" -> section.sectionName_ar.orEmpty().ifBlank { section.sectionName_bn.orEmpty() }
    "en" -> section.sectionName_en.orEmpty().ifBlank { section.sectionName_bn.orEmpty() }
    else -> section.sectionName_bn.orEmpty()
}
