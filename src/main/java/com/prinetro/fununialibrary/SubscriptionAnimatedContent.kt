/*
 * Shows a vertical column of seven subscription summary cards, each built from a title, a headline
 * value, a detail line, two colours and two icons. The plain Int and String fields are fixed when
 * the object is built. The MutableState fields are read through .value during composition, so
 * changes to them recompose the cards without a new instance. Wallet, unlock, translation-spend
 * and own-book figures come from these states. The wallet and own-attached cards pick their detail
 * text from a Boolean state.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

/**
 * freeUsed, paidUsed, remaining and remainDetail are snapshots, so changing them means
 * constructing a new SubscriptionAnimatedContent; the MutableState fields stay live.
 */
internal class SubscriptionAnimatedContent(
    private val context: Context,
    private val freeUsed: Int,
    private val paidUsed: Int,
    private val remaining: Int,
    private val remainDetail: String,
    private val walletTk: MutableState<Double>,
    private val canUnlockTools: MutableState<Boolean>,
    private val translateSpendTk: MutableState<Double>,
    private val ownAttached: MutableState<Int>,
    private val ownPaid: MutableState<Boolean>,
    private val ownExisting: MutableState<Int>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Cards appear top to bottom in declaration order, aligned to the start edge, so
        // reordering the calls below reorders the screen.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading canUnlockTools.value here subscribes this composition to it, so flipping the
            // flag swaps the detail between the ok and need strings.
            SubscriptionFeatureCard(
                stringResource(R.string.sub_wallet),
                stringResource(R.string.sub_taka, walletTk.value),
                if (canUnlockTools.value) {
                    // toInt truncates the fee toward zero, so a fee of 12.75 is shown as 12 in
                    // both branches.
                    stringResource(R.string.sub_wallet_ok, toolFee(context).toInt())
                } else {
                    stringResource(R.string.sub_wallet_need, toolFee(context).toInt())
                },
                Color(0xFF1B6B43),
                Color(0xFFE8F5E9),
                Icons.Default.AccountBalanceWallet,
                Icons.Default.AccountBalanceWallet,
            )
            // The literal 20 is passed as the format argument of the free-books detail string, not
            // read from any field.
            SubscriptionFeatureCard(
                stringResource(R.string.sub_free_books),
                stringResource(R.string.sub_count, freeUsed),
                stringResource(R.string.sub_free_detail, 20),
                Color(0xFF2E7D32),
                Color(0xFFEAF7EE),
                Icons.Default.WorkspacePremium,
                Icons.Default.WorkspacePremium,
            )
            SubscriptionFeatureCard(
                stringResource(R.string.sub_paid_books),
                stringResource(R.string.sub_count, paidUsed),
                stringResource(R.string.sub_paid_detail),
                Color(0xFFB8892D),
                Color(0xFFFFF6E5),
                Icons.Default.MenuBook,
                Icons.Default.MenuBook,
                )
            // remainDetail is shown verbatim with no resource lookup, unlike every other detail
            // line here.
            SubscriptionFeatureCard(
                stringResource(R.string.sub_can_download),
                stringResource(R.string.sub_count, remaining),
                remainDetail,
                Color(0xFF2F6FED),
                Color(0xFFEDF3FF),
                Icons.Default.WorkspacePremium,
                Icons.Default.WorkspacePremium,
            )
            SubscriptionFeatureCard(
                stringResource(R.string.sub_translate_spent),
                stringResource(R.string.sub_taka, translateSpendTk.value),
                stringResource(R.string.sub_translate_detail),
                Color(0xFF00838F),
                Color(0xFFE0F7FA),
                Icons.Default.MenuBook,
                Icons.Default.MenuBook,
            )
            // ownPaid.value chooses between the paid and free detail strings; both receive 20 and
            // the truncated ownAttachFee, so only the template differs.
            SubscriptionFeatureCard(
                stringResource(R.string.sub_own_attached),
                stringResource(R.string.sub_count, ownAttached.value),
                if (ownPaid.value) {
                    stringResource(R.string.sub_own_paid_detail, 20, ownAttachFee(context).toInt())
                } else {
                    stringResource(R.string.sub_own_free_detail, 20, ownAttachFee(context).toInt())
                },
                Color(0xFF6F52B9),
                Color(0xFFF3EEFF),
                Icons.Default.Link,
                Icons.Default.Link,
            )
            // This call alone passes two different icons, Schedule then LibraryAdd; every other
            // card repeats the same icon twice.
            SubscriptionFeatureCard(
                stringResource(R.string.sub_own_existing),
                stringResource(R.string.sub_count, ownExisting.value),
                stringResource(R.string.sub_own_existing_detail),
                Color(0xFF2E9B57),
                Color(0xFFE8F7EE),
                Icons.Default.Schedule,
                Icons.Default.LibraryAdd,
            )
        }
    }
}
