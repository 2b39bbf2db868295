/*
 * Loads a library tree's root nodes by fetching with its key.
 */
package com.prinetro.fununialibrary

import android.content.Context

internal suspend fun loadRoots(context: Context, info: LibraryTreeInfo): List<ShariahNode> =
    fetchLibraryTreeByKey(context, info.key)
