/*
 * Draws a heading, a 12 dp gap and then one row of three equal-width mini stats. The first two
 * stats come from counts in the data object, and the third is a money total from the optional
 * periods object, with each value formatted for display before it is shown.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
fun ColumnScope.RoyaltyStats(data: JSONObject, periods: JSONObject?) {
    Text("বই ও ডাউনলোড", color = RoyaltyGreen, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(12.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // optInt returns 0 for a missing or non-numeric key, so an absent count shows as zero
        // rather than failing.
        MiniStat("মোট প্রকাশিত বই", bnDigits(data.optInt("booksPublished").toString()), Modifier.weight(1f))
        MiniStat("পেইড ডাউনলোড", bnDigits(data.optInt("paidDownloads").toString()), Modifier.weight(1f))
        // Only a null periods object falls back to 0.0; a non-null object without "total" makes
        // optDouble return NaN, which reaches bnMoney as is.
        MiniStat("মোট প্রাপ্ত আয়", bnMoney(periods?.optDouble("total") ?: 0.0), Modifier.weight(1f))
    }
}
