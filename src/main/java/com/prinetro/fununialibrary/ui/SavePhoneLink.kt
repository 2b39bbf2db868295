/*
 * Saves a phone-file link pin, then resets the link form whatever the outcome. The write runs
 * through savePhoneLinkPin on Dispatchers.IO; back on the caller's context, a null result shows a
 * short toast while a saved pin bumps linkRev.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.PageLink

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the phone-file link (create or edit).
 *
 * The pin write ([savePhoneLinkPin]) runs off-main and returns the saved pin;
 * the UI settles on the way back.
 */
internal suspend fun savePhoneLink(
    context: Context,
    formKind: String,
    phone: File?,
    editing: PageLink.Pin?,
    targetId: Int,
    title: String,
    page: Int,
    align: Float,
    spot: PageLink.Spot?,
    ownMarkId: Int,
    linkRev: MutableIntState,
    linkForm: MutableState<String?>,
    linkSpot: MutableState<PageLink.Spot?>,
    linkMenu: MutableState<Boolean>,
    phoneLinkFile: MutableState<File?>,
    editingLinkId: MutableLongState
) {
    val saved = withContext(Dispatchers.IO) {
        savePhoneLinkPin(formKind, phone, editing, context, targetId, title, page, align, spot, ownMarkId)
    }
    // Null means no pin was written: nothing was being edited and no spot was set, or PageLink
    // returned null.
    if (saved == null) {
        Toast.makeText(
            context,
            "\u09b2\u09bf\u0982\u0995 \u09ac\u09b8\u09be\u09a8\u09cb \u09af\u09be\u09df\u09a8\u09bf",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        linkRev.intValue++ // reload the overlay
    }
    // These resets run on both branches, so a failed save also closes the form and menu.
    linkForm.value = null
    linkSpot.value = null
    linkMenu.value = false
    phoneLinkFile.value = null
    editingLinkId.longValue = 0L
}
