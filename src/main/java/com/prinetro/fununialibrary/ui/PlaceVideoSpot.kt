/*
 * Records where a video will be placed on a page, but only after the paid-tool check for "video"
 * succeeds.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.PageVideo

internal suspend fun placeVideoSpot(
    context: Context,
    index: Int,
    x: Float,
    y: Float,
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
    videoSpot: MutableState<PageVideo.Spot?>,
) {
    val ok = guardPaidTool(
        context, toolLockTick, highlightMode, drawMode, textMode,
        commentMode, copyTextMode, copySelect, copySelectAsk, ruleMode,
        audioMode, videoMode, linkMode, imageMode, payTool, "video",
    )
    // When guardPaidTool returns false, videoSpot keeps its previous value and nothing else here
    // changes.
    if (!ok) return
    // The page index and tapped coordinates are wrapped in a Spot, and setting it non-null is the
    // only effect on success.
    videoSpot.value = PageVideo.Spot(index, x, y)
}
