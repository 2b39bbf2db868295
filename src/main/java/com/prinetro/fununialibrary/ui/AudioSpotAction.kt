/*
 * Turns a tap on a page into the pending audio spot, but only after the paid audio tool check
 * passes. The spot goes into the same audioSpot state that audioRecordAction clears when a
 * recording fails to save.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

// Opens an audio spot at the tapped page point once the paid audio tool is allowed.
internal suspend fun audioSpotAction(
    pageIndex: Int, x: Float, y: Float, ctx: Context, toolLockTick: androidx.compose.runtime.MutableIntState,
    hl: androidx.compose.runtime.MutableState<Boolean>, dr: androidx.compose.runtime.MutableState<Boolean>,
    tx: androidx.compose.runtime.MutableState<Boolean>, cm: androidx.compose.runtime.MutableState<Boolean>,
    ct: androidx.compose.runtime.MutableState<Boolean>, cp: androidx.compose.runtime.MutableState<CopySelectBox?>,
    copyAsk: androidx.compose.runtime.MutableState<Boolean>,
    rm: androidx.compose.runtime.MutableState<Boolean>, am: androidx.compose.runtime.MutableState<Boolean>,
    vdr: androidx.compose.runtime.MutableState<Boolean>, lk: androidx.compose.runtime.MutableState<Boolean>,
    imR: androidx.compose.runtime.MutableState<Boolean>, paidTool: androidx.compose.runtime.MutableState<String?>,
    audioSpot: androidx.compose.runtime.MutableState<PageAudio.Spot?>
) {
    // When the guard refuses, audioSpot keeps whatever value it had before, so no new spot opens.
    if (!guardPaidTool(ctx, toolLockTick, hl, dr, tx, cm, ct, cp, copyAsk, rm, am, vdr, lk, imR, paidTool, "audio")) return
    // Each tap replaces the previous spot, so only one spot is ever pending.
    audioSpot.value = PageAudio.Spot(pageIndex, x, y)
}
