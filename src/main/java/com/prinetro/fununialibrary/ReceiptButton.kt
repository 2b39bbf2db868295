/*
 * Returns a text button that clears the caller's receipt state to null when clicked.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import org.json.JSONObject

/**
 * Nulling the state is the button's only effect, so anything the caller shows while a receipt is
 * non-null disappears on recomposition.
 */
internal fun ReceiptButton(receipt: MutableState<JSONObject?>): @Composable () -> Unit = {
    TextButton(onClick = { receipt.value = null }) { Text("ঠিক আছে", color = RoyaltyDark, fontWeight = FontWeight.SemiBold) }
}
