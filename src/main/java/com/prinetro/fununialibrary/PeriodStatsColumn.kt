/*
 * Renders a heading and then one horizontally scrolling row of five fixed-width MiniStat cards.
 * Each card shows one income figure read from the periods object and formatted by bnMoney.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * Builds the content as a column-scoped lambda so the caller decides where it goes. The zero
 * fallback covers both a null periods object and a missing key.
 */
internal fun PeriodStatsColumn(periods: JSONObject?): @Composable ColumnScope.() -> Unit = {
    Text("আয়ের হিসাব", color = RoyaltyGreen, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(12.dp))
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The list order sets the cards' left-to-right order: daily, weekly, monthly, yearly,
        // total. optDouble falls back to 0.0 for a missing or non-numeric key, so {"daily": 120.5}
        // shows 120.5 first and bnMoney(0.0) in the other four. The five 108dp widths alone sum to
        // 540dp, and horizontalScroll lets the row run past a narrower screen.
        listOf(
            "দৈনিক আয়" to (periods?.optDouble("daily", 0.0) ?: 0.0),
            "সাপ্তাহিক আয়" to (periods?.optDouble("weekly", 0.0) ?: 0.0),
            "মাসিক আয়" to (periods?.optDouble("monthly", 0.0) ?: 0.0),
            "বার্ষিক আয়" to (periods?.optDouble("yearly", 0.0) ?: 0.0),
            "সর্বমোট আয়" to (periods?.optDouble("total", 0.0) ?: 0.0),
        ).forEach { (label, value) -> MiniStat(label, bnMoney(value), Modifier.width(108.dp)) }
    }
}
