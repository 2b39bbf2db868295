/*
 * Returns a text button that closes a notice by setting the caller's openNotice flag to false.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/**
 * The flag is only written here, never read, so whatever the caller shows while it is true hides
 * on the next recomposition.
 */
internal fun NoticeDismissButton(openNotice: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = { openNotice.value = false }) { Text("পড়েছি", color = RoyaltyDark, fontWeight = FontWeight.SemiBold) }
}
