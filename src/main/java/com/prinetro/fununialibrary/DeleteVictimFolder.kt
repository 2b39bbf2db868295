/*
 * Takes a snapshot of the folder list held in Compose state and passes it, with the victim's id,
 * to deleteFolderRecursive.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.State

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity

/** Delete one folder and its entire subtree. */
  suspend fun deleteVictimFolder(dao: StudentDocDao, folders: State<kotlin.collections.List<StudentFolderEntity>>, victim: StudentFolderEntity) {
    deleteFolderRecursive(dao, folders.value, victim.id)
  }
