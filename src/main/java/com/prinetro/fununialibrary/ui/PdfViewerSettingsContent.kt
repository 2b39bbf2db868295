/*
 * Builds the PDF viewer's drawing settings sheet by linking Compose state holders owned by the
 * caller to DrawSettingsSheet, which sees only plain values and change callbacks. On each
 * composition the function reads the current value of every holder, clamps the selected tab to the
 * range that ToolbarPlacementStore.isLibraryAdmin() allows, and passes it all down. Each callback
 * sends a user edit to a save helper, together with the shared SharedPreferences and the holder
 * that the edit belongs to. Because the holders are read during composition, a change to any of
 * them recomposes this function and sends the new value to the sheet.
 */
package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.prinetro.fununialibrary.ToolbarPlacementStore

/**
 * Must be called inside an AnimatedVisibility content block, because it extends
 * AnimatedVisibilityScope. The caller owns every holder parameter. Inside this function only
 * settingsTab is assigned directly; every other holder is handed to its save helper, and any
 * writes happen there. The clamp of settingsTab affects only the index shown, not the stored
 * value. A non-admin whose stored tab is 9 sees tab 8, and a stored -1 shows as 0. settingsTab
 * keeps the out-of-range number until the sheet reports a tab change.
 */
@Composable
internal fun AnimatedVisibilityScope.PdfViewerSettingsContent(
    inkPrefs: SharedPreferences,
    settingsTab: MutableIntState,
    inkTool: MutableState<String>,
    inkColor: MutableIntState,
    inkThickness: MutableFloatState,
    inkOpacity: MutableFloatState,
    ruleMethod: MutableState<String>,
    ruleColor: MutableIntState,
    ruleThickness: MutableFloatState,
    ruleOpacity: MutableFloatState,
    boxColor: MutableIntState,
    boxOpacity: MutableFloatState,
    textSize: MutableFloatState,
    textFont: MutableState<String>,
    textColor: MutableIntState,
    textOpacity: MutableFloatState,
    commentColor: MutableIntState,
    commentFont: MutableState<String>,
    commentSize: MutableFloatState,
    audioBoxColor: MutableIntState,
    audioIconColor: MutableIntState,
    audioOpacity: MutableFloatState,
    audioBoxOpacity: MutableFloatState,
    audioTipColor: MutableIntState,
    audioTipPlace: MutableState<String>,
    audioTipOpacity: MutableFloatState,
    audioProgressFillColor: MutableIntState,
    audioProgressFillOpacity: MutableFloatState,
    audioProgressThumbColor: MutableIntState,
    audioProgressThumbOpacity: MutableFloatState,
    linkIconColor: MutableIntState,
    linkTipColor: MutableIntState,
    linkTipPlace: MutableState<String>,
    linkTipOpacity: MutableFloatState,
    linkMarkOpacity: MutableFloatState,
    videoBoxColor: MutableIntState,
    videoBoxOpacity: MutableFloatState,
    videoIconColor: MutableIntState,
    videoTipColor: MutableIntState,
    videoTipPlace: MutableState<String>,
    videoTipOpacity: MutableFloatState,
    videoOpacity: MutableFloatState,
    imageIconColor: MutableIntState,
    imageOpacity: MutableFloatState,
    imageTipColor: MutableIntState,
    imageTipOpacity: MutableFloatState,
    imageTipPlace: MutableState<String>,
    imageDesign: MutableState<String>,
    imageSizePreset: MutableState<String>,
    imageResizeEnabled: MutableState<Boolean>,
) {
                    // Library admins get one extra settings tab.
                    val settingsTabIndex = settingsTab.intValue
                        .coerceIn(0, if (ToolbarPlacementStore.isLibraryAdmin()) 9 else 8)
                    // Remembered with no key, so the lambda is built once for this position in the
                    // composition and keeps its identity across recompositions. The lambda
                    // captures the settingsTab holder from the first composition. If the caller
                    // later passes a different holder, tab changes still go to the first one.
                    val onSettingsTabChange = remember {
                        { index: Int -> settingsTab.intValue = index }
                    }
                    // The admin flag is read again here and passed as a plain Boolean next to the
                    // index that the earlier read clamped. With that earlier read true, the clamp
                    // allows index 9; with it false, the highest index is 8.
                    val libraryAdmin = ToolbarPlacementStore.isLibraryAdmin()
                    // Each value argument is read from its holder during this composition. Each
                    // on...Change callback is wrapped in remember(inkPrefs), so only a new
                    // inkPrefs instance rebuilds the callbacks, and holders passed in later
                    // compositions are not seen by callbacks that are already remembered. The ink
                    // callbacks differ from the rest: saveInkSettings takes all four ink holders
                    // and all four values. Each ink callback puts its new value in its own slot
                    // and reads the other three from the holders when it is called, not when it is
                    // remembered. For example, if the tool is "pen", the thickness is 4 and the
                    // opacity is 0.5, then onInkColorChange(c) calls saveInkSettings(..., "pen",
                    // c, 4f, 0.5f). Every other callback passes only its own value and holder to
                    // its helper.
                    DrawSettingsSheet(
                        settingsTabIndex = settingsTabIndex,
                        onSettingsTabChange = onSettingsTabChange,
                        libraryAdmin = libraryAdmin,
                        inkTool = inkTool.value,
                        inkColor = inkColor.intValue,
                        inkThickness = inkThickness.floatValue,
                        inkOpacity = inkOpacity.floatValue,
                        ruleMethod = ruleMethod.value,
                        ruleColor = ruleColor.intValue,
                        ruleThickness = ruleThickness.floatValue,
                        ruleOpacity = ruleOpacity.floatValue,
                        boxColor = boxColor.intValue,
                        boxOpacity = boxOpacity.floatValue,
                        textSize = textSize.floatValue,
                        textFont = textFont.value,
                        textColor = textColor.intValue,
                        textOpacity = textOpacity.floatValue,
                        commentColor = commentColor.intValue,
                        commentFont = commentFont.value,
                        commentSize = commentSize.floatValue,
                        onInkToolChange = remember(inkPrefs) {
                            { value ->
                                saveInkSettings(
                                    inkPrefs,
                                    inkTool,
                                    inkColor,
                                    inkThickness,
                                    inkOpacity,
                                    value,
                                    inkColor.intValue,
                                    inkThickness.floatValue,
                                    inkOpacity.floatValue
                                )
                            }
                        },
                        onInkColorChange = remember(inkPrefs) {
                            { value ->
                                saveInkSettings(
                                    inkPrefs,
                                    inkTool,
                                    inkColor,
                                    inkThickness,
                                    inkOpacity,
                                    inkTool.value,
                                    value,
                                    inkThickness.floatValue,
                                    inkOpacity.floatValue
                                )
                            }
                        },
                        onInkThicknessChange = remember(inkPrefs) {
                            { value ->
                                saveInkSettings(
                                    inkPrefs,
                                    inkTool,
                                    inkColor,
                                    inkThickness,
                                    inkOpacity,
                                    inkTool.value,
                                    inkColor.intValue,
                                    value,
                                    inkOpacity.floatValue
                                )
                            }
                        },
                        onInkOpacityChange = remember(inkPrefs) {
                            { value ->
                                saveInkSettings(
                                    inkPrefs,
                                    inkTool,
                                    inkColor,
                                    inkThickness,
                                    inkOpacity,
                                    inkTool.value,
                                    inkColor.intValue,
                                    inkThickness.floatValue,
                                    value
                                )
                            }
                        },
                        onRuleMethodChange = remember(inkPrefs) {
                            { value ->
                                saveRuleMethod(inkPrefs, ruleMethod, value)
                            }
                        },
                        onRuleColorChange = remember(inkPrefs) {
                            { value ->
                                saveRuleColor(inkPrefs, ruleColor, value)
                            }
                        },
                        onRuleThicknessChange = remember(inkPrefs) {
                            { value ->
                                saveRuleThickness(inkPrefs, ruleThickness, value)
                            }
                        },
                        onRuleOpacityChange = remember(inkPrefs) {
                            { value ->
                                saveRuleOpacity(inkPrefs, ruleOpacity, value)
                            }
                        },
                        onBoxColorChange = remember(inkPrefs) {
                            { value ->
                                saveBoxColor(inkPrefs, boxColor, value)
                            }
                        },
                        onBoxOpacityChange = remember(inkPrefs) {
                            { value ->
                                saveBoxOpacity(inkPrefs, boxOpacity, value)
                            }
                        },
                        onTextSizeChange = remember(inkPrefs) {
                            { value ->
                                saveTextSize(inkPrefs, textSize, value)
                            }
                        },
                        onTextFontChange = remember(inkPrefs) {
                            { value ->
                                saveTextFont(inkPrefs, textFont, value)
                            }
                        },
                        onTextColorChange = remember(inkPrefs) {
                            { value ->
                                saveTextColor(inkPrefs, textColor, value)
                            }
                        },
                        onTextOpacityChange = remember(inkPrefs) {
                            { value ->
                                saveTextOpacity(inkPrefs, textOpacity, value)
                            }
                        },
                        onCommentColorChange = remember(inkPrefs) {
                            { value ->
                                saveCommentColor(inkPrefs, commentColor, value)
                            }
                        },
                        onCommentFontChange = remember(inkPrefs) {
                            { value ->
                                saveCommentFont(inkPrefs, commentFont, value)
                            }
                        },
                        onCommentSizeChange = remember(inkPrefs) {
                            { value ->
                                saveCommentSize(inkPrefs, commentSize, value)
                            }
                        },
                        audioBoxColor = audioBoxColor.intValue,
                        audioIconColor = audioIconColor.intValue,
                        audioOpacity = audioOpacity.floatValue,
                        audioBoxOpacity = audioBoxOpacity.floatValue,
                        audioTipColor = audioTipColor.intValue,
                        audioTipPlace = audioTipPlace.value,
                        audioTipOpacity = audioTipOpacity.floatValue,
                        audioProgressFillColor = audioProgressFillColor.intValue,
                        audioProgressFillOpacity = audioProgressFillOpacity.floatValue,
                        audioProgressThumbColor = audioProgressThumbColor.intValue,
                        audioProgressThumbOpacity = audioProgressThumbOpacity.floatValue,
                        onAudioBoxColorChange = remember(inkPrefs) { { v -> saveAudioBoxColor(inkPrefs, audioBoxColor, v) } },
                        onAudioIconColorChange = remember(inkPrefs) { { v -> saveAudioIconColor(inkPrefs, audioIconColor, v) } },
                        onAudioOpacityChange = remember(inkPrefs) { { v -> saveAudioOpacity(inkPrefs, audioOpacity, v) } },
                        onAudioBoxOpacityChange = remember(inkPrefs) { { v -> saveAudioBoxOpacity(inkPrefs, audioBoxOpacity, v) } },
                        onAudioTipColorChange = remember(inkPrefs) { { v -> saveAudioTipColor(inkPrefs, audioTipColor, v) } },
                        onAudioTipPlaceChange = remember(inkPrefs) { { v -> saveAudioTipPlace(inkPrefs, audioTipPlace, v) } },
                        onAudioTipOpacityChange = remember(inkPrefs) { { v -> saveAudioTipOpacity(inkPrefs, audioTipOpacity, v) } },
                        onAudioProgressFillColorChange = remember(inkPrefs) { { v -> saveAudioProgressFillColor(inkPrefs, audioProgressFillColor, v) } },
                        onAudioProgressFillOpacityChange = remember(inkPrefs) { { v -> saveAudioProgressFillOpacity(inkPrefs, audioProgressFillOpacity, v) } },
                        onAudioProgressThumbColorChange = remember(inkPrefs) { { v -> saveAudioProgressThumbColor(inkPrefs, audioProgressThumbColor, v) } },
                        onAudioProgressThumbOpacityChange = remember(inkPrefs) { { v -> saveAudioProgressThumbOpacity(inkPrefs, audioProgressThumbOpacity, v) } },
                        linkIconColor = linkIconColor.intValue,
                        linkTipColor = linkTipColor.intValue,
                        linkTipPlace = linkTipPlace.value,
                        linkTipOpacity = linkTipOpacity.floatValue,
                        linkMarkOpacity = linkMarkOpacity.floatValue,
                        onLinkIconColorChange = remember(inkPrefs) { { v -> saveLinkIconColor(inkPrefs, linkIconColor, v) } },
                        onLinkTipColorChange = remember(inkPrefs) { { v -> saveLinkTipColor(inkPrefs, linkTipColor, v) } },
                        onLinkTipPlaceChange = remember(inkPrefs) { { v -> saveLinkTipPlace(inkPrefs, linkTipPlace, v) } },
                        onLinkTipOpacityChange = remember(inkPrefs) { { v -> saveLinkTipOpacity(inkPrefs, linkTipOpacity, v) } },
                        onLinkMarkOpacityChange = remember(inkPrefs) { { v -> saveLinkOpacity(inkPrefs, linkMarkOpacity, v) } },
                        videoBoxColor = videoBoxColor.intValue,
                        videoBoxOpacity = videoBoxOpacity.floatValue,
                        videoIconColor = videoIconColor.intValue,
                        videoTipColor = videoTipColor.intValue,
                        videoTipPlace = videoTipPlace.value,
                        videoTipOpacity = videoTipOpacity.floatValue,
                        videoOpacity = videoOpacity.floatValue,
                        onVideoBoxColorChange = remember(inkPrefs) { { v -> saveVideoBoxColor(inkPrefs, videoBoxColor, v) } },
                        onVideoBoxOpacityChange = remember(inkPrefs) { { v -> saveVideoBoxOpacity(inkPrefs, videoBoxOpacity, v) } },
                        onVideoIconColorChange = remember(inkPrefs) { { v -> saveVideoIconColor(inkPrefs, videoIconColor, v) } },
                        onVideoTipColorChange = remember(inkPrefs) { { v -> saveVideoTipColor(inkPrefs, videoTipColor, v) } },
                        onVideoTipPlaceChange = remember(inkPrefs) { { v -> saveVideoTipPlace(inkPrefs, videoTipPlace, v) } },
                        onVideoTipOpacityChange = remember(inkPrefs) { { v -> saveVideoTipOpacity(inkPrefs, videoTipOpacity, v) } },
                        onVideoOpacityChange = remember(inkPrefs) { { v -> saveVideoOpacity(inkPrefs, videoOpacity, v) } },
                        imageIconColor = imageIconColor.intValue,
                        imageOpacity = imageOpacity.floatValue,
                        imageTipColor = imageTipColor.intValue,
                        imageTipOpacity = imageTipOpacity.floatValue,
                        imageTipPlace = imageTipPlace.value,
                        imageDesign = imageDesign.value,
                        imageSizePreset = imageSizePreset.value,
                        imageResizeEnabled = imageResizeEnabled.value,
                        onImageIconColorChange = remember(inkPrefs) { { v -> saveImageIconColor(inkPrefs, imageIconColor, v) } },
                        onImageOpacityChange = remember(inkPrefs) { { v -> saveImageOpacity(inkPrefs, imageOpacity, v) } },
                        onImageTipColorChange = remember(inkPrefs) { { v -> saveImageTipColor(inkPrefs, imageTipColor, v) } },
                        onImageTipOpacityChange = remember(inkPrefs) { { v -> saveImageTipOpacity(inkPrefs, imageTipOpacity, v) } },
                        onImageTipPlaceChange = remember(inkPrefs) { { v -> saveImageTipPlace(inkPrefs, imageTipPlace, v) } },
                        onImageDesignChange = remember(inkPrefs) { { v -> saveImageDesign(inkPrefs, imageDesign, v) } },
                        onImageSizePresetChange = remember(inkPrefs) { { v -> saveImageSizePreset(inkPrefs, imageSizePreset, v) } },
                        onImageResizeEnabledChange = remember(inkPrefs) { { v -> saveImageResizeEnabled(inkPrefs, imageResizeEnabled, v) } }
                    )
}
