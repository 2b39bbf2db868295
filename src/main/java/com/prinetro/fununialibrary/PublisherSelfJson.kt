/*
 * Passes the email, or an empty string when it is null, to publisherSelfList together with the
 * stored session token.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONObject

internal fun publisherSelfJson(email: String?, context: Context): JSONObject? =
    publisherSelfList(email.orEmpty(), AccountSession.token(context))
