/*
 * Binds state holders to WithdrawalAccount by passing the current values of pay, wy, wm and wd
 * along with setters that write each change back into its holder.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun ColumnScope.WithdrawalSection(data: JSONObject, pay: MutableState<String>, wy: MutableIntState, wm: MutableIntState, wd: MutableIntState, receipt: MutableState<JSONObject?>) {
    // A missing "withdrawals" array becomes an empty JSONArray, so WithdrawalAccount always
    // receives a non-null list.
    WithdrawalAccount(data.optJSONArray("withdrawals") ?: JSONArray(), pay.value, wy.intValue, wm.intValue, wd.intValue, { pay.value = it }, { wy.intValue = it }, { wm.intValue = it }, { wd.intValue = it }, { receipt.value = it })
}
