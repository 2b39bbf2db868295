/*
 * Lays out the subscription summary inside a lazy list item. Once the numbers are ready it shows a
 * category chart, a collapsible download-stats section and a collapsible tool list. The tool list
 * appears only when the tool summary has rows. Until numbersReady turns true, a centred spinner
 * stands in for both sections. The caller owns every MutableState passed in. Here only
 * showDownloadStats and showToolStats are written, through the header toggles. walletTk and the
 * other states go unchanged to SubscriptionDownloadStats.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

@Composable
internal fun LazyItemScope.SubscriptionScreenItemContent(
    numbersReady: MutableState<Boolean>,
    phoneBreakdown: MutableState<PhoneBookBreakdown>,
    showDownloadStats: MutableState<Boolean>,
    context: Context,
    freeUsed: Int,
    paidUsed: Int,
    remaining: Int,
    remainDetail: String,
    walletTk: MutableState<Double>,
    canUnlockTools: MutableState<Boolean>,
    translateSpendTk: MutableState<Double>,
    ownAttached: MutableState<Int>,
    ownPaid: MutableState<Boolean>,
    ownExisting: MutableState<Int>,
    toolSummary: MutableState<PdfToolPass.Summary>,
    showToolStats: MutableState<Boolean>,
    onOpenBook: (File, String, Int) -> Unit
) {
    // The chart is skipped until the numbers are ready, so the breakdown is not drawn before
    // loading finishes.
    if (numbersReady.value) {
        SubscriptionCategoryChart(
            breakdown = phoneBreakdown.value,
            modifier = Modifier.padding(bottom = 14.dp)
        )
    }
    // The heading is drawn even while loading, so the user can toggle the section before the stats
    // exist.
    SubscriptionExpandHeader(
        title = stringResource(R.string.sub_heading),
        expanded = showDownloadStats.value,
        onToggle = remember { { showDownloadStats.value = !showDownloadStats.value } },
        fontSize = 18.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
    )
    if (!numbersReady.value) {
        Box(Modifier.fillMaxWidth().padding(vertical = 36.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = ProfileGreen)
        }
    } else {
        // Height and alpha animate together on entry and exit, so the content below slides instead
        // of jumping.
        AnimatedVisibility(
            visible = showDownloadStats.value,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            SubscriptionDownloadStats(
                context = context,
                freeUsed = freeUsed,
                paidUsed = paidUsed,
                remaining = remaining,
                remainDetail = remainDetail,
                walletTk = walletTk,
                canUnlockTools = canUnlockTools,
                translateSpendTk = translateSpendTk,
                ownAttached = ownAttached,
                ownPaid = ownPaid,
                ownExisting = ownExisting
            )
        }
        // An empty tool summary hides both the tool header and its list, so the section never
        // appears with nothing to expand.
        if (toolSummary.value.rows.isNotEmpty()) {
            SubscriptionExpandHeader(
                title = stringResource(R.string.sub_tools_title),
                expanded = showToolStats.value,
                onToggle = remember { { showToolStats.value = !showToolStats.value } },
                fontSize = 17.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
            )
            AnimatedVisibility(
                visible = showToolStats.value,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                SubscriptionToolList(toolSummary, onOpenBook)
            }
        }
    }
}
