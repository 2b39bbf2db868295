/*
 * Fetches one book by id from whichever DAO the state holds at the moment of the call.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.State

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

suspend fun bookById(id: Int, daoState: State<LibraryDao>): Book? {
    return daoState.value.getBookByIdSync(id)
}
