package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

/** Holds the book a payment page was requested for. */
object LibraryPageRequest {
    /**
     * One shared slot; a new request replaces any earlier book.
     */
    var payBook: Book? = null
}
