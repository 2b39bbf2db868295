/*
 * Adds a book to a student folder by passing the folder's id to addBookToMyFolder and returning
 * its result.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity

suspend fun saveBookToFolder(
    studentDao: StudentDocDao,
    folder: StudentFolderEntity,
    bookId: Int,
    titleToSave: String,
): Boolean = addBookToMyFolder(studentDao, folder.id, bookId, titleToSave)
