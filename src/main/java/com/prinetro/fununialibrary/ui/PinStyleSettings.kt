package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/*
 * The page tools' pin styles (audio, link, video, image), kept in ink_draw_prefs: each setter sets
 * the reader's state holder and stores the value under the key the reader reads at start.
 */

internal fun saveAudioBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("audio_box_color", value).apply()
}

internal fun saveAudioIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("audio_icon_color", value).apply()
}

internal fun saveAudioOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("audio_opacity", value).apply()
}

internal fun saveAudioBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("audio_box_opacity", value).apply()
}

internal fun saveAudioTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("audio_tip_color", value).apply()
}

internal fun saveAudioTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("audio_tip_place", value).apply()
}

internal fun saveAudioTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("audio_tip_opacity", value).apply()
}

internal fun saveAudioProgressFillColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("audio_progress_fill_color", value).apply()
}

internal fun saveAudioProgressFillOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("audio_progress_fill_opacity", value).apply()
}

internal fun saveAudioProgressThumbColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("audio_progress_thumb_color", value).apply()
}

internal fun saveAudioProgressThumbOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("audio_progress_thumb_opacity", value).apply()
}

internal fun saveLinkIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("link_icon_color", value).apply()
}

internal fun saveLinkTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("link_tip_color", value).apply()
}

internal fun saveLinkTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("link_tip_place", value).apply()
}

internal fun saveLinkTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("link_tip_opacity", value).apply()
}

internal fun saveLinkOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("link_opacity", value).apply()
}

internal fun saveVideoBoxColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("video_box_color", value).apply()
}

internal fun saveVideoBoxOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("video_box_opacity", value).apply()
}

internal fun saveVideoIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("video_icon_color", value).apply()
}

internal fun saveVideoTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("video_tip_color", value).apply()
}

internal fun saveVideoTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("video_tip_place", value).apply()
}

internal fun saveVideoTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("video_tip_opacity", value).apply()
}

internal fun saveVideoOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("video_opacity", value).apply()
}

internal fun saveImageIconColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("image_icon_color", value).apply()
}

internal fun saveImageOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("image_opacity", value).apply()
}

internal fun saveImageTipColor(prefs: SharedPreferences, state: MutableIntState, value: Int) {
    state.intValue = value
    prefs.edit().putInt("image_tip_color", value).apply()
}

internal fun saveImageTipOpacity(prefs: SharedPreferences, state: MutableFloatState, value: Float) {
    state.floatValue = value
    prefs.edit().putFloat("image_tip_opacity", value).apply()
}

internal fun saveImageTipPlace(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("image_tip_place", value).apply()
}

internal fun saveImageDesign(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("image_design", value).apply()
}

internal fun saveImageSizePreset(prefs: SharedPreferences, state: MutableState<String>, value: String) {
    state.value = value
    prefs.edit().putString("image_size_preset", value).apply()
}

internal fun saveImageResizeEnabled(prefs: SharedPreferences, state: MutableState<Boolean>, value: Boolean) {
    state.value = value
    prefs.edit().putBoolean("image_resize_enabled", value).apply()
}
