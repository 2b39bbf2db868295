package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

/**
 * Callbacks a host of Library pages exposes for opening the profile and the
 * download payment for a book.
 */
interface LibraryPageHost {
    /**
     * Each callback stays null until a page sets it.
     */
    var openProfile: (() -> Unit)?
    var openDownloadPay: ((Book) -> Unit)?
}
