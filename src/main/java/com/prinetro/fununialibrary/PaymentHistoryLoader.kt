/*
 * Fetches payment notes for an email using the stored session token.
 */
package com.prinetro.fununialibrary

internal suspend fun loadPaymentHistory(email: String, context: android.content.Context): List<PaymentNote> =
    fetchPaymentHistory(email, AccountSession.token(context))
