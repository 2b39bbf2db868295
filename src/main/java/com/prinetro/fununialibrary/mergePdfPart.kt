/*
 * Merges a restored PDF under the last path segment of name, so "docs/a.pdf" becomes "a.pdf"; a
 * name without '/' is kept whole.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

suspend fun SharedDataVault.RestoreUndo.mergePdfPart(
    context: Context,
    name: String,
    part: File,
) {
    SharedDataVault.mergePdf(context, name.substringAfterLast('/'), part, this)
}
