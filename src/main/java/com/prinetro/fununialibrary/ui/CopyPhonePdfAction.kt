package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import com.prinetro.fununialibrary.PageLink
import java.io.File

/** Copies the chosen phone PDF to a local file */
internal suspend fun copyPhonePdf(context: Context, uri: Uri): File? {
    // Null means the copy failed, and phonePdfPick then shows its failure message.
    return PageLink.copyPhone(context, uri)
}
