package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity

/** Move a folder to the top level; parent id 0 stands for the root. */
suspend fun moveFolderToRoot(dao: StudentDocDao, moving: StudentFolderEntity) {
    // 0L is the root marker from the doc comment; the folder keeps its own id.
    dao.updateFolderParent(moving.id, 0L)
  }
