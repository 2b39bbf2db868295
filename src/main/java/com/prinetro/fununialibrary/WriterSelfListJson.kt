/*
 * Fetches the writer list for email, using the session token read from the context.
 */
package com.prinetro.fununialibrary

import android.content.Context

internal fun writerSelfListJson(email: String, context: Context) =
    writerSelfList(email, context.let(AccountSession::token))
