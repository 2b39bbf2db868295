/*
 * Carries a remote file's id and name plus optional metadata defaulting empty.
 */
package com.prinetro.fununialibrary

data class DriveRemoteFile(
    val id: String,
    val name: String,
    val modifiedTime: String = "",
    val size: Long = 0L,
    val description: String = ""
)
