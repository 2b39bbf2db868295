package com.prinetro.fununialibrary

// A language filter option: its key and the string resource of its label.
internal data class AuthorLangFilter(val key: String, val labelRes: Int)
