/*
 * Room access for a folder tree in student_folders, linked by parent_id, and for book entries in
 * student_docs that each belong to one folder. Folder and document lists come back as Flows that
 * emit again when their table changes. foldersByParentOnce and countDoc are one-shot suspend
 * reads. Inserts use IGNORE, so a clashing row is skipped and Room returns -1 instead of throwing.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDocDao {

    // ── Folders ───────────────────────────────────────────────────────────
    @Query("SELECT * FROM student_folders ORDER BY sort_order")
    fun getFolders(): Flow<List<StudentFolderEntity>>

    /**
     * Reads a single level of the tree; root folders have parent_id 0.
     */
    @Query("SELECT * FROM student_folders WHERE parent_id = :parentId ORDER BY sort_order")
    suspend fun foldersByParentOnce(parentId: Long): List<StudentFolderEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFolder(folder: StudentFolderEntity): Long

    @Query("UPDATE student_folders SET name = :name WHERE id = :id")
    suspend fun updateFolderName(id: Long, name: String)

    @Query("UPDATE student_folders SET sort_order = :sortOrder WHERE id = :id")
    suspend fun updateFolderSort(id: Long, sortOrder: Int)

    @Query("UPDATE student_folders SET parent_id = :parentId WHERE id = :id")
    suspend fun updateFolderParent(id: Long, parentId: Long)

    /**
     * Only this row is deleted; subfolders whose parent_id points here are not removed by this
     * query.
     */
    @Query("DELETE FROM student_folders WHERE id = :id")
    suspend fun deleteFolder(id: Long)

    // ── Documents ─────────────────────────────────────────────────────────
    @Query("SELECT * FROM student_docs WHERE folder_id = :folderId")
    fun getDocs(folderId: Long): Flow<List<StudentDocEntity>>

    @Query("SELECT * FROM student_docs")
    fun getAllDocs(): Flow<List<StudentDocEntity>>

    /**
     * The unique (folder_id, book_id) index keeps this at 0 or 1.
     */
    @Query("SELECT COUNT(*) FROM student_docs WHERE folder_id = :folderId AND book_id = :bookId")
    suspend fun countDoc(folderId: Long, bookId: Int): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDoc(doc: StudentDocEntity): Long

    @Query("UPDATE student_docs SET title = :title WHERE id = :id")
    suspend fun updateDocTitle(id: Long, title: String)

    /**
     * If the target folder already holds the same book_id, the unique index rejects this UPDATE
     * with a constraint error.
     */
    @Query("UPDATE student_docs SET folder_id = :folderId WHERE id = :id")
    suspend fun moveDoc(id: Long, folderId: Long)

    @Query("DELETE FROM student_docs WHERE id = :id")
    suspend fun deleteDoc(id: Long)

    /**
     * Deletes only the documents; the folder row stays.
     */
    @Query("DELETE FROM student_docs WHERE folder_id = :folderId")
    suspend fun deleteDocsInFolder(folderId: Long)
}
