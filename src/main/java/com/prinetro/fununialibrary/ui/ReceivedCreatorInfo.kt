/*
 * Holds a creator's email, role label, permission status and routine count, while the display
 * name, image path, mobile and address default to empty strings when not given.
 */
package com.prinetro.fununialibrary.ui

data class ReceivedCreatorInfo(
    val email: String,
    val roleLabel: String,
    val permissionStatus: String,
    val routineCount: Int,
    val displayName: String = "",
    val imagePath: String = "",
    val mobile: String = "",
    val address: String = ""
)
