/*
 * Passes the context and uri to prepareOwnerPhoto and returns its OwnerPhotoPick result unchanged.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri

internal class OwnerPhotoPickLoader(
    private val context: Context,
    private val uri: Uri,
) {
    fun compute(): OwnerPhotoPick {
        return prepareOwnerPhoto(context, uri)
    }
}
