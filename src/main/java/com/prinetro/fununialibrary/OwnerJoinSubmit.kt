/*
 * Runs one owner-join submission. The request is built and sent on the IO dispatcher, and the
 * reply is turned into UI feedback once control returns from that block. Success shows a toast and
 * passes the new owner id to onDone. A duplicate reply sets phaseState to "owner" and opens the
 * popup. Anything else, including a null reply, shows a toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OwnerJoinSubmit(
    private val context: Context,
    private val onDone: (Int) -> Unit,
    private val mobileReady: Boolean,
    private val bankReady: Boolean,
    private val nameState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val payMethodState: MutableState<String>,
    private val payNameState: MutableState<String>,
    private val payNoState: MutableState<String>,
    private val payKindState: MutableState<String>,
    private val bankNameState: MutableState<String>,
    private val bankNoState: MutableState<String>,
    private val bankState: MutableState<String>,
    private val branchState: MutableState<String>,
    private val photoState: MutableState<ByteArray?>,
    private val photoNameState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val phaseState: MutableState<String>,
    private val popupState: MutableState<Boolean>,
) {
    suspend fun compute() {
        val json = withContext(Dispatchers.IO) {
            OwnerJoinPostRequest(
                context,
                mobileReady,
                bankReady,
                nameState,
                mobileState,
                addressState,
                payMethodState,
                payNameState,
                payNoState,
                payKindState,
                bankNameState,
                bankNoState,
                bankState,
                branchState,
                photoState,
                photoNameState,
            ).compute()
        }
        // Cleared before branching, so every outcome, including a null reply, ends the busy state.
        busyState.value = false
        // Prefer the server's error text, falling back to its message
        var message = json?.optString("error") ?: ""
        // optString returns an empty string for a missing key, so a reply without error falls
        // through to message. A null reply leaves the message empty, and the toasts below then use
        // their fixed fallback text.
        if (message.isBlank()) message = json?.optString("message") ?: ""

        when {
            // ok is checked before duplicate, so a reply with both flags true counts as success.
            // optInt gives 0 when ownerId is missing.
            json != null && json.optBoolean("ok") -> {
                Toast.makeText(context, if (message.isBlank()) "মালিক যুক্ত হয়েছে" else message, Toast.LENGTH_LONG).show()
                onDone(json.optInt("ownerId"))
            }
            json != null && json.optBoolean("duplicate") -> {
                phaseState.value = "owner"
                popupState.value = true
            }
            else -> {
                Toast.makeText(context, if (message.isBlank()) "মালিক যুক্ত হয়নি" else message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
