/*
 * Holds a user's profile fields; religion, shakha and dhara default to empty strings, so callers
 * may omit them.
 */
package com.prinetro.fununialibrary

data class ProfileDetails(
    val gender: String,
    val religion: String = "",
    val shakha: String = "",
    val mazhab: String,
    val dhara: String = "",
    val address: String,
    val mobile: String,
    val birth: String,
    val locationOn: Boolean
)
