/*
 * Payment outcome; the first three fields are required, while balance, downloads and message are
 * optional.
 */
package com.prinetro.fununialibrary

data class PayResult(
    val paidBooks: Int,
    val ownAttachCount: Int,
    val ownAttachPaid: Boolean,
    val moneyBalance: Double = 0.0,
    val downloadRemaining: Int = 0,
    val message: String = "",
)
