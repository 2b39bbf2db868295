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
 * Saves the server/URL link (create or edit).
 *
 * The pin write ([saveServerLinkPin]) runs on [Dispatchers.IO]; the UI settles
 * on the way back, so the form stays open until the pin has been saved.
 */
internal suspend fun saveServerLink(
    context: Context,
    editing: PageLink.Pin?,
    mode: String,
    serverId: Int,
    title: String,
    page: Int,
    align: Float,
    path: String,
    spot: PageLink.Spot?,
    ownMarkId: Int,
    linkRev: MutableIntState,
    linkForm: MutableState<String?>,
    linkSpot: MutableState<PageLink.Spot?>,
    linkMenu: MutableState<Boolean>,
    phoneLinkFile: MutableState<File?>,
    editingLinkId: MutableLongState
) {
    // The pin write runs on the IO dispatcher; the toast and state writes below run after it
    // returns, back on the caller's context.
    val saved = withContext(Dispatchers.IO) {
        saveServerLinkPin(editing, context, mode, serverId, title, page, align, path, spot, ownMarkId)
    }
    // Null means no pin was saved or revised.
    if (saved == null) {
        Toast.makeText(
            context,
            "\u09b2\u09bf\u0982\u0995 \u09ac\u09b8\u09be\u09a8\u09cb \u09af\u09be\u09af\u09bc\u09a8\u09bf",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        linkRev.intValue++ // reload the overlay
    }
    // The form state is reset on success and failure alike; the phone file pick is cleared too, so
    // the next form starts without one.
    linkForm.value = null
    linkSpot.value = null
    linkMenu.value = false
    phoneLinkFile.value = null
    editingLinkId.longValue = 0L
}
