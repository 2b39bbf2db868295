package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.PageImage

// The reader shell's pieces that the page overlay draws: the fast scrollbar and the tool settings
// panel.

@Composable
internal fun FastScrollbar(listState: LazyListState, pageCount: Int, modifier: Modifier) {
    var dragging by remember { mutableStateOf(false) }
    Box(modifier.fillMaxHeight()) { CustomVerticalScrollbar(listState, pageCount, dragging) { dragging = it } }
}

/** Tool settings panel: the image tool's frame, size and resizing (kept in ink_draw_prefs). */
@Composable
internal fun ReaderSettingsPanel(
    inkPrefs: SharedPreferences, settingsTab: MutableIntState, inkTool: MutableState<String>, inkColor: MutableIntState,
    inkThickness: MutableFloatState, inkOpacity: MutableFloatState, ruleMethod: MutableState<String>,
    ruleColor: MutableIntState, ruleThickness: MutableFloatState, ruleOpacity: MutableFloatState,
    boxColor: MutableIntState, boxOpacity: MutableFloatState, textSize: MutableFloatState, textFont: MutableState<String>,
    textColor: MutableIntState, textOpacity: MutableFloatState, commentColor: MutableIntState,
    commentFont: MutableState<String>, commentSize: MutableFloatState, audioBoxColor: MutableIntState,
    audioIconColor: MutableIntState, audioOpacity: MutableFloatState, audioBoxOpacity: MutableFloatState,
    audioTipColor: MutableIntState, audioTipPlace: MutableState<String>, audioTipOpacity: MutableFloatState,
    audioProgressFillColor: MutableIntState, audioProgressFillOpacity: MutableFloatState,
    audioProgressThumbColor: MutableIntState, audioProgressThumbOpacity: MutableFloatState,
    linkIconColor: MutableIntState, linkTipColor: MutableIntState, linkTipPlace: MutableState<String>,
    linkTipOpacity: MutableFloatState, linkMarkOpacity: MutableFloatState, videoBoxColor: MutableIntState,
    videoBoxOpacity: MutableFloatState, videoIconColor: MutableIntState, videoTipColor: MutableIntState,
    videoTipPlace: MutableState<String>, videoTipOpacity: MutableFloatState, videoOpacity: MutableFloatState,
    imageIconColor: MutableIntState, imageOpacity: MutableFloatState, imageTipColor: MutableIntState,
    imageTipOpacity: MutableFloatState, imageTipPlace: MutableState<String>, imageDesign: MutableState<String>,
    imageSizePreset: MutableState<String>, imageResizeEnabled: MutableState<Boolean>,
) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), Color.White, shadowElevation = 8.dp) {
        Column(Modifier.padding(12.dp)) {
            AppText("ইমেজ", fontSize = 13.sp, color = Color.DarkGray)
            Row {
                for ((id, label) in listOf("plain" to "সাধারণ", "round" to "গোল", "frame" to "ফ্রেম")) {
                    FilterChip(imageDesign.value == id, {
                        imageDesign.value = id
                        inkPrefs.edit().putString("image_design", id).apply()
                    }, { Text(label) }, Modifier.padding(end = 6.dp))
                }
            }
            Row {
                for (preset in PageImage.sizePresets) {
                    FilterChip(imageSizePreset.value == preset.id, {
                        imageSizePreset.value = preset.id
                        inkPrefs.edit().putString("image_size", preset.id).apply()
                    }, { Text(preset.label, fontSize = 11.sp) }, Modifier.padding(end = 4.dp))
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("আকার বদলানো", Modifier.weight(1f))
                Switch(imageResizeEnabled.value, {
                    imageResizeEnabled.value = it
                    inkPrefs.edit().putBoolean("image_resize", it).apply()
                })
            }
        }
    }
}
