package com.prinetro.fununialibrary

/** Action/icon kind of a book row in lists (the same on every page). */
enum class BookListActionKind {
    Volume,   // multi-volume book
    /**
     * Any non-blank own URL that is neither gdrive: nor http(s) lands here.
     */
    Phone,    // own local address (phone)
    Link,     // own web address (http/https)
    Drive,    // own Google Drive address (gdrive:)
    Download, // no own address and no local file → download
    Delete,   // delete the downloaded file
    ;
}
