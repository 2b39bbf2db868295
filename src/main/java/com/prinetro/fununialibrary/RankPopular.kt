package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

/**
 * Popular books for [viewer]; if it is blank, uses viewerOf(context). Delegates to resolvePopularForViewer.
 */
suspend fun rankPopular(
    context: Context,
    dao: LibraryDao,
    viewer: String,
): List<Book> = resolvePopularForViewer(context, dao, viewer.ifBlank { viewerOf(context) })
