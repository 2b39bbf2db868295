/*
 * Builds the owner-join form body from Compose state and hands it, with the photo bytes and photo
 * name, to ownerJoinPost, returning whatever JSON that call gives. The mobileReady and bankReady
 * flags are fixed at construction. The states are read only when compute runs, so edits made after
 * construction but before compute are included.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class OwnerJoinPostRequest(
    private val context: Context,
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
) {
    // Mobile and bank payment fields are sent only when that payment option is complete
    fun compute(): JSONObject? {
        // Every key is present in every request: a payment option that is not ready sends empty
        // strings instead of leaving its keys out. Text fields are trimmed, but payMobileMethod
        // and payMobileKind are sent exactly as stored.
        return ownerJoinPost(
            context,
            mapOf(
                "ownerName" to nameState.value.trim(),
                "mobile" to mobileState.value.trim(),
                "address" to addressState.value.trim(),
                "payMobileMethod" to if (mobileReady) payMethodState.value else "",
                "payMobileName" to if (mobileReady) payNameState.value.trim() else "",
                "payMobileNo" to if (mobileReady) payNoState.value.trim() else "",
                "payMobileKind" to if (mobileReady) payKindState.value else "",
                "payBankAccountName" to if (bankReady) bankNameState.value.trim() else "",
                "payBankAccountNo" to if (bankReady) bankNoState.value.trim() else "",
                "payBankName" to if (bankReady) bankState.value.trim() else "",
                "payBankBranch" to if (bankReady) branchState.value.trim() else "",
            ),
            photoState.value,
            photoNameState.value,
        )
    }
}
