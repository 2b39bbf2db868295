/*
 * Ends an audio recording and saves it as a clip on a page spot. If the paid-tool guard refuses,
 * nothing is saved. Otherwise the recording is finished on the IO dispatcher. On success, one
 * audio tool pass is used, a revision counter is bumped and the new clip's id is stored as held.
 * On failure, a toast is shown and the recorder closes.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PdfToolPass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stop recording -> save the clip for the current audio spot.
internal suspend fun audioRecordAction(
    ctx: Context, toolLockTick: androidx.compose.runtime.MutableIntState,
    hl: androidx.compose.runtime.MutableState<Boolean>, dr: androidx.compose.runtime.MutableState<Boolean>,
    tx: androidx.compose.runtime.MutableState<Boolean>, cm: androidx.compose.runtime.MutableState<Boolean>,
    ct: androidx.compose.runtime.MutableState<Boolean>, cp: androidx.compose.runtime.MutableState<CopySelectBox?>,
    copyAsk: androidx.compose.runtime.MutableState<Boolean>,
    rm: androidx.compose.runtime.MutableState<Boolean>, am: androidx.compose.runtime.MutableState<Boolean>,
    vdr: androidx.compose.runtime.MutableState<Boolean>, lk: androidx.compose.runtime.MutableState<Boolean>,
    imR: androidx.compose.runtime.MutableState<Boolean>, paidTool: androidx.compose.runtime.MutableState<String?>,
    recording: androidx.compose.runtime.MutableState<Boolean>, ownMarkId: Int, spot: PageAudio.Spot,
    recordOpen: androidx.compose.runtime.MutableState<Boolean>,
    audioSpot: androidx.compose.runtime.MutableState<PageAudio.Spot?>,
    audioRev: androidx.compose.runtime.MutableIntState,
    audioHeldId: androidx.compose.runtime.MutableLongState,
    audioNameAsk: androidx.compose.runtime.MutableState<Boolean>,
    audioNameText: androidx.compose.runtime.MutableState<String>
) {
    // Paid tool not allowed -> flag recording and stop here.
    if (!guardPaidTool(ctx, toolLockTick, hl, dr, tx, cm, ct, cp, copyAsk, rm, am, vdr, lk, imR, paidTool, "audio")) {
        recording.value = true; return
    }
    // Finishing the recording is heavy work; keep it off the UI thread.
    val clip = withContext(Dispatchers.IO) {
        // The clip is tied to ownMarkId and the spot's page, x and y, so the spot passed in
        // decides where it is saved.
        PageAudio.finishRecord(ctx, ownMarkId, spot.page, spot.x, spot.y)
    }
    if (clip == null) {
        Toast.makeText(ctx, "রেকর্ড সেভ হয়নি।", Toast.LENGTH_SHORT).show()
        // Clearing audioSpot along with closing the recorder means the user must pick a spot again
        // before retrying.
        recordOpen.value = false; audioSpot.value = null; return
    }
    // The pass is used only after a clip exists, so a failed save costs no pass.
    PdfToolPass.consume(ctx, "audio")
    // Bumping the counter, for example from 3 to 4, changes state that observers can read to
    // reload the page's clips.
    audioRev.intValue++
    audioHeldId.longValue = clip.id
    // Outside audio mode, ask for a name for the new clip.
    if (!am.value) {
        // The name text is reset so the prompt never shows a previous clip's name.
        audioNameAsk.value = true; audioNameText.value = ""
        // In audio mode, neither the prompt nor recordOpen is touched here.
        recordOpen.value = false
    }
}
