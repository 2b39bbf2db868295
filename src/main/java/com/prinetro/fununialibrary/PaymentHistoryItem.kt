/*
 * Draws one row of a payment history list from a PaymentNote and its list position, without
 * holding any state. Left to right, the row shows a round badge with the position number, a middle
 * column with the date and book count, and a right-aligned column with the amount and a status
 * line.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One row of the payment history list: a numbered badge, the payment date and
 * book count, and the paid amount with its status.
 */
@Composable
internal fun PaymentHistoryItem(index: Int, note: PaymentNote) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The clip comes before the background, so the tinted fill is drawn as a circle and not as
        // a square.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color(0xFFE7F6F5)),
            contentAlignment = Alignment.Center
        ) {
            // Shows index + 1, so the item at index 0 is labelled 1.
            AppText(
                text = (index + 1).toString(),
                color = ProfileGreen,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // weight(1f) gives this column all the width left over, which pushes the amount column to
        // the row's right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // An empty or whitespace-only whenText falls back to the sub_pay_no_date string.
            AppText(
                text = note.whenText.ifBlank { stringResource(R.string.sub_pay_no_date) },
                color = Color(0xFF222222),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            // note.books is passed as the format argument of the sub_pay_books string.
            AppText(
                text = stringResource(R.string.sub_pay_books, note.books),
                modifier = Modifier.padding(top = 2.dp),
                color = ProfileMuted,
                fontSize = 12.sp
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The amount goes into the sub_pay_taka format string, and the column's End alignment
            // lines it up on the right with the status below it.
            AppText(
                text = stringResource(R.string.sub_pay_taka, note.amount),
                color = Color(0xFF14332A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The status text always comes from the sub_pay_success resource.
            AppText(
                text = stringResource(R.string.sub_pay_success),
                color = Color(0xFF1B6B43),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
