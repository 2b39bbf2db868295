/*
 * Renders a month picker and a year picker side by side, reading and writing two integer states
 * that the caller owns, so a pick lands directly in the caller's state. Month options are fixed at
 * 1 to 12 and paired with the supplied labels, while year options come from the given list.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * monthLabels needs at least twelve entries, since the month options index labels 0 through 11
 * directly and a shorter list throws.
 */
internal class PaymentHistoryPeriodRow(
    private val monthLabels: List<String>,
    private val yearOptions: List<Int>,
    private val selectedMonth: MutableIntState,
    private val selectedYear: MutableIntState
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called inside a lazy list item with
     * this instance in scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // An out-of-range month shows empty text: 0 gives index -1 and no label, while 3 shows
            // monthLabels[2].
            PaymentPeriodPick(
                label = stringResource(R.string.sub_pay_month),
                // Selected month is 1-based; labels are indexed from 0
                value = selectedMonth.intValue
                    .minus(1)
                    .takeIf { it in monthLabels.indices }
                    ?.let { monthLabels[it] }
                    ?: "",
                options = (1..12).map { it to monthLabels[it - 1] },
                selectedValue = selectedMonth.intValue,
                onValueChange = remember<(Int) -> Unit> { { selectedMonth.intValue = it } },
                modifier = Modifier.weight(1.2f)
            )
            // Year text is the raw number, so a year missing from yearOptions still displays.
            // Weights 1.2 to 1 give the month field about 55% of the width left after spacing.
            PaymentPeriodPick(
                label = stringResource(R.string.sub_pay_year),
                value = selectedYear.intValue.toString(),
                options = yearOptions.map { it to it.toString() },
                selectedValue = selectedYear.intValue,
                onValueChange = remember<(Int) -> Unit> { { selectedYear.intValue = it } },
                modifier = Modifier.weight(1f)
            )
        }
    }
}
