/*
 * Bundles a text, a reached flag and a message that defaults to an empty string.
 */
package com.prinetro.fununialibrary

data class ServerOcrResult(
    val text: String,
    val reached: Boolean,
    val message: String = "",
)
