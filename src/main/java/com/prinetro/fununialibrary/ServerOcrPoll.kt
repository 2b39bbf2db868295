/*
 * Carries the job and text strings of one poll, its pending and reached flags, and a message.
 */
package com.prinetro.fununialibrary

data class ServerOcrPoll(
    val job: String,
    val text: String,
    val pending: Boolean,
    val reached: Boolean,
    val message: String,
)
