/*
 * Groups a code, a name and a note into one value that compares by content.
 */
package com.prinetro.fununialibrary

data class SetupLanguage(
    val code: String,
    val name: String,
    val note: String,
)
