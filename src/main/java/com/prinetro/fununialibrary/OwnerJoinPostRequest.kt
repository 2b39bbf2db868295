package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Reads each state's current value only when compute runs and never writes back to any state.
 */
internal class OwnerJoinPostRequest(
    private val context: Context,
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
) {
    // Mobile and bank payment fields are sent only when that payment option is complete
    fun compute(): JSONObject? {
        // Every key is always sent. A payment option that isn't ready sends empty strings.
        // Free-text fields are trimmed, but method and kind are sent exactly as held.
        return ownerJoinPost(
            context,
            mapOf(
                "ownerName" to nameDelegate.value.trim(),
                "mobile" to mobileDelegate.value.trim(),
                "address" to addressDelegate.value.trim(),
                "payMobileMethod" to if (mobileReady) payMethodDelegate.value else "",
                "payMobileName" to if (mobileReady) payNameDelegate.value.trim() else "",
                "payMobileNo" to if (mobileReady) payNoDelegate.value.trim() else "",
                "payMobileKind" to if (mobileReady) payKindDelegate.value else "",
                "payBankAccountName" to if (bankReady) bankNameDelegate.value.trim() else "",
                "payBankAccountNo" to if (bankReady) bankNoDelegate.value.trim() else "",
                "payBankName" to if (bankReady) bankDelegate.value.trim() else "",
                "payBankBranch" to if (bankReady) branchDelegate.value.trim() else "",
            ),
            photoDelegate.value,
            photoNameDelegate.value,
        )
    }
}
