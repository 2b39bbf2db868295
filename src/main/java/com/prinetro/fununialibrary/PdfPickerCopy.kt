package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import java.io.File

/** Copies the picked pdf, up to 150 MB. */
internal suspend fun copyPdf(
    context: Context, uri: Uri?
): File? =
    copyPicked(
        context, uri, "pdf",
        157286400L
    )
