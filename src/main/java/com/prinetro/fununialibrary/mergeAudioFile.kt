/*
 * Merges a restored audio part through mergeNamedFile under the "page_audio" key, passing the
 * receiver along.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

suspend fun SharedDataVault.RestoreUndo.mergeAudioFile(
    context: Context,
    name: String,
    part: File,
) {
    SharedDataVault.mergeNamedFile(context, "page_audio", name, part, this)
}
