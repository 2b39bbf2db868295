/*
 * Holds one save file's metadata, with an optional drive id and uri.
 */
package com.prinetro.fununialibrary

import android.net.Uri

data class SaveFileRow(
    val key: String,
    val name: String,
    val modified: Long,
    val size: Long,
    val driveId: String = "",
    val uri: Uri? = null,
)
