/*
 * Sends the owner withdrawal request for the chosen channel off the main thread, writes a short
 * status note from the reply, then reloads the royalty screen state. The class holds the same five
 * state objects so a caller can start the request with no arguments.
 */
package com.prinetro.fununialibrary

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun submitWithdrawal(
    context: Context,
    channel: androidx.compose.runtime.MutableState<String>,
    note: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    pack: androidx.compose.runtime.MutableState<JSONObject?>,
) {
    // royaltyPost runs on the IO dispatcher, and its reply may be null, which the safe calls below
    // handle.
    val res = withContext(Dispatchers.IO) { royaltyPost(context, "ownerWithdraw", "channel" to channel.value) }
    // Success needs "ok" to be exactly true; otherwise the reply's error text is shown, or a fixed
    // fallback when the reply is null or the text is blank.
    note.value = if (res?.optBoolean("ok") == true) "অনুরোধ হয়েছে" else res?.optString("error").orEmpty().ifBlank { "হয়নি" }
    // Runs after the note is set, on success and on failure alike.
    ownerRoyaltyScreenReload(scope, context, pack, channel)
}

/** The royalty card's withdraw button: asks for the withdrawal through the picked channel, then reloads. */
internal class PurchaseRoyalty(
    private val context: Context,
    private val channel: androidx.compose.runtime.MutableState<String>,
    private val note: androidx.compose.runtime.MutableState<String>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pack: androidx.compose.runtime.MutableState<JSONObject?>,
) {
    suspend operator fun invoke() = submitWithdrawal(context, channel, note, scope, pack)
}
