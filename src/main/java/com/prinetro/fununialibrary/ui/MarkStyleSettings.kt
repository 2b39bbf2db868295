/*
 * Writes the reader's tool and pin styles. Each public function updates one Compose state holder,
 * then stores the same value in the given SharedPreferences under a fixed key. Most delegate to
 * one of three private helpers chosen by value type; saveInkSettings and saveImageResizeEnabled
 * use their own editors. State is always set before the write, and values are stored as given,
 * with no range check.
 */
package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/*
 * The marking tools' and pins' styles, kept in ink_draw_prefs: each setter sets the reader's state
 * holder and stores the value, which new marks then take (see PdfMarkEdits for the marks' defaults).
 */

/** The hand-ink style: tool (pen, brush), colour, thickness in dp and opacity. */
internal fun saveInkSettings(
    prefs: SharedPreferences, inkTool: MutableState<String>, inkColor: MutableIntState,
    inkThickness: MutableFloatState, inkOpacity: MutableFloatState,
    tool: String, color: Int, thickness: Float, opacity: Float,
) {
    // All four ink fields are set first and then stored through one editor, so a single apply
    // records them together.
    inkTool.value = tool
    inkColor.intValue = color
    inkThickness.floatValue = thickness
    inkOpacity.floatValue = opacity
    // apply updates the in-memory preferences at once and writes to disk in the background; it
    // reports no result or failure to the caller.
    prefs.edit().putString("ink_tool", tool).putInt("ink_color", color)
        .putFloat("ink_thickness", thickness).putFloat("ink_opacity", opacity).apply()
}

/** The ruler's kind of line: straight, double, or smooth (freehand). */
internal fun saveRuleMethod(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "rule_method", state, value)
/**
 * Each one-liner binds a fixed key string to a typed helper. The key is the only link to the
 * stored value, so renaming it leaves the earlier value stranded under the old key.
 */
internal fun saveRuleColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "rule_color", state, value)
internal fun saveRuleThickness(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "rule_thickness", state, value)
internal fun saveRuleOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "rule_opacity", state, value)
internal fun saveBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "box_color", state, value)
internal fun saveBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "box_opacity", state, value)
/**
 * Values pass through unchecked: the sheet's slider limits text size to 8 to 40, but a caller here
 * may store any float, such as 0.
 */
internal fun saveTextSize(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "text_size", state, value)
internal fun saveTextFont(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "text_font", state, value)
internal fun saveTextColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "text_color", state, value)
internal fun saveTextOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "text_opacity", state, value)
internal fun saveCommentColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "comment_color", state, value)
internal fun saveCommentFont(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "comment_font", state, value)
internal fun saveCommentSize(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "comment_size", state, value)

// The pin tools' styles (audio, link, video, image), each under its own key.
internal fun saveAudioBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "audio_box_color", state, value)
/**
 * Audio keeps separate colour and opacity keys for the box, icon, name label, progress fill and
 * progress thumb.
 */
internal fun saveAudioIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "audio_icon_color", state, value)
internal fun saveAudioOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "audio_opacity", state, value)
internal fun saveAudioBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "audio_box_opacity", state, value)
internal fun saveAudioTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "audio_tip_color", state, value)
internal fun saveAudioTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "audio_tip_place", state, value)
internal fun saveAudioTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "audio_tip_opacity", state, value)
internal fun saveAudioProgressFillColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "audio_progress_fill_color", state, value)
internal fun saveAudioProgressFillOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "audio_progress_fill_opacity", state, value)
internal fun saveAudioProgressThumbColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "audio_progress_thumb_color", state, value)
internal fun saveAudioProgressThumbOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "audio_progress_thumb_opacity", state, value)
internal fun saveLinkIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "link_icon_color", state, value)
internal fun saveLinkTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "link_tip_color", state, value)
internal fun saveLinkTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "link_tip_place", state, value)
internal fun saveLinkTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "link_tip_opacity", state, value)
internal fun saveLinkOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "link_opacity", state, value)
internal fun saveVideoBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "video_box_color", state, value)
internal fun saveVideoBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "video_box_opacity", state, value)
internal fun saveVideoIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "video_icon_color", state, value)
internal fun saveVideoTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "video_tip_color", state, value)
/**
 * Tip places are stored as given; the sheet offers only the ids above and below, but any string is
 * kept.
 */
internal fun saveVideoTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "video_tip_place", state, value)
internal fun saveVideoTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "video_tip_opacity", state, value)
internal fun saveVideoOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "video_opacity", state, value)
internal fun saveImageIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "image_icon_color", state, value)
internal fun saveImageOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "image_opacity", state, value)
internal fun saveImageTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) = saveInt(prefs, "image_tip_color", state, value)
internal fun saveImageTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) = saveFloat(prefs, "image_tip_opacity", state, value)
internal fun saveImageTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "image_tip_place", state, value)
internal fun saveImageDesign(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "image_design", state, value)
/**
 * Stores only the preset id. The pixel side is derived from it through PageImage.presetOf when
 * needed, not stored.
 */
internal fun saveImageSizePreset(prefs: SharedPreferences, state: MutableState<String>, value: String) = saveString(prefs, "image_size_preset", state, value)

/**
 * Written out in full because the private helpers cover only String, Int and Float.
 */
internal fun saveImageResizeEnabled(prefs: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    state.value = value
    prefs.edit().putBoolean("image_resize_enabled", value).apply()
}

/**
 * Shared body of every String setter: the state is set first so the next recomposition shows the
 * choice, then one apply stores it.
 */
private fun saveString(prefs: SharedPreferences, key: String, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString(key, value).apply()
}

/**
 * Same order for Int values: the state holder first, then a single putInt and apply under the
 * given key.
 */
private fun saveInt(prefs: SharedPreferences, key: String, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt(key, value).apply()
}

/**
 * Same order for Float values, used by every thickness, size and opacity setter.
 */
private fun saveFloat(prefs: SharedPreferences, key: String, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat(key, value).apply()
}
