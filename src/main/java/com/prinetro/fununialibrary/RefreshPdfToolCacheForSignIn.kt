package com.prinetro.fununialibrary

import android.content.Context

/**
 * Refreshes the local PDF tool pass cache after Google sign-in.
 */
internal suspend fun refreshPdfToolCacheForSignIn(context: Context) {
    // Only the context is passed here; unlike the restores, no account email is given.
    PdfToolPass.refreshLocalCache(context)
}
