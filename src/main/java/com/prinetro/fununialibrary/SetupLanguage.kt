package com.prinetro.fununialibrary

/**
 * File-private; two entries are equal only if code, name and note match.
 */
private data class SetupLanguage(
    val code: String,
    val name: String,
    val note: String,
)
