/*
 * Draws a full-width text button in a lazy list item that raises a shared count by 20 on each
 * click; the caller supplies the state, so every reader of it sees the change.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.R

internal class ShownCountButton(
    private val shownCount: MutableIntState
) {
    @Composable
    fun LazyItemScope.Content() {
        TextButton(
            onClick = remember { { shownCount.intValue = shownCount.intValue + 20 } },
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            content = { Text(stringResource(R.string.history_load_more)) },
        )
    }
}
