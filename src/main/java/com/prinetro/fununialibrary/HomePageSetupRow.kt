/*
 * Plain holder for one home-page item's admin and user visibility and ordering.
 */
package com.prinetro.fununialibrary

data class HomePageSetupRow(
    val itemId: String,
    val titleBn: String,
    val adminShown: Boolean,
    val adminSerial: Int,
    val userShown: Boolean,
    val userSerial: Int,
)
