/*
 * Shows the text for a database update button inside a row, choosing between two string resources
 * from two flags.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
@Suppress("FunctionNaming") // Compose content helper uses the @Composable naming convention.
internal fun RowScope.Content(mandatory: Boolean, isUpdateAvailable: Boolean) {
    // Mandatory and available both yield the update-now text; only when both flags are false does
    // the label say already updated.
    val label =
            if (mandatory) {
                stringResource(R.string.db_update_now)
            } else if (isUpdateAvailable) {
                stringResource(R.string.db_update_now)
            } else {
                stringResource(R.string.db_already_updated)
            }
    AppText(label)
}
