/*
 * Loads the volumes of one group for the given viewer as a suspend lambda. It takes only the first
 * value the DAO's flow emits and does not watch for later changes.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class LoadGroupVolumes(
    private val libraryDao: LibraryDao,
    private val key: String,
    private val viewer: String,
) : suspend (CoroutineScope) -> List<Book> {
    override suspend fun invoke(p1: CoroutineScope): List<Book> =
        libraryDao.getVolumesByGroup(key, viewer).first()
}
