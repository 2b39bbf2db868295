/*
 * Reloads the per-kind save summary for the range fromMillis to toMillis. The vault is measured on
 * the IO dispatcher, then kinds is replaced back on the caller's context with one row per measured
 * kind.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSaveKinds(
    context: Context,
    fromMillis: MutableState<Long>,
    toMillis: MutableState<Long>,
    kinds: MutableState<List<SaveKindRow>>,
) {
    val measured = withContext(Dispatchers.IO) {
        SharedDataVault.measure(context, fromMillis.value, toMillis.value)
    }
    // Keep the previous selection of each kind; new kinds start selected
    kinds.value = measured.map { raw ->
        val old = kinds.value.firstOrNull { it.id == raw.id }
        SaveKindRow(
            id = raw.id,
            title = raw.title,
            count = raw.count,
            books = raw.books,
            bytes = raw.bytes,
            selected = old?.selected ?: true,
        )
    }
}
