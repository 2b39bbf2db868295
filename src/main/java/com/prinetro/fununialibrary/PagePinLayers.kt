package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import java.io.File
import kotlin.math.roundToInt

/*
 * The page's pin layers (audio, video, link, image) as PdfPageItem lays them over a page, written
 * plainly: each pin is a 28 dp round icon at its spot that opens the pin on a tap, and while its
 * tool is on a tap on the page picks a spot for a new pin. The choosers, recorder, players and
 * forms of the pin tools are not drawn here.
 */

// The pins of one layer, and the tap layer of its tool when [mode] is on.
@Composable
private fun PagePins(
    mode: Boolean, pins: List<Pair<Long, Offset>>, pageW: Float, pageH: Float, icon: ImageVector,
    label: String, iconColor: Int, opacity: Float, onSpot: (Float, Float) -> Unit, onOpen: (Long) -> Unit,
) {
    if (mode) {
        Box(
            Modifier.fillMaxSize().pointerInput(onSpot) {
                detectTapGestures { onSpot((it.x / size.width).coerceIn(0f, 1f), (it.y / size.height).coerceIn(0f, 1f)) }
            },
        )
    }
    val half = with(LocalDensity.current) { 14.dp.toPx() }
    pins.forEach { (id, at) ->
        Box(
            Modifier.offset { IntOffset((at.x * pageW - half).roundToInt(), (at.y * pageH - half).roundToInt()) }
                .size(28.dp)
                .background(Color.White.copy(alpha = 0.8f * opacity.coerceIn(0.1f, 1f)), CircleShape)
                .clickable { onOpen(id) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, label, Modifier.size(20.dp), tint = Color(iconColor).copy(alpha = opacity.coerceIn(0.1f, 1f)))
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
    PagePins(audioMode, audios.map { it.id to Offset(it.x, it.y) }, pageW, pageH, Icons.Filled.Audiotrack, "অডিও", iconColor, opacity, onSpot, onOpen)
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
    PagePins(videoMode, videos.map { it.id to Offset(it.x, it.y) }, pageW, pageH, Icons.Filled.PlayCircle, "ভিডিও", iconColor, opacity, onSpot, onOpen)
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
    PagePins(linkMode, links.map { it.id to Offset(it.x, it.y) }, pageW, pageH, Icons.Filled.Link, "বুক লিংক", iconColor, opacity, onSpot, onOpen)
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
    PagePins(imageMode, images.map { it.id to Offset(it.x, it.y) }, pageW, pageH, Icons.Filled.Image, "ছবি", iconColor, opacity, onSpot, onOpen)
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
