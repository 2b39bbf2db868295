/*
 * Lays out one rendered page bitmap in a Compose box that keeps the page's aspect ratio, and
 * stacks all of that page's annotations on top of it. The annotations include highlight boxes, ink
 * strokes, the copy selection, text boxes, comment notes, controls for a picked mark, and the
 * audio, video, link and image layers. The caller owns all data and interaction state: drag
 * points, the picked mark, moving ids and their hold maps are MutableState objects that the
 * gesture handlers write and this code reads back to draw. At most one tool gesture handler is
 * attached, chosen by the first true mode flag. The comment, box/stroke and text move handlers are
 * always attached and take the mode flags as input. The page size measured on placement turns the
 * stored page-relative coordinates into pixels for the composable overlays.
 */
package com.prinetro.fununialibrary.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageAudioLayer
import com.prinetro.fununialibrary.PageImageLayer
import com.prinetro.fununialibrary.PageLinkLayer
import com.prinetro.fununialibrary.PageVideoLayer
import com.prinetro.fununialibrary.VideoAnchoredPopup
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws one page and its overlays inside a BoxWithConstraints, whose maxWidth and maxHeight drive
 * the fit in frame mode 2. Values wrapped in State are read inside draw, gesture or click code at
 * the moment they are used, so a handler built once by remember still sees the latest lists and
 * callbacks. The plain parameters are read during composition and take effect on the next
 * recomposition. Interaction state passed as MutableState is shared with the gesture handlers:
 * they write it while a gesture runs, and the Canvas and overlays below redraw from it.
 */
@Composable
fun BoxWithConstraintsScope.PdfPageItem(
    bitmap: Bitmap?,
    pageFrame: Int,
    shareArmedNow: State<Boolean>,
    pageGraphicsLayer: androidx.compose.ui.graphics.layer.GraphicsLayer,
    copyTextMode: Boolean,
    index: Int,
    density: Density,
    copySelectNow: State<PageMark?>,
    copySelectChangeNow: State<(Float, Float, Float, Float) -> Unit>,
    copySelectTapNow: State<() -> Unit>,
    copySelectSetNow: State<(Float, Float, Float, Float) -> Unit>,
    highlightMode: Boolean,
    addHighlightNow: State<(Float, Float, Float, Float) -> Unit>,
    drawMode: Boolean,
    strokesNow: State<List<InkStrokeEntity>>,
    thicknessNow: State<Float>,
    addStrokeNow: State<(String, Int, Float, Float, String) -> Unit>,
    toolNow: State<String>,
    colorNow: State<Int>,
    opacityNow: State<Float>,
    ruleMode: Boolean,
    inkStrokes: List<InkStrokeEntity>,
    highlightsNow: State<List<HighlightEntity>>,
    ruleMethodNow: State<String>,
    ruleThicknessNow: State<Float>,
    ruleColorNow: State<Int>,
    ruleOpacityNow: State<Float>,
    textMode: Boolean,
    textSizeNow: State<Float>,
    textFontNow: State<String>,
    textColorNow: State<Int>,
    textOpacityNow: State<Float>,
    commentMode: Boolean,
    placeCommentNow: State<(Float, Float, Float) -> Unit>,
    lockedComments: List<PdfCommentEntity>,
    lockedCommentsNow: State<List<PdfCommentEntity>>,
    commentsNow: State<List<PdfCommentEntity>>,
    openLockedCommentNow: State<(PdfCommentEntity) -> Unit>,
    openCommentNow: State<(PdfCommentEntity, Boolean) -> Unit>,
    moveCommentNow: State<(Long, Float, Float) -> Unit>,
    moveHighlightNow: State<(Long, Float, Float, Float, Float) -> Unit>,
    moveStrokeNow: State<(Long, String, Float) -> Unit>,
    textsNow: State<List<PdfTextEntity>>,
    moveTextNow: State<(Long, Float, Float) -> Unit>,
    notePageSize: MutableState<IntSize>,
    dragStart: MutableState<Offset?>,
    dragEnd: MutableState<Offset?>,
    movingInk: MutableState<InkStrokeEntity?>,
    inkHold: MutableState<InkStrokeEntity?>,
    livePoints: MutableState<List<Offset>>,
    pickedMark: MutableState<PickedMark?>,
    movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>,
    liveExtra: MutableState<List<Offset>>,
    textEdit: MutableState<InlineTextEdit?>,
    movingCommentId: MutableState<Long?>,
    movingX: androidx.compose.runtime.MutableFloatState,
    movingY: androidx.compose.runtime.MutableFloatState,
    commentHold: MutableState<Map<Long, Offset>>,
    textBounds: MutableState<Map<Long, Rect>>,
    movingTextId: MutableState<Long?>,
    movingTextX: androidx.compose.runtime.MutableFloatState,
    movingTextY: androidx.compose.runtime.MutableFloatState,
    textHold: MutableState<Map<Long, Offset>>,
    invertPage: Boolean,
    lockedBoxesNow: State<List<HighlightEntity>>,
    lockedInkNow: State<List<InkStrokeEntity>>,
    boxColorNow: State<Int>,
    boxOpacityNow: State<Float>,
    ruleThickness: Float,
    inkThickness: Float,
    ruleColor: Int,
    inkColor: Int,
    ruleOpacity: Float,
    inkOpacity: Float,
    inkTool: String,
    copySelectAsk: Boolean,
    copySelect: PageMark?,
    audioMode: Boolean,
    audios: List<PageAudio.Clip>,
    audioChooser: Boolean,
    audioSpotX: Float,
    audioSpotY: Float,
    audioRecord: Boolean,
    audioRecording: Boolean,
    audioRecordPaused: Boolean,
    audioRecordSeconds: Int,
    openAudioId: Long,
    pickedAudioId: Long,
    audioPlaying: Boolean,
    audioPosition: Int,
    audioDuration: Int,
    audioBoxColor: Int,
    audioIconColor: Int,
    audioOpacity: Float,
    onAudioSpot: (Float, Float) -> Unit,
    onAudioSelect: () -> Unit,
    onAudioRecordAsk: () -> Unit,
    onAudioRecordClick: () -> Unit,
    onAudioRecordPauseToggle: () -> Unit,
    onAudioCancel: () -> Unit,
    onAudioOpen: (Long) -> Unit,
    onAudioDelete: (Long) -> Unit,
    onAudioMove: (Long, Float, Float) -> Unit,
    onAudioPick: (Long) -> Unit,
    onAudioPlay: () -> Unit,
    onAudioBack: () -> Unit,
    onAudioNext: () -> Unit,
    onAudioStop: () -> Unit,
    onAudioSeek: (Int) -> Unit,
    onAudioClose: () -> Unit,
    linkViewTop: Float,
    linkViewBottom: Float,
    audioBoxOpacity: Float,
    audioTipColor: Int,
    audioTipPlace: String,
    audioTipOpacity: Float,
    audioRecordHeld: Boolean,
    onAudioName: () -> Unit,
    videoMode: Boolean,
    videos: List<com.prinetro.fununialibrary.PageVideo.Clip>,
    videoChooser: Boolean,
    videoForm: String,
    videoRecord: Boolean,
    videoSpotX: Float,
    videoSpotY: Float,
    openVideoId: Long,
    pickedVideoId: Long,
    videoOnBook: Boolean,
    videoBoxColor: Int,
    videoIconColor: Int,
    videoTipColor: Int,
    videoTipPlace: String,
    videoOpacity: Float,
    videoBoxOpacity: Float,
    videoTipOpacity: Float,
    onVideoSpot: (Float, Float) -> Unit,
    onVideoKind: (String) -> Unit,
    onVideoBrowserLink: (String, String) -> Unit,
    onVideoBookLink: (String, String) -> Unit,
    onVideoRecorded: (File) -> Unit,
    onVideoSave: (File) -> Unit,
    onVideoCancel: () -> Unit,
    onVideoOpen: (Long) -> Unit,
    onVideoBrowser: (com.prinetro.fununialibrary.PageVideo.Clip) -> Unit,
    onVideoDelete: (Long) -> Unit,
    onVideoMove: (Long, Float, Float) -> Unit,
    onVideoPick: (Long) -> Unit,
    onVideoClose: () -> Unit,
    onVideoLocate: (Int, Float) -> Unit,
    videoEdit: Boolean,
    onVideoEdit: (Float, Float) -> Unit,
    linkMode: Boolean,
    links: List<com.prinetro.fununialibrary.PageLink.Pin>,
    linkMenu: Boolean,
    linkSpotX: Float,
    linkSpotY: Float,
    pickedLinkId: Long,
    linkEditMenu: Boolean,
    linkIconColor: Int,
    linkTipColor: Int,
    linkTipPlace: String,
    linkTipOpacity: Float,
    linkOpacity: Float,
    onLinkSpot: (Float, Float) -> Unit,
    onLinkKind: (String) -> Unit,
    onLinkCancel: () -> Unit,
    onLinkOpen: (Long) -> Unit,
    onLinkEdit: (Long) -> Unit,
    onLinkDelete: (Long) -> Unit,
    onLinkMenuDelete: () -> Unit,
    onLinkMove: (Long, Float, Float) -> Unit,
    onLinkPick: (Long) -> Unit,
    imageMode: Boolean,
    images: List<com.prinetro.fununialibrary.PageImage.Clip>,
    imageChooser: Boolean,
    imageLinkForm: Boolean,
    imageSpotX: Float,
    imageSpotY: Float,
    openImageId: Long,
    pickedImageId: Long,
    imageViewTop: Float,
    imageViewBottom: Float,
    imageIconColor: Int,
    imageOpacity: Float,
    imageTipColor: Int,
    imageTipPlace: String,
    imageTipOpacity: Float,
    onImageSpot: (Float, Float) -> Unit,
    onImageFile: () -> Unit,
    onImageCamera: () -> Unit,
    onImageAskLink: () -> Unit,
    onImageSaveLink: (String) -> Unit,
    onImageCancel: () -> Unit,
    onImageOpen: (Long) -> Unit,
    onImageDelete: (Long) -> Unit,
    onImageMove: (Long, Float, Float) -> Unit,
    onImagePick: (Long) -> Unit,
    lockedTextsNow: State<List<PdfTextEntity>>,
    deleteTextNow: State<(PdfTextEntity) -> Unit>,
    saveNewTextNow: State<(Float, Float, Float, String, Float) -> Unit>,
    updateTextNow: State<(Long, String, Float) -> Unit>,
    deleteHighlightNow: State<(HighlightEntity) -> Unit>,
    deleteStrokeNow: State<(InkStrokeEntity) -> Unit>,
    onCopyTranslate: () -> Unit,
    onCopySelectClose: () -> Unit,
) {
    // Copies the parameter into a local val so the null check below smart-casts it for the rest of
    // the function.
    val b = bitmap
    // A missing bitmap or one with zero height shows a 500dp faint placeholder instead of the
    // page. The height check also keeps the ratio below from dividing by zero.
    if (b == null || b.height <= 0) {
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(500.dp)
                .background(Color.LightGray.copy(alpha = 0.1f)),
        )
        // Nothing else is composed for a placeholder, so no gesture handler or overlay exists
        // until a real bitmap arrives.
        return
    }
    // Width over height. For example, a 1000×1500 bitmap gives 0.667, and aspectRatio then makes
    // the box's height 1.5 times its width.
    val ratio = b.width.toFloat() / b.height.toFloat()
    val baseModifier =
        when (pageFrame) {
            // Frame mode 2 fits the whole page. With ratio 0.667 in a 400×800dp view, viewRatio is
            // 0.5, so the box fills the width at 400×600dp. In a 400×500dp view, viewRatio is 0.8,
            // so it fills the height at about 333×500dp. An unbounded maxHeight gives a viewRatio
            // of 0, which always picks the width branch.
            2 -> {
                // Fit the page inside the view: fill the width when the page
                // is relatively wider than the view, otherwise the height.
                val viewRatio = if (maxHeight > 0.dp) maxWidth / maxHeight else ratio
                if (ratio >= viewRatio) {
                    Modifier.fillMaxWidth().aspectRatio(ratio)
                } else {
                    Modifier.fillMaxHeight().aspectRatio(ratio)
                }
            }
            // Frame mode 1 always fills the height. Every other value, including 0, fills the
            // width, and the height follows from the ratio.
            1 -> Modifier.fillMaxHeight().aspectRatio(ratio)
            else -> Modifier.fillMaxWidth().aspectRatio(ratio)
        }.onGloballyPositioned {
            // Stores the measured pixel size on every placement. It stays zero until the first
            // layout, so the composable overlays further down are skipped on the first pass.
            notePageSize.value = it.size
        }.drawWithContent {
            // Reading shareArmedNow inside the draw lambda makes a change redraw the page without
            // recomposing it. drawContent here covers the Box's children as well, so the recorded
            // layer holds the page together with all overlays drawn under this modifier.
            if (shareArmedNow.value) {
                // Record the page into the share layer, then draw that layer.
                pageGraphicsLayer.record { this@drawWithContent.drawContent() }
                drawLayer(pageGraphicsLayer)
            } else {
                drawContent()
            }
        }
    // The branches are checked in order: copy text, highlight, draw, rule, text, comment. Only the
    // first true flag gets a handler; if none is true, the box gets no tool gesture. In each
    // branch the handler is remembered against the State holders it reads, and the pointerInput
    // key is the page index.
    val tapModifier =
        if (copyTextMode) {
            Modifier.pointerInput(
                index,
                remember(
                    density,
                    copySelectNow,
                    copySelectChangeNow,
                    copySelectTapNow,
                    copySelectSetNow,
                ) {
                    // The handler receives dragStart and dragEnd, the same holders the Canvas
                    // reads for the dashed preview of the box being dragged.
                    PdfPageItemSelectGestureHandler(
                        density,
                        copySelectNow,
                        copySelectChangeNow,
                        copySelectTapNow,
                        dragStart,
                        dragEnd,
                        copySelectSetNow,
                    )
                },
            )
        } else if (highlightMode) {
            Modifier.pointerInput(
                index,
                remember(addHighlightNow) {
                    // Shares dragStart and dragEnd with the Canvas preview. The finished box is
                    // handed on through addHighlightNow.
                    PdfPageItemHighlightGestureHandler(dragStart, dragEnd, addHighlightNow)
                },
            )
        } else if (drawMode) {
            Modifier.pointerInput(
                index,
                remember(strokesNow, density, thicknessNow, addStrokeNow, toolNow, colorNow, opacityNow) {
                    // Builds one ink gesture object and wraps it so that each pointer session runs
                    // it with the PointerInputScope as its receiver. The gesture shares movingInk,
                    // inkHold and livePoints with the Canvas, which draws from them.
                    val ink = PdfPageInkGesture(
                        density, strokesNow, movingInk, inkHold, livePoints,
                        thicknessNow, addStrokeNow, toolNow, colorNow, opacityNow,
                    )
                    PointerInputEventHandler { ink(this) }
                },
            )
        } else if (ruleMode) {
            Modifier.pointerInput(
                index,
                remember(
                    inkStrokes,
                    density,
                    highlightsNow,
                    strokesNow,
                    ruleMethodNow,
                    ruleThicknessNow,
                    addStrokeNow,
                    ruleColorNow,
                    ruleOpacityNow,
                ) {
                    // The rule handler gets both the plain inkStrokes list, which is also a
                    // remember key, and the State lists. It can fill livePoints and liveExtra,
                    // which the Canvas draws as the rule's live lines, and it can set pickedMark,
                    // which brings up the delete and resize controls.
                    PdfPointerInputHandler(
                        density, pickedMark, inkStrokes,
                        highlightsNow, movingBox, boxHold,
                        strokesNow, movingInk, inkHold,
                        livePoints, liveExtra, ruleMethodNow,
                        ruleThicknessNow, addStrokeNow,
                        ruleColorNow, ruleOpacityNow,
                    )
                },
            )
        } else if (textMode) {
            Modifier.pointerInput(
                index,
                remember(density, textSizeNow, textFontNow, textColorNow, textOpacityNow) {
                    // A tap handler that writes textEdit. Once textEdit is non-null, the inline
                    // editor below appears for that spot with the current size, font, color and
                    // opacity.
                    PdfPageItemTextTapHandler(density, textEdit, textSizeNow, textFontNow, textColorNow, textOpacityNow)
                },
            )
        } else if (commentMode) {
            Modifier.pointerInput(
                index,
                remember(placeCommentNow) {
                    // Hands taps to placeCommentNow, which takes three floats.
                    PdfPageItemCommentTapHandler(placeCommentNow)
                },
            )
        } else {
            Modifier
        }
    // Presses on comment notes: open them, or drag them to a new spot.
    val commentPenModifier =
        Modifier.pointerInput(
            commentMode,
            index,
            lockedComments,
            block = remember(
                density,
                lockedCommentsNow,
                commentsNow,
                openLockedCommentNow,
                openCommentNow,
                commentMode,
                moveCommentNow,
            ) {
                // The handler gets commentMode as a plain value, so it is also a pointerInput key
                // and a remember key. Flipping the mode rebuilds the handler and restarts its
                // gesture. It shares movingCommentId, movingX, movingY and commentHold with
                // commentAnchor below, which places each live note while it is being dragged.
                PdfCommentPointerHandler(
                    density, commentMode,
                    lockedCommentsNow, commentsNow,
                    movingCommentId, movingX, movingY,
                    commentHold,
                    openLockedCommentNow, openCommentNow,
                    moveCommentNow,
                )
            },
        )
    // Moves or picks existing highlight boxes and strokes. It is keyed on all three mode flags
    // because the handler takes them as plain values and needs rebuilding whenever any of them
    // flips.
    val boxStrokePenModifier =
        Modifier.pointerInput(
            highlightMode, drawMode, ruleMode, index,
            block = remember(
                highlightMode, drawMode, ruleMode,
                highlightsNow, strokesNow, density,
                moveHighlightNow, moveStrokeNow,
            ) {
                // Shares movingBox, boxHold, movingInk, inkHold and pickedMark with the Canvas and
                // with boundsOf, so a mark being dragged is drawn, and its buttons placed, at its
                // held position.
                PdfPageItemPointerHandler(
                    highlightMode, drawMode, ruleMode,
                    highlightsNow, movingBox, boxHold,
                    strokesNow, movingInk, inkHold,
                    pickedMark, density,
                    moveHighlightNow, moveStrokeNow,
                )
            },
        )
    // Drags existing text boxes. It relies on textBounds, which is filled only by the editable
    // texts drawn below, and on textEdit, so it can tell the text under edit apart from the
    // others.
    val textMoveModifier =
        Modifier.pointerInput(
            textMode, index,
            remember(textMode, density, textsNow, moveTextNow) {
                // Writes movingTextId, movingTextX, movingTextY and textHold, which textAnchor
                // reads to draw each text where the drag holds it.
                PdfPageTextPointerHandler(
                    textMode, density, textEdit, textsNow, textBounds,
                    movingTextId, movingTextX, movingTextY, textHold,
                    moveTextNow,
                )
            },
        )
    // baseModifier comes first, so size, measurement and the share-layer draw wrap everything
    // else. All four pointer modifiers sit on the same box and receive the same events.
    Box(
        modifier = baseModifier
            .then(tapModifier)
            .then(commentPenModifier)
            .then(boxStrokePenModifier)
            .then(textMoveModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // FillBounds stretches the bitmap to the box. Because the box already has the bitmap's own
        // aspect ratio, this only scales it, without distortion.
        Image(
            bitmap = b.asImageBitmap(),
            contentDescription = "Page ${index + 1}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
            colorFilter = if (invertPage) invertPdfFilter else null,
            filterQuality = FilterQuality.High,
        )
        // Draws in layer order: locked boxes and ink, live boxes and strokes, the drag preview,
        // the copy selection, then the ink being drawn. Later items paint over earlier ones.
        Canvas(Modifier.fillMaxSize()) {
            // Locked marks first, under the live ones.
            lockedBoxesNow.value.forEach { hb ->
                drawPageMark(
                    hb.left, hb.top, hb.right, hb.bottom,
                    Color(hb.color).copy(alpha = hb.opacity.coerceIn(0.05f, 1f)),
                )
            }
            // Locked ink is drawn as stored. No hold state is applied, so locked strokes never
            // follow a drag.
            lockedInkNow.value.forEach { ink -> drawNormalizedInk(ink) }
            // The live marks, shown where a drag currently holds them.
            highlightsNow.value.forEach { h0 ->
                val h = shownBox(movingBox, boxHold, h0)
                // Opacity is clamped to 0.05–1, so a stored opacity of 0 or below still leaves a
                // faint visible box.
                drawPageMark(
                    h.left, h.top, h.right, h.bottom,
                    Color(h.color).copy(alpha = h.opacity.coerceIn(0.05f, 1f)),
                )
            }
            // Each live stroke goes through shownInk for the same reason as the boxes above.
            strokesNow.value.forEach { drawNormalizedInk(shownInk(movingInk, inkHold, it)) }
            // Live preview of the box being dragged.
            val ds = dragStart.value
            val de = dragEnd.value
            // A preview is drawn only while both drag ends are set. The handlers set and clear
            // them, so clearing either one removes the preview.
            if (ds != null && de != null) {
                // dragToPageMark gets the canvas size to turn pixel drag points into a page mark.
                // When it returns null, the let block draws nothing.
                dragToPageMark(ds, de, size.width, size.height)
                    ?.let { pm ->
                        drawPageMark(
                            pm.left,
                            pm.top,
                            pm.right,
                            pm.bottom,
                            if (copyTextMode) {
                                // Copy-text mode previews in a fixed translucent color instead of
                                // the user's box color.
                                Color(0xFF1B6B43).copy(alpha = 0.22f)
                            } else {
                                // The preview clamps opacity to 0.1–1, a higher floor than the
                                // 0.05 used for saved boxes, so the box being dragged stays
                                // visible.
                                Color(boxColorNow.value).copy(
                                    alpha = boxOpacityNow.value.coerceIn(0.1f, 1f),
                                )
                            },
                        )
                    }
            }
            // The Copy-text selection: a translucent fill, a dashed outline
            // and nine handles (corners, edge midpoints and centre).
            copySelectNow.value?.takeIf { copyTextMode }?.let { m ->
                val x = m.left * size.width
                // The selection is stored as fractions of the page. With left 0.1 on a 1000px-wide
                // canvas, x is 100px.
                val y = m.top * size.height
                val rx = m.right * size.width
                val ry = m.bottom * size.height
                // band is used for the fill, edge for the outline and the handle centers.
                val band = Color(0xFF1B6B43)
                val edge = Color(0xFFE53935)
                // max(..., 1f) keeps both sides at least 1px, so a selection with zero size, or
                // with right below left, still draws as a thin rectangle instead of a negative
                // size.
                drawRect(
                    color = band.copy(alpha = 0.16f),
                    topLeft = Offset(x, y),
                    size = Size(max(rx - x, 1f), max(ry - y, 1f)),
                )
                // The dash pattern is 14px on and 10px off, in raw pixels, so it does not scale
                // with density. The stroke width is in dp.
                drawRect(
                    color = edge,
                    topLeft = Offset(x, y),
                    size = Size(max(rx - x, 1f), max(ry - y, 1f)),
                    style =
                        Stroke(
                            width = 2.5.dp.toPx(),
                            pathEffect =
                                PathEffect.dashPathEffect(floatArrayOf(14f, 10f)),
                        ),
                )
                // Handle diameter in pixels. At density 2, h is 22px, so each handle has an 11px
                // colored core over a 12.5px white ring.
                val h = 11.dp.toPx()
                val cx = (x + rx) / 2f
                val cy = (y + ry) / 2f
                // Nine points: four corners, four edge midpoints and the center, computed from the
                // pixel rectangle above.
                listOf(
                    Offset(x, y),
                    Offset(cx, y),
                    Offset(rx, y),
                    Offset(x, cy),
                    Offset(rx, cy),
                    Offset(x, ry),
                    Offset(cx, ry),
                    Offset(rx, ry),
                    Offset(cx, cy),
                ).forEach { p ->
                    drawCircle(Color.White, h / 2f + 1.5f, p)
                    // Drawn after the white circle, so a 1.5px white rim is left around each
                    // colored handle.
                    drawCircle(edge, h / 2f, p)
                }
            }
            // The ink being drawn right now, with the active tool's settings.
            if (livePoints.value.isNotEmpty()) {
                // In rule mode the live line takes the rule settings and the "pen" tool, whatever
                // the ink tool is. Otherwise it uses the draw settings.
                val lThickness = if (ruleMode) ruleThickness else inkThickness
                val lColor = if (ruleMode) ruleColor else inkColor
                val lOpacity = if (ruleMode) ruleOpacity else inkOpacity
                val lTool = if (ruleMode) "pen" else inkTool
                with(density) {
                    // Thickness is held in dp units. Dp(...).toPx() needs the Density receiver,
                    // and inkWidthPx then adjusts the pixel width for the tool.
                    val px = Dp(lThickness).toPx()
                    drawPixelInk(livePoints.value, lColor, inkWidthPx(px, lTool), lOpacity)
                }
            }
            // The extra live line of the rule tool, drawn with the rule settings.
            if (liveExtra.value.isNotEmpty()) {
                // Always uses the rule settings and the "pen" tool, because only the rule handler
                // fills liveExtra.
                with(density) {
                    val px = Dp(ruleThickness).toPx()
                    drawPixelInk(liveExtra.value, ruleColor, inkWidthPx(px, "pen"), ruleOpacity)
                }
            }
        }
        // Skips the composable overlays until the box has been measured. A zero width would place
        // everything at 0 and size text against a page with no width.
        if (notePageSize.value.width > 0) {
            val pageW = notePageSize.value.width.toFloat()
            val pageH = notePageSize.value.height.toFloat()
            // Locked texts are drawn through textAnchor too, but their bounds callback does
            // nothing, so they never enter textBounds and the text move handler cannot pick them
            // up.
            lockedTextsNow.value.forEach { t ->
                val anchor = textAnchor(movingTextId, movingTextX, movingTextY, textHold, t)
                PdfPageText(
                    t.text, anchor.x * pageW, anchor.y * pageH, pageW,
                    t.font, t.size, t.color, t.opacity, t.boxWidth,
                ) { }
            }
            // Editable texts report their drawn rectangle. This is how textBounds is filled for
            // the text move handler.
            textsNow.value.forEach { t ->
                // The text being edited is shown by the inline editor instead.
                if (textEdit.value?.id != t.id) {
                    val anchor = textAnchor(movingTextId, movingTextX, movingTextY, textHold, t)
                    PdfPageText(
                        t.text, anchor.x * pageW, anchor.y * pageH, pageW,
                        t.font, t.size, t.color, t.opacity, t.boxWidth,
                    ) { rect ->
                        if (textBounds.value[t.id] != rect) {
                            textBounds.value = textBounds.value + (t.id to rect)
                        }
                    }
                }
            }
            // The editor's three callbacks are, in order: delete, cancel and save. Each one ends
            // by clearing textEdit, which removes the editor, and the saved text then shows
            // through the loop above.
            textEdit.value?.let { edit ->
                InlinePdfTextEditor(
                    edit.x * pageW, edit.y * pageH, pageW,
                    edit.text, edit.font, edit.size, edit.color, edit.opacity, edit.boxWidth,
                    {
                        // Deleting a text that was never saved (id null), or one no longer in the
                        // list, only closes the editor.
                        val id = edit.id
                        val existing = if (id != null) textsNow.value.firstOrNull { it.id == id } else null
                        if (existing != null) {
                            deleteTextNow.value(existing)
                        }
                        textEdit.value = null
                    },
                    { textEdit.value = null },
                    { value, width ->
                        val existingId = edit.id
                        // A null id means a new text, so it is saved at the editor's stored spot
                        // and page width. Otherwise only the text and box width of the existing
                        // entry are updated, and its position stays as it was.
                        if (existingId == null) {
                            saveNewTextNow.value(edit.x, edit.y, edit.pageWidth, value, width)
                        } else {
                            updateTextNow.value(existingId, value, width)
                        }
                        textEdit.value = null
                    },
                )
            }
            // Locked comments use their stored spot and are not passed through commentAnchor, so
            // they never follow a drag.
            lockedCommentsNow.value.forEach { c ->
                CommentNoteChip(c.x * pageW, pageH * c.y, c.boxColor)
            }
            // Live comments use commentAnchor, which reads the same moving id, coordinates and
            // hold map that the comment handler writes.
            commentsNow.value.forEach { c ->
                val anchor = commentAnchor(movingCommentId, movingX, movingY, commentHold, c)
                CommentNoteChip(pageW * anchor.x, pageH * anchor.y, c.boxColor)
            }
            // The picked mark gets a delete button at its top-left corner and
            // a resize badge at its bottom-right corner.
            pickedMark.value?.let { mark ->
                val rect = boundsOf(highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold, mark, pageW, pageH)
                if (rect != null) {
                    // Button size in pixels, matching the 22dp Box below.
                    val btn = with(density) { 22.dp.toPx() }
                    // Pushes the button out to sit mostly outside the top-left corner, then clamps
                    // it inside the page. With a 55px button and rect.left at 30, 30 - 46.75 is
                    // negative and becomes 0. coerceAtLeast(0f) keeps the upper bound from
                    // dropping below 0, which would make coerceIn throw on a page narrower than
                    // the button.
                    val delX = (rect.left - 0.85f * btn).coerceIn(0f, (pageW - btn).coerceAtLeast(0f))
                    val delY = (rect.top - 0.85f * btn).coerceIn(0f, (pageH - btn).coerceAtLeast(0f))
                    // The delete button is a composable Box, so its clickable gets the tap in its
                    // own bounds instead of the page's gesture handlers.
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(delX.roundToInt(), delY.roundToInt()) }
                            .size(22.dp)
                            .shadow(3.dp, CircleShape)
                            .clip(CircleShape)
                            .background(Color.White)
                            .border(1.dp, Color(0xFFE53935), CircleShape)
                            .clickable {
                                // The mark is looked up by id in the live list at click time. If
                                // it is already gone, nothing is deleted, but the pick is still
                                // cleared below.
                                when (mark) {
                                    is PickedMark.Box -> {
                                        highlightsNow.value.firstOrNull { it.id == mark.id }
                                            ?.let { deleteHighlightNow.value(it) }
                                    }
                                    is PickedMark.Ink -> {
                                        strokesNow.value.firstOrNull { it.id == mark.id }
                                            ?.let { deleteStrokeNow.value(it) }
                                    }
                                }
                                // Clears the pick in every case, which removes both buttons on the
                                // next recomposition.
                                pickedMark.value = null
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Default.Close,
                            "\u09ae\u09c1\u099b\u09c1\u09a8",
                            Modifier.size(16.dp),
                            tint = Color(0xFFE53935),
                        )
                    }
                    // A badge centered on the box's bottom-right corner, clamped inside the page
                    // the same way as the delete button. It has no click handler of its own.
                    if (mark is PickedMark.Box) {
                        val sizeX = (rect.right - btn / 2f).coerceIn(0f, (pageW - btn).coerceAtLeast(0f))
                        val sizeY = (rect.bottom - btn / 2f).coerceIn(0f, (pageH - btn).coerceAtLeast(0f))
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(sizeX.roundToInt(), sizeY.roundToInt()) }
                                .size(22.dp)
                                .shadow(3.dp, CircleShape)
                                .clip(CircleShape)
                                .background(Color.White)
                                .border(1.dp, Color(0xFF2E7D32), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Default.OpenInFull,
                                "\u09b0\u09bf\u09b8\u09be\u0987\u099c",
                                Modifier.size(14.dp),
                                tint = Color(0xFF2E7D32),
                            )
                        }
                    }
                    // The same badge placed at the stroke's bottom-right corner.
                    if (mark is PickedMark.Ink) {
                        val sizeX = (rect.right - btn / 2f).coerceIn(0f, (pageW - btn).coerceAtLeast(0f))
                        val sizeY = (rect.bottom - btn / 2f).coerceIn(0f, (pageH - btn).coerceAtLeast(0f))
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(sizeX.roundToInt(), sizeY.roundToInt()) }
                                .size(22.dp)
                                .shadow(3.dp, CircleShape)
                                .clip(CircleShape)
                                .background(Color.White)
                                .border(1.dp, Color(0xFF2E7D32), CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Default.OpenInFull,
                                "\u09b0\u09bf\u09b8\u09be\u0987\u099c",
                                Modifier.size(14.dp),
                                tint = Color(0xFF2E7D32),
                            )
                        }
                    }
                }
            }
            // The Copy-text popup sits on the side of the selection that has
            // room for it, trying above, below, right, then left.
            if (copyTextMode && copySelectAsk && copySelect != null) {
                val m = copySelect
                val midX = (m.left + m.right) / 2f * pageW
                val midY = (m.top + m.bottom) / 2f * pageH
                val top = m.top * pageH
                val bottom = m.bottom * pageH
                val left = m.left * pageW
                val right = m.right * pageW
                // Each side needs at least 72dp of room. At density 2 that is 144px.
                val need = with(density) { 72.dp.toPx() }
                // Space above is measured from linkViewTop, and space below stops at whichever
                // comes first, linkViewBottom or the page bottom. Both are clamped at 0 so a
                // selection outside that span counts as having no room.
                val spaceAbove = (top - linkViewTop).coerceAtLeast(0f)
                val spaceBelow = (min(linkViewBottom, pageH) - bottom).coerceAtLeast(0f)
                val spaceLeft = left.coerceAtLeast(0f)
                val spaceRight = (pageW - right).coerceAtLeast(0f)
                // Sides are tried in a fixed order. For example, with need 144px, top 100,
                // linkViewTop 0, bottom 400, linkViewBottom 1200 and pageH 1000: space above is
                // 100, which is too little, and space below is 600, so "below" wins. If no side
                // has room, the menu still goes "above".
                val place =
                    when {
                        spaceAbove >= need -> "above"
                        spaceBelow >= need -> "below"
                        spaceRight >= need -> "right"
                        spaceLeft >= need -> "left"
                        else -> "above"
                    }
                // The anchor is the middle of the chosen edge: top or bottom center for above and
                // below, and left or right middle for the sides.
                val (anchorX, anchorY) =
                    when (place) {
                        "left" -> left to midY
                        "below" -> midX to bottom
                        "right" -> right to midY
                        else -> midX to top
                    }
                // The same place string that was chosen is passed on, so the popup opens toward
                // the side that was measured to have room.
                VideoAnchoredPopup(
                    anchorX, anchorY, pageW, pageH, linkViewTop, linkViewBottom, 2f, false, place,
                ) {
                    CopySelectMenu(onCopyTranslate, onCopySelectClose)
                }
            }
            // The audio, video, link and image layers come after all other overlays, so they draw
            // above the marks, texts, notes and pick buttons. Each one gets the measured page size
            // to place its pins from page-relative coordinates.
            PageAudioLayer(
                audioMode, audios, audioChooser, audioSpotX, audioSpotY,
                audioRecord, audioRecording, audioRecordPaused, audioRecordSeconds,
                openAudioId, pickedAudioId, audioPlaying, audioPosition, audioDuration,
                pageW, pageH, audioBoxColor, audioIconColor, audioOpacity,
                onAudioSpot, onAudioSelect, onAudioRecordAsk, onAudioRecordClick,
                onAudioRecordPauseToggle, onAudioCancel, onAudioOpen, onAudioDelete,
                onAudioMove, onAudioPick, onAudioPlay, onAudioBack, onAudioNext,
                onAudioStop, onAudioSeek, onAudioClose,
                linkViewTop, linkViewBottom, audioBoxOpacity, audioTipColor,
                audioTipPlace, audioTipOpacity, audioRecordHeld, onAudioName,
            )
            // The video layer takes the same vertical bounds as the audio layer, linkViewTop and
            // linkViewBottom, along with its own colors, place settings and callbacks.
            PageVideoLayer(
                videoMode, videos, videoChooser, videoForm, videoRecord,
                videoSpotX, videoSpotY, openVideoId, pickedVideoId, videoOnBook,
                pageW, pageH, linkViewTop, linkViewBottom,
                videoBoxColor, videoIconColor, videoTipColor, videoTipPlace,
                videoOpacity, videoBoxOpacity, videoTipOpacity,
                onVideoSpot, onVideoKind, onVideoBrowserLink, onVideoBookLink,
                onVideoRecorded, onVideoSave, onVideoCancel, onVideoOpen,
                onVideoBrowser, onVideoDelete, onVideoMove, onVideoPick,
                onVideoClose, onVideoLocate, videoEdit, onVideoEdit,
            )
            // The link layer gets the same vertical bounds and the page size as the other layers.
            PageLinkLayer(
                linkMode, links, linkMenu, linkSpotX, linkSpotY, pickedLinkId,
                linkEditMenu, linkIconColor, linkTipColor, linkTipPlace,
                linkTipOpacity, linkOpacity, linkViewTop, linkViewBottom,
                pageW, pageH,
                onLinkSpot, onLinkKind, onLinkCancel, onLinkOpen, onLinkEdit,
                onLinkDelete, onLinkMenuDelete, onLinkMove, onLinkPick,
            )
            // The image layer is the only one with its own vertical bounds, imageViewTop and
            // imageViewBottom, instead of the link bounds shared by the other three.
            PageImageLayer(
                imageMode, images, imageChooser, imageLinkForm, imageSpotX, imageSpotY,
                openImageId, pickedImageId, pageW, pageH, imageViewTop, imageViewBottom,
                imageIconColor, imageOpacity, imageTipColor, imageTipPlace, imageTipOpacity,
                onImageSpot, onImageFile, onImageCamera, onImageAskLink, onImageSaveLink,
                onImageCancel, onImageOpen, onImageDelete, onImageMove, onImagePick,
            )
        }
    }
}
