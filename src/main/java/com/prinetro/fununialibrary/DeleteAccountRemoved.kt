/*
 * Deletes a signed account by its ID token and returns GmailAccount.deleteAccount's result.
 */
package com.prinetro.fununialibrary

private suspend fun deleteAccountRemoved(
    signed: GmailAccount.Signed
): Boolean = GmailAccount.deleteAccount(signed.idToken)
