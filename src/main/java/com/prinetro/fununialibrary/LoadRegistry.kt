/*
 * Loads the library tree registry by delegating to loadNavTreeRegistry.
 */
package com.prinetro.fununialibrary

import android.content.Context

private suspend fun loadRegistry(context: Context): List<LibraryTreeInfo> =
    loadNavTreeRegistry(context)
