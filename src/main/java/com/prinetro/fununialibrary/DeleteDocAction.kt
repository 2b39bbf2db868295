/*
 * Packages deletion of one stored document, by its id, as a suspending function object that a
 * caller runs inside its own coroutine.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import kotlinx.coroutines.CoroutineScope

private class DeleteDocAction(
    private val dao: StudentDocDao,
    private val doc: StudentDocEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dao.deleteDoc(doc.id)
    }
}
