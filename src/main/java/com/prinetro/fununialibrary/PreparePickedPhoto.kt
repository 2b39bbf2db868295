/*
 * Hands the picked photo to prepareOwnerPhoto and returns its result unchanged.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri

internal fun preparePickedPhoto(context: Context, uri: Uri) = prepareOwnerPhoto(context, uri)
