/*
 * Renders the database update screen's comparison table: three rows, each pairing a local value
 * passed in by the caller with the matching field of the server's version response. The two
 * MutableState parameters are only read here, so whoever owns them drives recomposition when
 * loading finishes or data arrives.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
@Suppress("FunctionNaming") // Compose content helper uses the @Composable naming convention.
internal fun ColumnScope.Content(
        isServerLoading: MutableState<Boolean>,
        serverData: MutableState<VersionResponse?>,
        currentDbVersion: Int,
        currentBookCount: Int,
        currentDbSize: Double
) {
    // The inner column pads the rows and left-aligns them inside the caller's column.
    Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Version
        val loadingText = stringResource(R.string.db_loading)
        // Each remote value follows the same order: while loading it shows the loading text,
        // otherwise the server field, or "-" if the response or the field is null. For size, the
        // "-" fallback still goes through the MB format string, while the loading text does not.
        UpdateInfoRow(
                label = stringResource(R.string.db_version),
                localVal = currentDbVersion.toString(),
                remoteVal =
                        if (isServerLoading.value) loadingText
                        else serverData.value?.version?.toString() ?: "-",
                isLoading = isServerLoading.value
        )
        // Total books
        UpdateInfoRow(
                label = stringResource(R.string.db_total_books),
                localVal = currentBookCount.toString(),
                remoteVal =
                        if (isServerLoading.value) loadingText
                        else serverData.value?.totalbooks?.toString() ?: "-",
                isLoading = isServerLoading.value
        )
        // Database size
        UpdateInfoRow(
                label = stringResource(R.string.db_size),
                localVal = stringResource(R.string.dbupdate_mb_value, currentDbSize.toString()),
                remoteVal =
                        if (isServerLoading.value) loadingText
                        else stringResource(R.string.dbupdate_mb_value, serverData.value?.db_size?.toString() ?: "-"),
                isLoading = isServerLoading.value
        )
    }
}
