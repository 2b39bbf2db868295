package com.prinetro.fununialibrary

import android.content.Context

    /**
     * Publishes the signed account's ID token together with AccountSession's device id for this
     * context.
     */
    internal fun publishSigned(signed: GmailAccount.Signed, context: Context) =
        GmailAccount.publishDetailed(signed.idToken, AccountSession.deviceId(context))
