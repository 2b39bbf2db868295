package com.prinetro.fununialibrary.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity

/**
 * One page of the reader's list drawn by [PdfPageItem] with its marks: boxes, hand ink, ruler
 * lines, texts and comment notes, each tool's gestures, and moving, resizing and deleting picked
 * marks through [PdfMarkState.edits]. The pin layers get no pins here, and copy-text is off.
 */
@Composable
internal fun PdfMarkedPage(bitmap: Bitmap, index: Int, marks: PdfMarkState) {
    val density = LocalDensity.current
    val edits = marks.edits
    val highlights = marks.highlights[index].orEmpty()
    val strokes = marks.strokes[index].orEmpty()
    val texts = marks.texts[index].orEmpty()
    val comments = marks.comments[index].orEmpty()
    val lockedComments = marks.lockedComments[index].orEmpty()
    val ruleMethod = edits?.ruleMethod ?: "straight"
    val ruleThickness = edits?.ruleThickness ?: 2f
    val ruleColor = edits?.ruleColor ?: 0xFF1565C0.toInt()
    val ruleOpacity = edits?.ruleOpacity ?: 1f
    val textSize = edits?.textSize ?: 16f

    val notePageSize = remember { mutableStateOf(IntSize.Zero) }
    val dragStart = remember { mutableStateOf<Offset?>(null) }
    val dragEnd = remember { mutableStateOf<Offset?>(null) }
    val movingInk = remember { mutableStateOf<InkStrokeEntity?>(null) }
    val inkHold = remember { mutableStateOf<InkStrokeEntity?>(null) }
    val livePoints = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val pickedMark = remember { mutableStateOf<PickedMark?>(null) }
    val movingBox = remember { mutableStateOf<HighlightEntity?>(null) }
    val boxHold = remember { mutableStateOf<HighlightEntity?>(null) }
    val liveExtra = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val textEdit = remember { mutableStateOf<InlineTextEdit?>(null) }
    val movingCommentId = remember { mutableStateOf<Long?>(null) }
    val movingX = remember { mutableFloatStateOf(0f) }
    val movingY = remember { mutableFloatStateOf(0f) }
    val commentHold = remember { mutableStateOf<Map<Long, Offset>>(emptyMap()) }
    val textBounds = remember { mutableStateOf<Map<Long, Rect>>(emptyMap()) }
    val movingTextId = remember { mutableStateOf<Long?>(null) }
    val movingTextX = remember { mutableFloatStateOf(0f) }
    val movingTextY = remember { mutableFloatStateOf(0f) }
    val textHold = remember { mutableStateOf<Map<Long, Offset>>(emptyMap()) }
    val noCopy = remember { mutableStateOf<PageMark?>(null) }
    val noArea: (Float, Float, Float, Float) -> Unit = { _, _, _, _ -> }

    Box(Modifier.fillMaxWidth().semantics { contentDescription = "পৃষ্ঠা ${index + 1}" }) {
        BoxWithConstraints(Modifier.fillMaxWidth().semantics { contentDescription = "চিহ্ন ${index + 1}" }) {
            PdfPageItem(
                bitmap = bitmap, pageFrame = 0, shareArmedNow = rememberUpdatedState(false),
                pageGraphicsLayer = rememberGraphicsLayer(), copyTextMode = false, index = index, density = density,
                copySelectNow = noCopy, copySelectChangeNow = rememberUpdatedState(noArea),
                copySelectTapNow = rememberUpdatedState {}, copySelectSetNow = rememberUpdatedState(noArea),
                highlightMode = marks.highlightMode,
                addHighlightNow = rememberUpdatedState<(Float, Float, Float, Float) -> Unit> { l, t, r, b -> marks.addHighlight(index, l, t, r, b) },
                drawMode = marks.drawMode, strokesNow = rememberUpdatedState(strokes),
                thicknessNow = rememberUpdatedState(marks.inkThickness),
                addStrokeNow = rememberUpdatedState<(String, Int, Float, Float, String) -> Unit> { tool, color, thick, opacity, raw ->
                    marks.addStroke(index, tool, color, thick, opacity, raw)
                },
                toolNow = rememberUpdatedState(marks.inkTool), colorNow = rememberUpdatedState(marks.inkColor),
                opacityNow = rememberUpdatedState(marks.inkOpacity),
                ruleMode = marks.ruleMode, inkStrokes = strokes, highlightsNow = rememberUpdatedState(highlights),
                ruleMethodNow = rememberUpdatedState(ruleMethod), ruleThicknessNow = rememberUpdatedState(ruleThickness),
                ruleColorNow = rememberUpdatedState(ruleColor), ruleOpacityNow = rememberUpdatedState(ruleOpacity),
                textMode = marks.textMode, textSizeNow = rememberUpdatedState(textSize),
                textFontNow = rememberUpdatedState(edits?.textFont ?: "default"),
                textColorNow = rememberUpdatedState(edits?.textColor ?: 0xFF212121.toInt()),
                textOpacityNow = rememberUpdatedState(edits?.textOpacity ?: 1f),
                commentMode = marks.commentMode,
                placeCommentNow = rememberUpdatedState<(Float, Float, Float) -> Unit> { x, y, pageW ->
                    edits?.commentPrompt?.value = CommentDraft(index, x, y, pageW)
                },
                lockedComments = lockedComments, lockedCommentsNow = rememberUpdatedState(lockedComments),
                commentsNow = rememberUpdatedState(comments),
                openLockedCommentNow = rememberUpdatedState<(PdfCommentEntity) -> Unit> { edits?.lockedComment?.value = it },
                openCommentNow = rememberUpdatedState<(PdfCommentEntity, Boolean) -> Unit> { c, review ->
                    edits?.commentPrompt?.value = CommentDraft(index, c.x, c.y, 0f, c.id, c.text, review)
                },
                moveCommentNow = rememberUpdatedState<(Long, Float, Float) -> Unit> { id, x, y ->
                    comments.firstOrNull { it.id == id }?.let { edits?.moveComment(it.copy(x = x, y = y)) }
                },
                moveHighlightNow = rememberUpdatedState<(Long, Float, Float, Float, Float) -> Unit> { id, l, t, r, b ->
                    highlights.firstOrNull { it.id == id }?.let { edits?.moveBox(it.copy(left = l, top = t, right = r, bottom = b)) }
                },
                moveStrokeNow = rememberUpdatedState<(Long, String, Float) -> Unit> { id, points, thick ->
                    strokes.firstOrNull { it.id == id }?.let { edits?.moveInk(it.copy(points = points, thickness = thick)) }
                },
                textsNow = rememberUpdatedState(texts),
                moveTextNow = rememberUpdatedState<(Long, Float, Float) -> Unit> { id, x, y ->
                    texts.firstOrNull { it.id == id }?.let { edits?.moveText(it.copy(x = x, y = y)) }
                },
                notePageSize = notePageSize, dragStart = dragStart, dragEnd = dragEnd, movingInk = movingInk,
                inkHold = inkHold, livePoints = livePoints, pickedMark = pickedMark, movingBox = movingBox,
                boxHold = boxHold, liveExtra = liveExtra, textEdit = textEdit, movingCommentId = movingCommentId,
                movingX = movingX, movingY = movingY, commentHold = commentHold, textBounds = textBounds,
                movingTextId = movingTextId, movingTextX = movingTextX, movingTextY = movingTextY, textHold = textHold,
                // the reader inverts the whole page area at night already
                invertPage = false,
                lockedBoxesNow = rememberUpdatedState(marks.lockedBoxes[index].orEmpty()),
                lockedInkNow = rememberUpdatedState(marks.lockedInk[index].orEmpty()),
                boxColorNow = rememberUpdatedState(marks.boxColor), boxOpacityNow = rememberUpdatedState(marks.boxOpacity),
                ruleThickness = ruleThickness, inkThickness = marks.inkThickness, ruleColor = ruleColor,
                inkColor = marks.inkColor, ruleOpacity = ruleOpacity, inkOpacity = marks.inkOpacity, inkTool = marks.inkTool,
                copySelectAsk = false, copySelect = null,
                audioMode = false, audios = emptyList(), audioChooser = false, audioSpotX = 0f, audioSpotY = 0f,
                audioRecord = false, audioRecording = false, audioRecordPaused = false, audioRecordSeconds = 0,
                openAudioId = 0L, pickedAudioId = 0L, audioPlaying = false, audioPosition = 0, audioDuration = 0,
                audioBoxColor = 0, audioIconColor = 0, audioOpacity = 1f,
                onAudioSpot = { _, _ -> }, onAudioSelect = {}, onAudioRecordAsk = {}, onAudioRecordClick = {},
                onAudioRecordPauseToggle = {}, onAudioCancel = {}, onAudioOpen = {}, onAudioDelete = {},
                onAudioMove = { _, _, _ -> }, onAudioPick = {}, onAudioPlay = {}, onAudioBack = {}, onAudioNext = {},
                onAudioStop = {}, onAudioSeek = {}, onAudioClose = {},
                linkViewTop = 0f, linkViewBottom = Float.MAX_VALUE, audioBoxOpacity = 1f, audioTipColor = 0,
                audioTipPlace = "above", audioTipOpacity = 1f, audioRecordHeld = false, onAudioName = {},
                videoMode = false, videos = emptyList(), videoChooser = false, videoForm = "", videoRecord = false,
                videoSpotX = 0f, videoSpotY = 0f, openVideoId = 0L, pickedVideoId = 0L, videoOnBook = false,
                videoBoxColor = 0, videoIconColor = 0, videoTipColor = 0, videoTipPlace = "above",
                videoOpacity = 1f, videoBoxOpacity = 1f, videoTipOpacity = 1f,
                onVideoSpot = { _, _ -> }, onVideoKind = {}, onVideoBrowserLink = { _, _ -> }, onVideoBookLink = { _, _ -> },
                onVideoRecorded = {}, onVideoSave = {}, onVideoCancel = {}, onVideoOpen = {}, onVideoBrowser = {},
                onVideoDelete = {}, onVideoMove = { _, _, _ -> }, onVideoPick = {}, onVideoClose = {},
                onVideoLocate = { _, _ -> }, videoEdit = false, onVideoEdit = { _, _ -> },
                linkMode = false, links = emptyList(), linkMenu = false, linkSpotX = 0f, linkSpotY = 0f, pickedLinkId = 0L,
                linkEditMenu = false, linkIconColor = 0, linkTipColor = 0, linkTipPlace = "above",
                linkTipOpacity = 1f, linkOpacity = 1f,
                onLinkSpot = { _, _ -> }, onLinkKind = {}, onLinkCancel = {}, onLinkOpen = {}, onLinkEdit = {},
                onLinkDelete = {}, onLinkMenuDelete = {}, onLinkMove = { _, _, _ -> }, onLinkPick = {},
                imageMode = false, images = emptyList(), imageChooser = false, imageLinkForm = false,
                imageSpotX = 0f, imageSpotY = 0f, openImageId = 0L, pickedImageId = 0L,
                imageViewTop = 0f, imageViewBottom = Float.MAX_VALUE, imageIconColor = 0, imageOpacity = 1f,
                imageTipColor = 0, imageTipPlace = "above", imageTipOpacity = 1f,
                onImageSpot = { _, _ -> }, onImageFile = {}, onImageCamera = {}, onImageAskLink = {},
                onImageSaveLink = {}, onImageCancel = {}, onImageOpen = {}, onImageDelete = {},
                onImageMove = { _, _, _ -> }, onImagePick = {},
                lockedTextsNow = rememberUpdatedState(marks.lockedTexts[index].orEmpty()),
                deleteTextNow = rememberUpdatedState<(PdfTextEntity) -> Unit> { edits?.deleteText(it) },
                saveNewTextNow = rememberUpdatedState<(Float, Float, Float, String, Float) -> Unit> { x, y, pageW, value, width ->
                    // the letter height as a share of the page width, as the text tool measures it
                    val px = with(density) { textSize.sp.toPx() }
                    edits?.addText(index, x, y, value, width, (px / pageW.coerceAtLeast(1f)).coerceIn(0.012f, 0.12f))
                },
                updateTextNow = rememberUpdatedState<(Long, String, Float) -> Unit> { id, value, width ->
                    texts.firstOrNull { it.id == id }?.let { edits?.updateText(it.copy(text = value, boxWidth = width)) }
                },
                deleteHighlightNow = rememberUpdatedState<(HighlightEntity) -> Unit> { edits?.deleteBox(it) },
                deleteStrokeNow = rememberUpdatedState<(InkStrokeEntity) -> Unit> { edits?.deleteInk(it) },
                onCopyTranslate = {}, onCopySelectClose = {},
            )
        }
    }
}
