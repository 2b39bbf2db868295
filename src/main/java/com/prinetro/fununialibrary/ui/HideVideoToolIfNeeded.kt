/*
 * Keeps the marking tools mutually exclusive. applyMarkTool maps each tool name to its
 * MutableState, and hideVideoToolIfNeeded reuses it to switch video mode off once the video tool
 * is hidden. Both write into the caller's states directly.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.MutableState

/** If the video tool is hidden, turns video mode off */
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
    // Nothing is written unless video mode is currently on.
    if (hideVideoTool && videoMode.value) {
        // With on = false, only videoMode is cleared.
        applyMarkTool(context, highlightMode, drawMode, textMode, commentMode, copyTextMode,
            copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, "video", false)
    }
}

/**
 * Turns the marking tool [tool] on (every other tool off) or off. Leaving the copy tool drops its
 * selection.
 */
internal fun applyMarkTool(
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
    videoMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>,
    tool: String,
    on: Boolean
) {
    val modes = mapOf(
        "highlight" to highlightMode, "draw" to drawMode, "text" to textMode, "comment" to commentMode,
        "copy" to copyTextMode, "rule" to ruleMode, "audio" to audioMode, "video" to videoMode,
        "link" to linkMode, "image" to imageMode,
    )
    // When switching on, each mode becomes whether its name equals tool, so "draw" leaves only
    // drawMode true and an unknown name turns every mode off. When switching off, an unknown name
    // is ignored.
    if (on) modes.forEach { (name, mode) -> mode.value = name == tool } else modes[tool]?.value = false
    // Runs after either branch, so any call that leaves copy mode off also drops the selection and
    // its prompt.
    if (!copyTextMode.value) {
        copySelect.value = null
        copySelectAsk.value = false
    }
}
