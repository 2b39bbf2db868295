/*
 * Renders the reader's per-tool style sheet as a tab row over a scrolling panel, where the
 * selected tab index picks which group of controls is shown. Every control reads its value from
 * the parameters and reports edits through the matching callback, so the caller must pass the new
 * values back before any control moves. Three private helpers build the rows: a colour palette, a
 * labelled slider and a row of filter chips. Each helper emits its label and control straight into
 * the panel's Column. The admin translation switch is the exception: it reads and writes
 * ToolbarPlacementStore itself.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.ToolbarPlacementStore

/**
 * Colours offered by every colour row. The literals are Long because their top bit is set. toInt
 * keeps the low 32 bits as an ARGB Int, so SheetColors can compare the incoming Int value with an
 * entry directly.
 */
private val sheetPalette = listOf(
    0xFFE53935, 0xFFFB8C00, 0xFFFFEB3B, 0xFF43A047, 0xFF1B6B43, 0xFF1565C0, 0xFF0E3A7B, 0xFF6A1B9A,
    0xFF212121, 0xFFFFFFFF,
).map { it.toInt() }

/**
 * Choices for where a pin's name label sits. The first of each pair is the id passed to the
 * callback and compared with the current value; the second is the chip text. Shared by the audio,
 * link, video and image tabs.
 */
private val tipPlaces = listOf("above" to "উপরে", "below" to "নিচে")

/**
 * The reader's tool settings sheet: one tab per tool (pen, ruler, highlight, text, comment, audio,
 * link, video, image; library admins also get translation), each showing the tool's current
 * style and handing every change to its callback. It keeps nothing itself.
 */
@Composable
internal fun DrawSettingsSheet(
    settingsTabIndex: Int, onSettingsTabChange: (Int) -> Unit, libraryAdmin: Boolean,
    inkTool: String, inkColor: Int, inkThickness: Float, inkOpacity: Float,
    ruleMethod: String, ruleColor: Int, ruleThickness: Float, ruleOpacity: Float,
    boxColor: Int, boxOpacity: Float,
    textSize: Float, textFont: String, textColor: Int, textOpacity: Float,
    commentColor: Int, commentFont: String, commentSize: Float,
    onInkToolChange: (String) -> Unit, onInkColorChange: (Int) -> Unit, onInkThicknessChange: (Float) -> Unit,
    onInkOpacityChange: (Float) -> Unit, onRuleMethodChange: (String) -> Unit, onRuleColorChange: (Int) -> Unit,
    onRuleThicknessChange: (Float) -> Unit, onRuleOpacityChange: (Float) -> Unit, onBoxColorChange: (Int) -> Unit,
    onBoxOpacityChange: (Float) -> Unit, onTextSizeChange: (Float) -> Unit, onTextFontChange: (String) -> Unit,
    onTextColorChange: (Int) -> Unit, onTextOpacityChange: (Float) -> Unit, onCommentColorChange: (Int) -> Unit,
    onCommentFontChange: (String) -> Unit, onCommentSizeChange: (Float) -> Unit,
    audioBoxColor: Int, audioIconColor: Int, audioOpacity: Float, audioBoxOpacity: Float, audioTipColor: Int,
    audioTipPlace: String, audioTipOpacity: Float, audioProgressFillColor: Int, audioProgressFillOpacity: Float,
    audioProgressThumbColor: Int, audioProgressThumbOpacity: Float,
    onAudioBoxColorChange: (Int) -> Unit, onAudioIconColorChange: (Int) -> Unit, onAudioOpacityChange: (Float) -> Unit,
    onAudioBoxOpacityChange: (Float) -> Unit, onAudioTipColorChange: (Int) -> Unit, onAudioTipPlaceChange: (String) -> Unit,
    onAudioTipOpacityChange: (Float) -> Unit, onAudioProgressFillColorChange: (Int) -> Unit,
    onAudioProgressFillOpacityChange: (Float) -> Unit, onAudioProgressThumbColorChange: (Int) -> Unit,
    onAudioProgressThumbOpacityChange: (Float) -> Unit,
    linkIconColor: Int, linkTipColor: Int, linkTipPlace: String, linkTipOpacity: Float, linkMarkOpacity: Float,
    onLinkIconColorChange: (Int) -> Unit, onLinkTipColorChange: (Int) -> Unit, onLinkTipPlaceChange: (String) -> Unit,
    onLinkTipOpacityChange: (Float) -> Unit, onLinkMarkOpacityChange: (Float) -> Unit,
    videoBoxColor: Int, videoBoxOpacity: Float, videoIconColor: Int, videoTipColor: Int, videoTipPlace: String,
    videoTipOpacity: Float, videoOpacity: Float,
    onVideoBoxColorChange: (Int) -> Unit, onVideoBoxOpacityChange: (Float) -> Unit, onVideoIconColorChange: (Int) -> Unit,
    onVideoTipColorChange: (Int) -> Unit, onVideoTipPlaceChange: (String) -> Unit, onVideoTipOpacityChange: (Float) -> Unit,
    onVideoOpacityChange: (Float) -> Unit,
    imageIconColor: Int, imageOpacity: Float, imageTipColor: Int, imageTipOpacity: Float, imageTipPlace: String,
    imageDesign: String, imageSizePreset: String, imageResizeEnabled: Boolean,
    onImageIconColorChange: (Int) -> Unit, onImageOpacityChange: (Float) -> Unit, onImageTipColorChange: (Int) -> Unit,
    onImageTipOpacityChange: (Float) -> Unit, onImageTipPlaceChange: (String) -> Unit,
    onImageDesignChange: (String) -> Unit, onImageSizePresetChange: (String) -> Unit,
    onImageResizeEnabledChange: (Boolean) -> Unit,
) {
    // Tab titles in the order the when below expects: indices 0 to 8 are the tools, and the
    // admin-only title is appended last, so it is index 9.
    val tabs = listOf("কলম", "রুলার", "হাইলাইট", "লেখা", "মন্তব্য", "অডিও", "লিংক", "ভিডিও", "ইমেজ") +
        (if (libraryAdmin) listOf("অনুবাদ") else emptyList())
    // Font choices shared by the text and comment tabs; the first of each pair is what
    // onTextFontChange and onCommentFontChange receive.
    val fonts = listOf("default" to "সাধারণ", "serif" to "সেরিফ", "sans" to "স্যান্স", "mono" to "মনো", "cursive" to "হাতের")
    Surface(
        Modifier.fillMaxWidth(), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), Color.White,
        shadowElevation = 8.dp,
    ) {
        Column {
            // The selected tab is taken only from settingsTabIndex. Tapping a tab just calls
            // onSettingsTabChange, so the selection changes only after the caller passes the new
            // index back.
            PrimaryScrollableTabRow(selectedTabIndex = settingsTabIndex, edgePadding = 8.dp) {
                tabs.forEachIndexed { i, label ->
                    Tab(settingsTabIndex == i, { onSettingsTabChange(i) }, text = { Text(label, fontSize = 13.sp) })
                }
            }
            // The panel is capped at 300dp and scrolls, since a long tab cannot fit otherwise; the
            // audio tab alone has eleven controls.
            Column(Modifier.heightIn(max = 300.dp).verticalScroll(rememberScrollState()).padding(12.dp)) {
                // Each branch lists its controls from top to bottom. The Sheet helpers add no
                // wrapper of their own, so this Column stacks every label and control.
                when (settingsTabIndex) {
                    0 -> {
                        SheetChoices("কলমের ধরন", inkTool, listOf("pen" to "কলম", "brush" to "ব্রাশ"), onInkToolChange)
                        SheetColors("রং", inkColor, onInkColorChange)
                        // Ink thickness runs from 1 to 12. Every opacity slider in the sheet
                        // starts at 0.1, so a value set through the sheet never drops below that.
                        SheetSlider("পুরুত্ব", inkThickness, 1f..12f, onInkThicknessChange)
                        SheetSlider("স্বচ্ছতা", inkOpacity, 0.1f..1f, onInkOpacityChange)
                    }
                    1 -> {
                        // The ids straight, double and smooth are what onRuleMethodChange
                        // receives; the second of each pair is only the chip text.
                        SheetChoices(
                            "দাগের ধরন", ruleMethod,
                            listOf("straight" to "সোজা", "double" to "জোড়া", "smooth" to "মসৃণ"), onRuleMethodChange,
                        )
                        SheetColors("রং", ruleColor, onRuleColorChange)
                        // The ruler's thickness range is narrower than the ink's, topping out at 8
                        // instead of 12.
                        SheetSlider("পুরুত্ব", ruleThickness, 1f..8f, onRuleThicknessChange)
                        SheetSlider("স্বচ্ছতা", ruleOpacity, 0.1f..1f, onRuleOpacityChange)
                    }
                    2 -> {
                        SheetColors("রং", boxColor, onBoxColorChange)
                        SheetSlider("স্বচ্ছতা", boxOpacity, 0.1f..1f, onBoxOpacityChange)
                    }
                    3 -> {
                        SheetChoices("ফন্ট", textFont, fonts, onTextFontChange)
                        SheetColors("রং", textColor, onTextColorChange)
                        // Text size runs from 8 to 40; the comment tab's size slider stops at 32.
                        SheetSlider("আকার", textSize, 8f..40f, onTextSizeChange)
                        SheetSlider("স্বচ্ছতা", textOpacity, 0.1f..1f, onTextOpacityChange)
                    }
                    4 -> {
                        SheetChoices("ফন্ট", commentFont, fonts, onCommentFontChange)
                        SheetColors("রং", commentColor, onCommentColorChange)
                        SheetSlider("আকার", commentSize, 8f..32f, onCommentSizeChange)
                    }
                    5 -> {
                        // Audio has five colour/opacity pairs (box, icon, name label, progress
                        // fill and progress thumb) plus the label placement chips.
                        SheetColors("বক্সের রং", audioBoxColor, onAudioBoxColorChange)
                        SheetSlider("বক্সের স্বচ্ছতা", audioBoxOpacity, 0.1f..1f, onAudioBoxOpacityChange)
                        SheetColors("চিহ্নের রং", audioIconColor, onAudioIconColorChange)
                        SheetSlider("চিহ্নের স্বচ্ছতা", audioOpacity, 0.1f..1f, onAudioOpacityChange)
                        SheetColors("নামের রং", audioTipColor, onAudioTipColorChange)
                        SheetChoices("নামের জায়গা", audioTipPlace, tipPlaces, onAudioTipPlaceChange)
                        SheetSlider("নামের স্বচ্ছতা", audioTipOpacity, 0.1f..1f, onAudioTipOpacityChange)
                        SheetColors("অগ্রগতির রং", audioProgressFillColor, onAudioProgressFillColorChange)
                        SheetSlider("অগ্রগতির স্বচ্ছতা", audioProgressFillOpacity, 0.1f..1f, onAudioProgressFillOpacityChange)
                        SheetColors("নবের রং", audioProgressThumbColor, onAudioProgressThumbColorChange)
                        SheetSlider("নবের স্বচ্ছতা", audioProgressThumbOpacity, 0.1f..1f, onAudioProgressThumbOpacityChange)
                    }
                    6 -> {
                        SheetColors("চিহ্নের রং", linkIconColor, onLinkIconColorChange)
                        SheetSlider("চিহ্নের স্বচ্ছতা", linkMarkOpacity, 0.1f..1f, onLinkMarkOpacityChange)
                        SheetColors("নামের রং", linkTipColor, onLinkTipColorChange)
                        SheetChoices("নামের জায়গা", linkTipPlace, tipPlaces, onLinkTipPlaceChange)
                        SheetSlider("নামের স্বচ্ছতা", linkTipOpacity, 0.1f..1f, onLinkTipOpacityChange)
                    }
                    7 -> {
                        SheetColors("বক্সের রং", videoBoxColor, onVideoBoxColorChange)
                        SheetSlider("বক্সের স্বচ্ছতা", videoBoxOpacity, 0.1f..1f, onVideoBoxOpacityChange)
                        SheetColors("চিহ্নের রং", videoIconColor, onVideoIconColorChange)
                        SheetSlider("চিহ্নের স্বচ্ছতা", videoOpacity, 0.1f..1f, onVideoOpacityChange)
                        SheetColors("নামের রং", videoTipColor, onVideoTipColorChange)
                        SheetChoices("নামের জায়গা", videoTipPlace, tipPlaces, onVideoTipPlaceChange)
                        SheetSlider("নামের স্বচ্ছতা", videoTipOpacity, 0.1f..1f, onVideoTipOpacityChange)
                    }
                    8 -> {
                        SheetChoices(
                            "ফ্রেম", imageDesign,
                            listOf("plain" to "সাধারণ", "round" to "গোল", "frame" to "ফ্রেম"), onImageDesignChange,
                        )
                        // Size chips come from PageImage.sizePresets: each preset's id is reported
                        // and compared, and its label is shown.
                        SheetChoices("আকার", imageSizePreset, PageImage.sizePresets.map { it.id to it.label }, onImageSizePresetChange)
                        // The resize switch is built inline because the helpers cover only
                        // colours, sliders and chips. Its value goes straight to
                        // onImageResizeEnabledChange.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppText("আকার বদলানো", Modifier.weight(1f), fontSize = 13.sp)
                            Switch(imageResizeEnabled, onImageResizeEnabledChange)
                        }
                        SheetColors("চিহ্নের রং", imageIconColor, onImageIconColorChange)
                        SheetSlider("চিহ্নের স্বচ্ছতা", imageOpacity, 0.1f..1f, onImageOpacityChange)
                        SheetColors("নামের রং", imageTipColor, onImageTipColorChange)
                        SheetChoices("নামের জায়গা", imageTipPlace, tipPlaces, onImageTipPlaceChange)
                        SheetSlider("নামের স্বচ্ছতা", imageTipOpacity, 0.1f..1f, onImageTipOpacityChange)
                    }
                    else -> {
                        // admins only: translations come with their explanation
                        val context = LocalContext.current
                        // The switch's state is read from ToolbarPlacementStore when this branch
                        // first composes. It is dropped once another tab is chosen, so coming back
                        // to this tab reads the stored value again.
                        val explain = remember { mutableStateOf(ToolbarPlacementStore.translateWithExplain(context)) }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppText("ব্যাখ্যাসহ অনুবাদ", Modifier.weight(1f), fontSize = 13.sp)
                            // The store is written first, then the local state, so the switch
                            // flips at once without reading the store again.
                            Switch(explain.value, {
                                ToolbarPlacementStore.setTranslateWithExplain(context, it)
                                explain.value = it
                            })
                        }
                    }
                }
            }
        }
    }
}

/**
 * One colour row: a grey label, then a sideways-scrolling row of 28dp circles from sheetPalette.
 * The circle equal to value gets a thick ring; if value matches no palette entry, no circle is
 * marked. Tapping a circle passes its Int unchanged.
 */
@Composable
private fun SheetColors(label: String, value: Int, onChange: (Int) -> Unit) {
    AppText(label, fontSize = 13.sp, color = Color.DarkGray)
    Row(
        Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each circle's content description is the label followed by the colour as eight hex
        // digits. %08X prints a negative Int as its unsigned bit pattern, so colours with the top
        // bit set still read as eight digits.
        sheetPalette.forEach { c ->
            Box(
                Modifier
                    .size(28.dp)
                    .background(Color(c), CircleShape)
                    .border(if (c == value) 3.dp else 1.dp, if (c == value) Color(0xFF1B6B43) else Color.LightGray, CircleShape)
                    .semantics { contentDescription = "$label #%08X".format(c) }
                    .clickable { onChange(c) },
            )
        }
    }
}

/**
 * A grey label showing the value to one decimal, e.g. 3.14 shows as 3.1, above a slider over the
 * given range.
 */
@Composable
private fun SheetSlider(label: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    AppText("$label: " + "%.1f".format(value), fontSize = 13.sp, color = Color.DarkGray)
    // The slider gets the value clamped into range while the label prints it unclamped. Example: a
    // stored thickness of 15 on the 1 to 12 slider puts the thumb at 12 but the label still reads
    // 15.0. Every drag step goes to onChange.
    Slider(value.coerceIn(range), onChange, valueRange = range)
}

/**
 * A label over a sideways-scrolling row of chips. The chip whose id equals value is selected, none
 * is if value matches no id, and tapping a chip reports its id, not its text.
 */
@Composable
private fun SheetChoices(label: String, value: String, options: List<Pair<String, String>>, onChange: (String) -> Unit) {
    AppText(label, fontSize = 13.sp, color = Color.DarkGray)
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        options.forEach { (id, text) ->
            FilterChip(value == id, { onChange(id) }, { Text(text, fontSize = 12.sp) }, Modifier.padding(end = 6.dp))
        }
    }
}
