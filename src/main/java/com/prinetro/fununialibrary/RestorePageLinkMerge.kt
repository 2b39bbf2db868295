/*
 * When invoked, passes the fixed "page_link" category, the entry name, the part file and the
 * caller's undo record to SharedDataVault.mergeNamedFile.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

/**
 * Only the category string differs from RestorePageImageMerge; name and part are passed through
 * unchanged.
 */
internal class RestorePageLinkMerge(private val context: Context, private val name: String, private val part: File) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeNamedFile(context, "page_link", name, part, undo) } }
