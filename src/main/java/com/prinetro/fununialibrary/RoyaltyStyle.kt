package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/* Colours and small pieces of the royalty card and the notices. */

val RoyaltyGreen = Color(0xFF1E6B34)
val RoyaltyDark = Color(0xFF14332A)
val NoticeGreen = Color(0xFF1B6B43)
val NoticeGreenSoft = Color(0xFF2E9B57)

/** Western digits of [text] written as Bengali digits. */
fun bnDigits(text: String): String = text.map { if (it in '0'..'9') '০' + (it - '0') else it }.joinToString("")

/** An amount in taka with two decimals and Bengali digits, e.g. ৳১২.৫০. */
fun bnMoney(value: Double): String = "৳" + bnDigits("%.2f".format(java.util.Locale.US, if (value.isNaN()) 0.0 else value))

/** One small figure: its label over its value, on a white card. */
@Composable
fun MiniStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier.padding(4.dp).clip(RoundedCornerShape(12.dp)).background(Color.White).padding(10.dp)) {
        Text(label, color = Color(0xFF5D6B63), fontSize = 12.sp)
        Text(value, color = RoyaltyDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** One amount of the royalty card: its label over its value, centred. */
@Composable
fun MoneyPair(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier.padding(4.dp), horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
        Text(label, color = Color(0xFF5D6B63), fontSize = 12.sp)
        Text(value, color = RoyaltyDark, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** What the owner has withdrawn or asked to withdraw: the withdrawals' amounts, less the refused ones. */
fun JSONObject.withdrawnTotal(): Double {
    val rows = optJSONArray("withdrawals") ?: return 0.0
    return (0 until rows.length()).map { rows.getJSONObject(it) }
        .filter { it.optString("status") != "rejected" }.sumOf { it.optDouble("amount", 0.0) }
}
