/*
 * Describes one file by Uri and name; modified and size default to zero when omitted.
 */
package com.prinetro.fununialibrary

import android.net.Uri

data class PhoneVaultFile(
    val uri: Uri,
    val name: String,
    val modified: Long = 0L,
    val size: Long = 0L
)
