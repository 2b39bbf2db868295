/*
 * Declares a Retrofit GET endpoint that suspends and returns the online bookmarks for the book
 * named in the query.
 */
package com.prinetro.fununialibrary.network

import com.prinetro.fununialibrary.data.OnlineBookmark
import retrofit2.http.GET
import retrofit2.http.Query

interface BookmarkApiService {
    @GET("get_bookmarks.php")
    suspend fun fetchOnlineBookmarks(
        @Query("book_name") bookName: String
    ): List<OnlineBookmark>
}
