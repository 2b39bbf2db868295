/*
 * Picks the Bengali label for the update prompt's action button from the current UpdateKind and
 * draws it centred and semibold through AppText. Because kindState.value is read during
 * composition, the label follows later changes to that state.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun RowScope.LibraryUpdatePromptButtonText(kindState: MutableState<UpdateKind>) {
    val kind = kindState.value
    // Any kind other than these three gets the plain acknowledgement label.
    val label = when (kind) {
        UpdateKind.Data -> "আপডেট দিন"
        UpdateKind.App -> "ডাউনলোড করুন"
        UpdateKind.InstallApk -> "ইনস্টল করুন"
        else -> "ঠিক আছে"
    }
    AppText(
        text = label,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
