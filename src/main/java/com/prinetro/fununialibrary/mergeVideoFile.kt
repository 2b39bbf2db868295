package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

/**
 * Merges a restored video part through mergeNamedFile under the "page_video" key, passing the
 * receiver along.
 */
suspend fun SharedDataVault.RestoreUndo.mergeVideoFile(
    context: Context,
    name: String,
    part: File,
) {
    SharedDataVault.mergeNamedFile(context, "page_video", name, part, this)
}
