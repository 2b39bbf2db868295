package com.prinetro.fununialibrary

/** Fixed texts of the page share dialog. */
object LibraryTexts {
    const val MY_BOOKS_SHARE_DIALOG_TITLE = "পেজ শেয়ার"
    const val MY_BOOKS_SHARE_MODE_SHARE = "শেয়ার করুন"
    const val MY_BOOKS_SHARE_MODE_GALLERY = "গ্যালারিতে সেভ করুন"
    const val MY_BOOKS_SHARE_CANCEL = "বাতিল"
}
