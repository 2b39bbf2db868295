/*
 * Returns a column-scoped composable that hands BookIncome the "bookSales" array and the current
 * year, month and day. Each change callback writes back into the caller's MutableIntState, so the
 * caller owns the selected date.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.json.JSONArray
import org.json.JSONObject

/**
 * A missing or non-array "bookSales" becomes an empty JSONArray, so BookIncome never gets null.
 * The int states are read during composition, so each callback write recomposes with the new date.
 */
internal fun BookIncomeColumn(
    data: JSONObject,
    bookYear: MutableIntState,
    bookMonth: MutableIntState,
    bookDay: MutableIntState,
): @Composable ColumnScope.() -> Unit = {
    BookIncome(
        bookSales = data.optJSONArray("bookSales") ?: JSONArray(),
        bookYear = bookYear.intValue,
        bookMonth = bookMonth.intValue,
        bookDay = bookDay.intValue,
        onBookYearChange = { value -> bookYear.intValue = value },
        onBookMonthChange = { value -> bookMonth.intValue = value },
        onBookDayChange = { value -> bookDay.intValue = value },
    )
}
