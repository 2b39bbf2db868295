package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

/**
 * Buku populer untuk [viewer]; jika kosong, pakai viewerOf(context). Delegate ke resolvePopularForViewer.
 */
suspend fun rankPopular(
    context: Context,
    dao: LibraryDao,
    viewer: String,
): List<Book> = resolvePopularForViewer(context, dao, viewer.ifBlank { viewerOf(context) })
