package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/*
 * The marking tools' styles, kept in ink_draw_prefs: each setter sets the reader's state holder and
 * stores the value, which new marks then take (see PdfMarkEdits for the keys' defaults).
 */

/** The hand-ink style: tool (pen, brush), colour, thickness in dp and opacity. */
internal fun saveInkSettings(
    prefs: SharedPreferences, inkTool: MutableState<String>, inkColor: MutableIntState,
    inkThickness: MutableFloatState, inkOpacity: MutableFloatState,
    tool: String, color: Int, thickness: Float, opacity: Float,
) {
    inkTool.value = tool
    inkColor.intValue = color
    inkThickness.floatValue = thickness
    inkOpacity.floatValue = opacity
    prefs.edit().putString("ink_tool", tool).putInt("ink_color", color)
        .putFloat("ink_thickness", thickness).putFloat("ink_opacity", opacity).apply()
}

/** The ruler's kind of line: straight, double, or smooth (freehand). */
internal fun saveRuleMethod(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("rule_method", value).apply()
}

internal fun saveRuleColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "rule_color", state, value)
internal fun saveRuleThickness(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "rule_thickness", state, value)
internal fun saveRuleOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "rule_opacity", state, value)
internal fun saveBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "box_color", state, value)
internal fun saveBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "box_opacity", state, value)
internal fun saveTextSize(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "text_size", state, value)
internal fun saveTextColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "text_color", state, value)
internal fun saveTextOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "text_opacity", state, value)
internal fun saveCommentColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "comment_color", state, value)
internal fun saveCommentSize(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "comment_size", state, value)

internal fun saveTextFont(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("text_font", value).apply()
}

internal fun saveCommentFont(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("comment_font", value).apply()
}

private fun saveInt(prefs: SharedPreferences, key: String, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt(key, value).apply()
}

private fun saveFloat(prefs: SharedPreferences, key: String, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat(key, value).apply()
}
