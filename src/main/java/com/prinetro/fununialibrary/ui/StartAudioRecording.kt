/*
 * Ends an audio take. The pause toggle flips between paused and running. The done action clears
 * the recording flags and launches startAudioRecording, which checks the paid audio tool, saves
 * the clip off the main thread and then asks for a name. The pass is consumed only after a clip is
 * saved, and a failed save closes the card and forgets the spot.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PdfToolPass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** পেইড টুল যাচাইয়ের পর নতুন অডিও ক্লিপ সেভ করে তার নাম চায়। */
internal suspend fun startAudioRecording(
    context: Context, toolLockTick: MutableIntState, highlightMode: MutableState<Boolean>, drawMode: MutableState<Boolean>, textMode: MutableState<Boolean>, commentMode: MutableState<Boolean>, copyTextMode: MutableState<Boolean>, copySelect: MutableState<CopySelectBox?>, copySelectAsk: MutableState<Boolean>, ruleMode: MutableState<Boolean>, audioMode: MutableState<Boolean>, videoMode: MutableState<Boolean>, linkMode: MutableState<Boolean>, imageMode: MutableState<Boolean>, payTool: MutableState<String?>, recording: MutableState<Boolean>, ownMarkId: Int, spot: PageAudio.Spot?, recordOpen: MutableState<Boolean>, audioSpot: MutableState<PageAudio.Spot?>, audioRev: MutableIntState, audioHeldId: MutableLongState, audioNameAsk: MutableState<Boolean>, audioNameText: MutableState<String>
) {
    // If guardPaidTool returns false, recording is set back to true, undoing finishRecording's
    // reset. Nothing is then loaded or consumed.
    if (!guardPaidTool(
            context, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool, "audio"
        )
    ) {
        recording.value = true
        return
    }
    // loadAudioClip runs on the IO dispatcher, and withContext resumes on the caller's context for
    // the state writes below.
    val clip = withContext(Dispatchers.IO) {
        loadAudioClip(context, ownMarkId, spot)
    }
    // A null clip means the save failed: a toast reports it, the card closes and the spot is
    // cleared.
    if (clip == null) {
        Toast.makeText(context, "রেকর্ড সেভ হয়নি।", Toast.LENGTH_SHORT).show()
        recordOpen.value = false
        audioSpot.value = null
        return
    }
    // This is the only place the pass is consumed, so a failed save leaves it unused.
    PdfToolPass.consume(context, "audio")
    // Bumping the revision counter lets readers keyed on it reload. The held id tells the name
    // prompt which clip it names.
    audioRev.intValue++
    audioHeldId.longValue = clip.id
    audioNameAsk.value = true
    audioNameText.value = ""
    recordOpen.value = false
}

/** Record card, pause button: pauses a running take or resumes a paused one. */
internal fun toggleRecordPause(context: Context, recordPaused: MutableState<Boolean>) {
    // Each flag flips only when the PageAudio call returns true, so a failed pause or resume keeps
    // the old state.
    if (recordPaused.value) {
        if (PageAudio.resumeRecord(context)) recordPaused.value = false
    } else {
        if (PageAudio.pauseRecord(context)) recordPaused.value = true
    }
}

/** Record card, done button: the take ends and is saved as a clip at the chosen spot. */
internal fun finishRecording(
    scope: CoroutineScope, audioSpot: MutableState<PageAudio.Spot?>, recording: MutableState<Boolean>,
    recordPaused: MutableState<Boolean>, context: Context, toolLockTick: MutableIntState,
    highlightMode: MutableState<Boolean>, drawMode: MutableState<Boolean>, textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>, copyTextMode: MutableState<Boolean>, copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>, ruleMode: MutableState<Boolean>, audioMode: MutableState<Boolean>,
    videoMode: MutableState<Boolean>, linkMode: MutableState<Boolean>, imageMode: MutableState<Boolean>,
    payTool: MutableState<String?>, ownMarkId: Int, recordOpen: MutableState<Boolean>, audioRev: MutableIntState,
    audioHeldId: MutableLongState, audioNameAsk: MutableState<Boolean>, audioNameText: MutableState<String>,
) {
    // Both flags clear before the coroutine starts. audioSpot.value is read inside the coroutine,
    // when it runs.
    recording.value = false
    recordPaused.value = false
    scope.launch {
        startAudioRecording(
            context, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect, copySelectAsk,
            ruleMode, audioMode, videoMode, linkMode, imageMode, payTool, recording, ownMarkId, audioSpot.value, recordOpen,
            audioSpot, audioRev, audioHeldId, audioNameAsk, audioNameText,
        )
    }
}
