package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity

/**
 * Adds [bookId] under [title] to the folder [folderId] of my documents. Returns false when the
 * book is already in that folder (a book appears at most once per folder).
 */
suspend fun addBookToMyFolder(dao: StudentDocDao, folderId: Long, bookId: Int, title: String): Boolean {
    if (dao.countDoc(folderId, bookId) > 0) return false
    dao.insertDoc(StudentDocEntity(folderId = folderId, bookId = bookId, title = title))
    return true
}
