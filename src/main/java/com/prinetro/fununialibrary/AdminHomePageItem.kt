/*
 * Immutable value pairing a string id and title with two integers.
 */
package com.prinetro.fununialibrary

data class AdminHomePageItem(
    val id: String,
    val title: String,
    val shown: Int,
    val serialNo: Int
)
