/*
 * Runs LibraryPush.sync; any Throwable it throws is caught and dropped.
 */
package com.prinetro.fununialibrary

import android.content.Context

suspend fun syncLibraryPush(context: Context) {
    try {
        LibraryPush.sync(context)
    } catch (_: Throwable) {
    }
}
