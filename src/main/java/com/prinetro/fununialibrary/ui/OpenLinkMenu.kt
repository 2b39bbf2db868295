/*
 * Starts placing a link at a tapped page point. Once the paid-tool check passes, it resets the
 * link editing state, records the spot and opens the link menu.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.PageLink

import java.io.File

internal suspend fun openLinkMenu(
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
    phoneLinkFile: MutableState<File?>,
    editingLinkId: MutableLongState,
    linkSpot: MutableState<PageLink.Spot?>,
    linkMenu: MutableState<Boolean>,
) {
    val ok = guardPaidTool(
        context, toolLockTick, highlightMode, drawMode, textMode,
        commentMode, copyTextMode, copySelect, copySelectAsk, ruleMode,
        audioMode, videoMode, linkMode, imageMode, payTool, "link",
    )
    // If guardPaidTool returns false for the tool name "link", every piece of link state stays
    // untouched.
    if (!ok) return
    // Clearing the file and setting the editing id to 0L keeps values from an earlier link out of
    // the menu.
    phoneLinkFile.value = null
    editingLinkId.longValue = 0L
    linkSpot.value = PageLink.Spot(index, x, y)
    // The spot is stored before the menu flag is raised, so the menu opens with its spot already
    // set.
    linkMenu.value = true
}
