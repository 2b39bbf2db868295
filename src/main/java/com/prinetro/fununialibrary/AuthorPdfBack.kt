package com.prinetro.fununialibrary

// Where to return when the author page is closed: the PDF file, its title and the book id.
data class AuthorPdfBack(val file: String, val title: String, val bookId: Int)
