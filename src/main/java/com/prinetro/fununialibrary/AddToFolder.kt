/*
 * Wraps one addBookToMyFolder call, passing the target folder's id and the moving doc's bookId and
 * title, as a suspend lambda for withContext. MoveDocToFolder reads a false result as the doc
 * already being in the folder, and the scope argument is not used.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentFolderEntity
import kotlinx.coroutines.CoroutineScope

class AddToFolder(
    private val dao: StudentDocDao,
    private val target: StudentFolderEntity,
    private val moving: StudentDocEntity,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(p1: CoroutineScope): Boolean =
        addBookToMyFolder(dao, target.id, moving.bookId, moving.title)
}
