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
    private val nameDelegate: MutableState<String>,
    private val mobileDelegate: MutableState<String>,
    private val addressDelegate: MutableState<String>,
    private val payMethodDelegate: MutableState<String>,
    private val payNameDelegate: MutableState<String>,
    private val payNoDelegate: MutableState<String>,
    private val payKindDelegate: MutableState<String>,
    private val bankNameDelegate: MutableState<String>,
    private val bankNoDelegate: MutableState<String>,
    private val bankDelegate: MutableState<String>,
    private val branchDelegate: MutableState<String>,
    private val photoDelegate: MutableState<ByteArray?>,
    private val photoNameDelegate: MutableState<String>,
    private val busyDelegate: MutableState<Boolean>,
    private val phaseDelegate: MutableState<String>,
    private val popupDelegate: MutableState<Boolean>,
) {
    /**
     * Only the post runs on Dispatchers.IO. State writes and toasts resume on the caller's
     * dispatcher, so call this from the main thread.
     */
    suspend fun compute() {
        val json = withContext(Dispatchers.IO) {
            OwnerJoinPostRequest(
                context,
                mobileReady,
                bankReady,
                nameDelegate,
                mobileDelegate,
                addressDelegate,
                payMethodDelegate,
                payNameDelegate,
                payNoDelegate,
                payKindDelegate,
                bankNameDelegate,
                bankNoDelegate,
                bankDelegate,
                branchDelegate,
                photoDelegate,
                photoNameDelegate,
            ).compute()
        }
        // Cleared before branching, so success, duplicate, failure and a null response all end the
        // busy state.
        busyDelegate.value = false
        // Prefer the server's error text, falling back to its message
        var message = json?.optString("error") ?: ""
        // optString returns "" for a missing key, so a null or text-free response leaves message
        // blank and the fixed texts below apply.
        if (message.isBlank()) message = json?.optString("message") ?: ""

        when {
            // "ok" is checked before "duplicate", so a response with both counts as success.
            json != null && json.optBoolean("ok") -> {
                Toast.makeText(context, if (message.isBlank()) "মালিক যুক্ত হয়েছে" else message, Toast.LENGTH_LONG).show()
                // optInt gives 0 when "ownerId" is missing.
                onDone(json.optInt("ownerId"))
            }
            json != null && json.optBoolean("duplicate") -> {
                // A duplicate shows no toast and doesn't call onDone. It only switches the phase
                // and opens the popup.
                phaseDelegate.value = "owner"
                popupDelegate.value = true
            }
            else -> {
                Toast.makeText(context, if (message.isBlank()) "মালিক যুক্ত হয়নি" else message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
