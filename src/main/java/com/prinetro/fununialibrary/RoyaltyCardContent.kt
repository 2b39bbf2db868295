/*
 * Renders the body of a royalty card in a Compose column from one JSONObject snapshot and a set of
 * flags fixed at construction. It shows the owner id and money figures from data and offers a
 * payout channel picker backed by channelState. It also wires a withdraw button that either sets a
 * notice flag or launches a PurchaseRoyalty run on the supplied scope. All changing state lives in
 * caller-owned MutableState holders, so writes to them recompose this section.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Content of the royalty card: owner id, totals, payout channel picker and withdraw button.
internal class RoyaltyCardContent(
    private val caption: String,
    private val mobileReady: Boolean,
    private val bankReady: Boolean,
    private val canWithdraw: Boolean,
    private val open: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val enough: Boolean,
    private val data: JSONObject,
    private val channelState: MutableState<String>,
    private val openNoticeState: MutableState<Boolean>,
    private val noteState: MutableState<String>,
    private val packState: MutableState<JSONObject?>
) {
    /**
     * Each call reads the current channelState and noteState values, so changes from the picker or
     * the purchase flow redraw this content.
     */
    @Composable
    operator fun invoke(
        RoyaltyCard: ColumnScope
    ) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Column(
                Modifier.clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFF1E6B34))
                    .padding(horizontal = 18.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("অ্যাকাউন্ট আইডি", color = Color(0xFFE7F6EA), fontSize = 12.sp)
                // optInt yields 0 when ownerId is absent or not numeric, so a missing id shows as
                // zero rather than failing.
                Text(bnDigits(data.optInt("ownerId").toString()), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // optDouble yields NaN for a missing key, and that value is passed to bnMoney as is.
            MoneyPair("মোট প্রাপ্য", bnMoney(data.optDouble("total")))
            MoneyPair("মোট উত্তোলন", bnMoney(data.withdrawnTotal()))
        }
        Spacer(Modifier.height(10.dp))
        Text(caption, Modifier.fillMaxWidth(), color = Color(0xFF9AA39C), fontSize = 12.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            MoneyPair("অপেক্ষমাণ অর্থ", bnMoney(data.optDouble("pending")), Modifier.weight(1f))
            Box(Modifier.width(1.dp).height(46.dp).background(Color(0xFFE4DDD0)))
            MoneyPair("উত্তোলনযোগ্য অর্থ", bnMoney(data.optDouble("withdrawable")), Modifier.weight(1f))
        }
        Text(caption, Modifier.fillMaxWidth().padding(top = 8.dp), color = Color(0xFF9AA39C), fontSize = 12.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        // With neither channel ready, a plain message replaces the picker. The withdraw button
        // below is still shown, and its enabled state does not depend on these flags.
        if (!mobileReady && !bankReady) Text("উত্তোলনের মাধ্যম মালিক পেজে যুক্ত নেই", color = Color(0xFF5D6B63), fontSize = 13.sp)
        else {
            // Any value other than the two known keys, including an empty initial value, falls
            // back to the prompt label.
            val channelLabel = when (channelState.value) {
                "mobile" -> "মোবাইল ব্যাংক"
                "bank" -> "ব্যাংক"
                else -> "মাধ্যম বাছুন"
            }
            // Only ready channels become options, so with mobileReady true and bankReady false the
            // picker offers just the mobile entry.
            val channelOptions = buildList {
                if (mobileReady) add("mobile" to "মোবাইল ব্যাংক")
                if (bankReady) add("bank" to "ব্যাংক")
            }
            PickFilter("পেমেন্ট", channelLabel, channelOptions, channelState.value, { channelState.value = it }, Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(10.dp))
        // The button is enabled when canWithdraw or open holds. With open true, a click only sets
        // openNoticeState. With open false, it launches PurchaseRoyalty on scope with the same
        // state holders this card reads.
        Button(
            onClick = {
                if (open) { openNoticeState.value = true } else { scope.launch { PurchaseRoyalty(context, channelState, noteState, scope, packState).invoke() } }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = canWithdraw || open,
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E6B34), contentColor = Color.White, disabledContainerColor = Color(0xFF9BB8A4), disabledContentColor = Color.White)
        ) { Text("টাকা উত্তোলন", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
        // The hint depends only on open and enough, so it can appear next to an enabled button.
        if (!open && !enough) Text("নূন্যতম ১০ টাকা হলে উত্তোলন করা যায়", Modifier.padding(top = 8.dp), color = Color(0xFF5D6B63), fontSize = 13.sp)
        // A blank or whitespace-only note adds no row.
        if (noteState.value.isNotBlank()) Text(noteState.value, Modifier.padding(top = 8.dp), color = RoyaltyGreen, fontSize = 13.sp)
    }
}
