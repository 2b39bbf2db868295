package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.MutableState

/** اگر ابزار ویدئو پنهان باشد، مودِ ویدئو را خاموش می‌کند */
fun hideVideoToolIfNeeded(
    hideVideoTool: Boolean,
    videoMode: MutableState<Boolean>,
    context: Context,
    highlightMode: MutableState<Boolean>,
    drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>,
    copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>,
    ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>
) {
    // Acts only when video mode is on; hiding the tool leaves other modes alone.
    if (hideVideoTool && videoMode.value) {
        // Switches video off through applyMarkTool with "video" and false, not by clearing
        // videoMode directly.
        applyMarkTool(context, highlightMode, drawMode, textMode, commentMode, copyTextMode,
            copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, "video", false)
    }
}
