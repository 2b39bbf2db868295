/*
 * Suspending action that passes its context and email to restoreDownloadAccount when invoked.
 */
package com.prinetro.fununialibrary

import android.content.Context

private class RestoreAccountAction(
    private val context: Context,
    private val email: String,
) {
    suspend operator fun invoke() {
        restoreDownloadAccount(context, email)
    }
}
