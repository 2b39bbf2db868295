package com.prinetro.fununialibrary

import android.content.Context

import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase

/**
 * Both databases are opened with the application context; only the main database's failure reaches
 * the caller.
 */
fun loadAppDatabase(context: Context): AppDatabase {
    // Opens the bookmark database first; a failure there does not stop loading the main database.
    try {
        BookmarkDatabase.getDatabase(context.applicationContext)
    } catch (_: Throwable) {
    }
    return AppDatabase.getDatabase(context.applicationContext)
}
