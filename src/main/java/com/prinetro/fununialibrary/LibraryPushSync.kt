/*
 * Invokes LibraryPush.sync, catching any throwable so that a failure does not reach the caller.
 */
package com.prinetro.fununialibrary

import android.content.Context

private class LibraryPushSync(
    private val context: Context,
) {
    suspend operator fun invoke() {
        runCatching { LibraryPush.sync(context) }
    }
}
