/*
 * Turns deletion of one stored document into a plain no-argument callback that needs no coroutine
 * at the call site.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeleteDocLaunchAction(
    private val scope: CoroutineScope,
    private val dao: StudentDocDao,
    private val doc: StudentDocEntity,
) : () -> Unit {
    override fun invoke() {
        // Launches on the IO dispatcher, so invoke returns at once and the delete runs later, off
        // the calling thread.
        scope.launch(Dispatchers.IO) {
            dao.deleteDoc(doc.id)
        }
    }
}
