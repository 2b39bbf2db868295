package com.prinetro.fununialibrary

// A pending author-page open: the writer to show and, optionally, the PDF to return to
// when the page is closed.
data class AuthorOpen(val writerId: Int, val name: String, val pdf: AuthorPdfBack?)
