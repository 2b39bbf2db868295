/*
 * Moves a student doc into a folder in two database steps: first add an entry under the target
 * folder, then delete the original row. Each step runs on Dispatchers.IO, while the toasts and the
 * reset of docToMove happen back on the caller's context. docToMove is cleared on both outcomes,
 * so the pending move is always dropped.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveDocToFolder(
    private val context: Context,
    private val dao: StudentDocDao,
    private val target: StudentFolderEntity,
    private val moving: StudentDocEntity,
    private val docToMove: MutableState<StudentDocEntity?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // A false result stops the move before the delete, so a refused add leaves the original
        // doc in place and only the "already in folder" toast is shown.
        val added = withContext(Dispatchers.IO, AddToFolder(dao, target, moving))
        if (!added) {
            android.widget.Toast.makeText(
                context,
                context.getString(R.string.docs_already_in_folder),
                android.widget.Toast.LENGTH_SHORT
            ).show()
            docToMove.value = null
            return
        }
        // The delete runs only after a successful add, so the doc is never removed without first
        // having been added to the target.
        withContext(Dispatchers.IO, DeleteMovedDoc(dao, moving))
        android.widget.Toast.makeText(
            context,
            context.getString(R.string.docs_moved_to_folder),
            android.widget.Toast.LENGTH_SHORT
        ).show()
        docToMove.value = null
    }
}
