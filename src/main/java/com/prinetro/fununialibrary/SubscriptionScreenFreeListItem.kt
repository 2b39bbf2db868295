/*
 * Draws the collapsible header for the free-book list inside a lazy list item. The title shows the
 * list size, and tapping it flips showFreeList. The caller owns both states.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.SubscriptionScreenFreeListItem(
    freeBooks: MutableState<List<SubscriptionBook>>,
    showFreeList: MutableState<Boolean>
) {
    SubscriptionExpandHeader(
        title = stringResource(
            R.string.sub_free_list_header,
            toBengali(freeBooks.value.size),
        ),
        expanded = showFreeList.value,
        onToggle = remember { { showFreeList.value = !showFreeList.value } },
        fontSize = 16.sp,
        modifier = Modifier.padding(top = 8.dp, bottom = 6.dp)
    )
}
