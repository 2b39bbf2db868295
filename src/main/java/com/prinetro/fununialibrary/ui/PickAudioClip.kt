/*
 * Imports a picked audio file as a clip at a page spot, then updates shared Compose state so the
 * new clip opens in the deck. The steps run in order: the paid-tool gate, then the import on the
 * IO dispatcher, then either a toast and early return on failure, or pass consumption and UI state
 * updates on success.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PdfToolPass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickAudioClip(
    context: Context,
    audioDeck: PageAudio.Deck,
    toolLockTick: MutableIntState,
    highlightMode: MutableState<Boolean>,
    drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>,
    copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>,
    ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
    videoMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>,
    payTool: MutableState<String?>,
    ownMarkId: Int,
    spot: PageAudio.Spot,
    uri: Uri,
    audioRev: MutableIntState,
    openAudioId: MutableLongState,
    audioSpot: MutableState<PageAudio.Spot?>,
    recordOpen: MutableState<Boolean>
) {
    // Audio is a paid tool: stop unless the gate allows it.
    if (!guardPaidTool(
            context, toolLockTick, highlightMode, drawMode, textMode, commentMode,
            copyTextMode, copySelect, copySelectAsk, ruleMode, audioMode, videoMode,
            linkMode, imageMode, payTool, "audio"
        )
    ) return
    // Only the file import runs on Dispatchers.IO; the state writes below run back on the caller's
    // context.
    val clip = withContext(Dispatchers.IO) {
        PageAudio.import(context, ownMarkId, spot.page, spot.x, spot.y, uri)
    }
    // A null clip means nothing was stored, so no pass is consumed and no state changes.
    if (clip == null) {
        Toast.makeText(
            context,
            "\u0985\u09a1\u09bf\u0993 \u09a8\u09c7\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964 \u09ee \u09ae\u09c7\u0997\u09be\u09ac\u09be\u0987\u099f\u09c7\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09b0\u09be\u0996\u09c1\u09a8\u0964",
            Toast.LENGTH_LONG
        ).show()
        return
    }
    // The pass is used up only after the clip was stored.
    PdfToolPass.consume(context, "audio")
    // Incrementing the revision, for example from 3 to 4, gives Compose readers of audioRev a new
    // value even when the clip data itself lives elsewhere.
    audioRev.intValue = audioRev.intValue + 1
    openAudioId.longValue = clip.id
    // Clearing the pending spot and closing the recorder ends the placement step before the deck
    // opens the new clip.
    audioSpot.value = null
    recordOpen.value = false
    audioDeck.open(clip)
}
