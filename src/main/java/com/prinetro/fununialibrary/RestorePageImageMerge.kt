/*
 * When invoked, passes the fixed "page_image" category, the entry name, the part file and the
 * caller's undo record to SharedDataVault.mergeNamedFile.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

/**
 * Unlike the byte-based restores, this one passes undo on and hands over a File rather than parsed
 * JSON.
 */
internal class RestorePageImageMerge(private val context: Context, private val name: String, private val part: File) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeNamedFile(context, "page_image", name, part, undo) } }
