/*
 * One payment record; year and month default to 0 when omitted.
 */
package com.prinetro.fununialibrary

data class PaymentNote(val amount: Int, val books: Int, val whenText: String, val year: Int = 0, val month: Int = 0)
