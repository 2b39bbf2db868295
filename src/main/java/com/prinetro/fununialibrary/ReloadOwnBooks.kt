/*
 * Syncs UserOwnBook first, then keeps only entries whose file still exists and matches source.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

internal suspend fun reloadOwnBooks(context: Context, source: OwnLibrarySource): List<UserOwnBook.Entry> {
    UserOwnBook.sync(context)
    return UserOwnBook.entries(context)
        .filter { File(it.file).isFile && matchesSource(source, it) }
}
