package com.prinetro.fununialibrary

/**
 * Result of picking an owner photo: the picked bytes, or one of two failure
 * modes — "the file is too big" versus "the file couldn't be used".
 */
sealed class OwnerPhotoPick {
    /**
     * Generated equals compares the bytes array by identity, not content.
     */
    data class Ready(val bytes: ByteArray, val name: String) : OwnerPhotoPick()

    data object TooBig : OwnerPhotoPick()

    data object Bad : OwnerPhotoPick()
}
