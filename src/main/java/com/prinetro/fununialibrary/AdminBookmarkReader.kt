/*
 * Loads the admin bookmarks for one book from a separate, read-only SQLite file and returns them
 * as Compose state. The list starts empty and is reloaded on the IO dispatcher whenever the book
 * name, the enabled flag or the refresh trigger changes. It is emptied when the feature is
 * disabled.
 */
package com.prinetro.fununialibrary

import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberAdminBookmarks(
    bookName: String, 
    isEnabled: Boolean,
    refreshTrigger: Int
): List<AdminBookmarkEntity> {
    val context = LocalContext.current
    // remember keeps the last loaded list across recompositions, and assigning a new list makes
    // callers recompose.
    var bookmarks by remember { mutableStateOf<List<AdminBookmarkEntity>>(emptyList()) }

    // Any change to the keys restarts the effect, so bumping refreshTrigger (for example from 0 to
    // 1) reloads the same book.
    LaunchedEffect(bookName, isEnabled, refreshTrigger) {
        if (!isEnabled) {
            bookmarks = emptyList()
            return@LaunchedEffect
        }
        withContext(Dispatchers.IO) {
            val dbFile = context.getDatabasePath("bookmarks_admin.db")
            // When the file does not exist, nothing is assigned and the previously loaded list
            // stays in place.
            if (dbFile.exists()) {
                try {
                    val db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
                    val cursor = db.rawQuery("SELECT id, title, page, parentId, isFolder FROM AdminBookmarks WHERE bookName = ?", arrayOf(bookName))
                    val list = mutableListOf<AdminBookmarkEntity>()
                    val idIndex = cursor.getColumnIndex("id")
                    val titleIndex = cursor.getColumnIndex("title")
                    val pageIndex = cursor.getColumnIndex("page")
                    val parentIdIndex = cursor.getColumnIndex("parentId")
                    val isFolderIndex = cursor.getColumnIndex("isFolder")
                    while (cursor.moveToNext()) {
                        list.add(
                            AdminBookmarkEntity(
                                id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                                bookName = bookName,
                                title = cursor.getString(cursor.getColumnIndexOrThrow("title")),
                                page = cursor.getInt(cursor.getColumnIndexOrThrow("page")),
                                parentId = cursor.getLong(cursor.getColumnIndexOrThrow("parentId")),
                                isFolder = cursor.getInt(cursor.getColumnIndexOrThrow("isFolder")) == 1
                            )
                        )
                    }
                    cursor.close()
                    db.close()
                    // The list is published once, after every row has been read, so callers never
                    // see a partly filled list.
                    bookmarks = list
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    return bookmarks
}
