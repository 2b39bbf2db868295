/*
 * Keeps the chosen TopReaderPeriod in a shared MutableStateFlow and mirrors it to private shared
 * preferences, with MONTH's api value as the default read. load and preferredPeriod(context) read
 * the stored value back into the flow. setPreferredPeriod updates the flow first and then saves
 * with apply, so the write finishes asynchronously.
 */
package com.prinetro.fununialibrary

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow

object PopularAuthorsPrefs {
    private const val prefsName = "popular_authors_prefs"
    private const val preferredKey = "preferred_period"
    const val pageLimit = 20

    val preferredPeriod = MutableStateFlow(TopReaderPeriod.MONTH)

    fun load(context: Context) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        preferredPeriod.value = TopReaderPeriod.fromApi(
            prefs.getString(preferredKey, TopReaderPeriod.MONTH.api)
        )
    }

    fun setPreferredPeriod(context: Context, period: TopReaderPeriod) {
        preferredPeriod.value = period
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString(preferredKey, period.api)
            .apply()
    }

    /**
     * Unlike load, this also returns the value it has just pushed into the flow.
     */
    fun preferredPeriod(context: Context): TopReaderPeriod {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val saved = TopReaderPeriod.fromApi(prefs.getString(preferredKey, TopReaderPeriod.MONTH.api))
        preferredPeriod.value = saved
        return saved
    }
}
