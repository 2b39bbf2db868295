/*
 * Reads the stored image string for one writer id through the app database's author DAO.
 */
package com.prinetro.fununialibrary

import android.content.Context

import com.prinetro.fununialibrary.data.AppDatabase

suspend fun loadWriterImage(context: Context, id: Int): String? {
    return AppDatabase.getDatabase(context).authorDao().writerImage(id)
}
