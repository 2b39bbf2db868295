package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity

/** Move a folder under the target folder by changing its parent. */
  suspend fun moveFolderIntoTarget(dao: StudentDocDao, moving: StudentFolderEntity, target: StudentFolderEntity) {
    // Only the parent link changes; the folder keeps its id, so anything keyed to it still points
    // at it.
    dao.updateFolderParent(moving.id, target.id)
  }
