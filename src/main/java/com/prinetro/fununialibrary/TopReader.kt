/*
 * Holds one top reader's identity and reading totals.
 */
package com.prinetro.fununialibrary

data class TopReader(
    val email: String,
    val name: String,
    val photo: String,
    val bookCount: Int,
    val totalMs: Long,
) {
    /**
     * Falls back to a fixed label when the trimmed name is blank or contains '@'.
     */
    val displayName: String
        get() = name.trim().takeIf { it.isNotEmpty() && !it.contains('@') } ?: "পাঠক"
}
