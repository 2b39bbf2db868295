/*
 * Wraps deletion of the moving doc's row, looked up by its id, as a suspend lambda.
 * MoveDocToFolder runs it on Dispatchers.IO only after AddToFolder returned true.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import kotlinx.coroutines.CoroutineScope

class DeleteMovedDoc(
    private val dao: StudentDocDao,
    private val moving: StudentDocEntity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        dao.deleteDoc(moving.id)
    }
}
