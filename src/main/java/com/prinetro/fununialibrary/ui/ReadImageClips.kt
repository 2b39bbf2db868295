/*
 * Returns the image clips that PageImage.read gives for ownMarkId, passing the context through.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageImage

suspend fun readImageClips(context: Context, ownMarkId: Int): List<PageImage.Clip> =
    PageImage.read(context, ownMarkId)
