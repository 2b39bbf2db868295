/*
 * Hands the picked video Uri to PageVideo.copyIn and returns whatever File or null it gives back.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri

import com.prinetro.fununialibrary.PageVideo

import java.io.File

private suspend fun copyPickedVideo(context: Context, uri: Uri): File? =
    PageVideo.copyIn(context, uri)
