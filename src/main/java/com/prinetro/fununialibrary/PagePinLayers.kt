package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import java.io.File
import kotlin.math.roundToInt

/*
 * The page's pin layers (audio, video, link, image) as PdfPageItem lays them over a page: each pin
 * is a 28 dp round icon at its spot that opens the pin on a tap. While its tool is on, the layer's
 * gesture handler takes the page's touches: a tap on the page picks a spot for a new pin, a long
 * press drags a pin to a new spot, and a tap or double tap on a pin opens, edits or picks it as
 * the handler says; a picked pin shows a delete button. The choosers, recorder, players and forms
 * of the pin tools are not drawn here.
 */

// The pins of one layer (the one [dragId] names drawn at the drag's spot), and the gesture layer of
// its tool when [mode] is on.
@Composable
private fun PagePins(
    mode: Boolean, key: Any, gesture: PointerInputEventHandler, pins: List<Pair<Long, Offset>>,
    dragId: State<Long>, dragX: State<Float>, dragY: State<Float>, pickedId: Long, pageW: Float, pageH: Float, icon: ImageVector,
    label: String, iconColor: Int, opacity: Float, onOpen: (Long) -> Unit, onDelete: (Long) -> Unit,
) {
    if (mode) Box(Modifier.fillMaxSize().pointerInput(key, gesture))
    val half = with(LocalDensity.current) { 14.dp.toPx() }
    pins.forEach { (id, at) ->
        val place = Modifier.offset {
            val p = if (dragId.value == id) Offset(dragX.value, dragY.value) else at
            IntOffset((p.x * pageW - half).roundToInt(), (p.y * pageH - half).roundToInt())
        }
        Box(
            place.size(28.dp)
                .background(Color.White.copy(alpha = 0.8f * opacity.coerceIn(0.1f, 1f)), CircleShape)
                .then(if (mode) Modifier else Modifier.clickable { onOpen(id) }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, label, Modifier.size(20.dp), tint = Color(iconColor).copy(alpha = opacity.coerceIn(0.1f, 1f)))
        }
        if (id == pickedId) {
            Box(place.offset(24.dp, (-12).dp).size(24.dp).background(Color.White, CircleShape).clickable { onDelete(id) }) {
                Icon(Icons.Filled.Close, "মুছুন", Modifier.size(20.dp), tint = Color(0xFFC62828))
            }
        }
    }
}

@Composable
fun PageAudioLayer(
    audioMode: Boolean, audios: List<PageAudio.Clip>, chooser: Boolean, spotX: Float, spotY: Float,
    record: Boolean, recording: Boolean, recordPaused: Boolean, recordSeconds: Int,
    openId: Long, pickedId: Long, playing: Boolean, position: Int, duration: Int,
    pageW: Float, pageH: Float, boxColor: Int, iconColor: Int, opacity: Float,
    onSpot: (Float, Float) -> Unit, onSelect: () -> Unit, onRecordAsk: () -> Unit, onRecordClick: () -> Unit,
    onRecordPauseToggle: () -> Unit, onCancel: () -> Unit, onOpen: (Long) -> Unit, onDelete: (Long) -> Unit,
    onMove: (Long, Float, Float) -> Unit, onPick: (Long) -> Unit, onPlay: () -> Unit, onBack: () -> Unit,
    onNext: () -> Unit, onStop: () -> Unit, onSeek: (Int) -> Unit, onClose: () -> Unit,
    viewTop: Float, viewBottom: Float, boxOpacity: Float, tipColor: Int,
    tipPlace: String, tipOpacity: Float, recordHeld: Boolean, onName: () -> Unit,
) {
    val dragId = remember { mutableLongStateOf(0L) }
    val dragX = remember { mutableStateOf(0f) }
    val dragY = remember { mutableStateOf(0f) }
    val gesture = PageAudioGestureHandler(LocalDensity.current, audios, onSpot, onMove, onOpen, onPick, dragId, dragX, dragY)
    PagePins(audioMode, audios, gesture, audios.map { it.id to Offset(it.x, it.y) }, dragId, dragX, dragY, pickedId,
        pageW, pageH, Icons.Filled.Audiotrack, "অডিও", iconColor, opacity, onOpen, onDelete)
}

@Composable
fun PageVideoLayer(
    videoMode: Boolean, videos: List<PageVideo.Clip>, chooser: Boolean, form: String, record: Boolean,
    spotX: Float, spotY: Float, openId: Long, pickedId: Long, onBook: Boolean,
    pageW: Float, pageH: Float, viewTop: Float, viewBottom: Float,
    boxColor: Int, iconColor: Int, tipColor: Int, tipPlace: String,
    opacity: Float, boxOpacity: Float, tipOpacity: Float,
    onSpot: (Float, Float) -> Unit, onKind: (String) -> Unit, onBrowserLink: (String, String) -> Unit,
    onBookLink: (String, String) -> Unit, onRecorded: (File) -> Unit, onSave: (File) -> Unit, onCancel: () -> Unit,
    onOpen: (Long) -> Unit, onBrowser: (PageVideo.Clip) -> Unit, onDelete: (Long) -> Unit,
    onMove: (Long, Float, Float) -> Unit, onPick: (Long) -> Unit, onClose: () -> Unit,
    onLocate: (Int, Float) -> Unit, edit: Boolean, onEdit: (Float, Float) -> Unit,
) {
    val dragId = remember { mutableStateOf(0L) }
    val dragX = remember { mutableStateOf(0f) }
    val dragY = remember { mutableStateOf(0f) }
    val editId = remember { mutableStateOf(0L) }
    val density = LocalDensity.current
    // a clip tapped for editing is picked too, so its delete button shows beside the chooser at its spot
    val gesture = PointerInputEventHandler {
        awaitEachGesture {
            pageVideoLayerDragGesture(density, videos, onSpot, onMove, { x, y -> onPick(editId.value); onEdit(x, y) },
                dragId, dragX, dragY, editId)
        }
    }
    PagePins(videoMode, videos, gesture, videos.map { it.id to Offset(it.x, it.y) }, dragId, dragX, dragY, pickedId,
        pageW, pageH, Icons.Filled.PlayCircle, "ভিডিও", iconColor, opacity, onOpen, onDelete)
}

@Composable
fun PageLinkLayer(
    linkMode: Boolean, links: List<PageLink.Pin>, menu: Boolean, spotX: Float, spotY: Float, pickedId: Long,
    editMenu: Boolean, iconColor: Int, tipColor: Int, tipPlace: String,
    tipOpacity: Float, opacity: Float, viewTop: Float, viewBottom: Float,
    pageW: Float, pageH: Float,
    onSpot: (Float, Float) -> Unit, onKind: (String) -> Unit, onCancel: () -> Unit, onOpen: (Long) -> Unit,
    onEdit: (Long) -> Unit, onDelete: (Long) -> Unit, onMenuDelete: () -> Unit,
    onMove: (Long, Float, Float) -> Unit, onPick: (Long) -> Unit,
) {
    val dragId = remember { mutableLongStateOf(0L) }
    val dragX = remember { mutableStateOf(0f) }
    val dragY = remember { mutableStateOf(0f) }
    val density = LocalDensity.current
    val gesture = PointerInputEventHandler {
        awaitEachGesture { awaitPageLinkGesture(density, links, onSpot, onMove, onEdit, dragId, dragX, dragY) }
    }
    PagePins(linkMode, links, gesture, links.map { it.id to Offset(it.x, it.y) }, dragId, dragX, dragY, pickedId,
        pageW, pageH, Icons.Filled.Link, "বুক লিংক", iconColor, opacity, onOpen, onDelete)
}

@Composable
fun PageImageLayer(
    imageMode: Boolean, images: List<PageImage.Clip>, chooser: Boolean, linkForm: Boolean,
    spotX: Float, spotY: Float, openId: Long, pickedId: Long, pageW: Float, pageH: Float,
    viewTop: Float, viewBottom: Float, iconColor: Int, opacity: Float, tipColor: Int,
    tipPlace: String, tipOpacity: Float,
    onSpot: (Float, Float) -> Unit, onFile: () -> Unit, onCamera: () -> Unit, onAskLink: () -> Unit,
    onSaveLink: (String) -> Unit, onCancel: () -> Unit, onOpen: (Long) -> Unit, onDelete: (Long) -> Unit,
    onMove: (Long, Float, Float) -> Unit, onPick: (Long) -> Unit,
) {
    val dragId = remember { mutableStateOf(0L) }
    val dragX = remember { mutableStateOf(0f) }
    val dragY = remember { mutableStateOf(0f) }
    val gesture = PageImageLayerPointerInput(LocalDensity.current, images, onSpot, onMove, onPick, onOpen, dragId, dragX, dragY)
    PagePins(imageMode, images, gesture, images.map { it.id to Offset(it.x, it.y) }, dragId, dragX, dragY, pickedId,
        pageW, pageH, Icons.Filled.Image, "ছবি", iconColor, opacity, onOpen, onDelete)
}

/**
 * A popup beside an anchor (page pixels): centred above it, below it, or to its left or right as
 * [place] says, [gap] dp away, kept inside the page. [arrow] asks for a pointer to the anchor,
 * which this plain popup does not draw.
 */
@Composable
fun VideoAnchoredPopup(
    anchorX: Float, anchorY: Float, pageW: Float, pageH: Float, viewTop: Float, viewBottom: Float,
    gap: Float, arrow: Boolean, place: String, content: @Composable () -> Unit,
) {
    val gapPx = with(LocalDensity.current) { gap.dp.toPx() }
    Box(
        Modifier.layout { measurable, _ ->
            val p = measurable.measure(Constraints())
            layout(p.width, p.height) {
                val (x, y) = when (place) {
                    "below" -> anchorX - p.width / 2f to anchorY + gapPx
                    "left" -> anchorX - p.width - gapPx to anchorY - p.height / 2f
                    "right" -> anchorX + gapPx to anchorY - p.height / 2f
                    else -> anchorX - p.width / 2f to anchorY - p.height - gapPx
                }
                p.place(
                    x.coerceIn(0f, (pageW - p.width).coerceAtLeast(0f)).roundToInt(),
                    y.coerceIn(0f, (pageH - p.height).coerceAtLeast(0f)).roundToInt(),
                )
            }
        },
    ) { content() }
}
