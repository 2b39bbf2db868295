/*
 * Holds a mail and token and passes both to ownerCheckPost on compute.
 */
package com.prinetro.fununialibrary

import org.json.JSONObject

internal class OwnerJoinJson(
    private val mail: String,
    private val token: String,
) {
    fun compute(): JSONObject? {
        return ownerCheckPost(mail, token)
    }
}
