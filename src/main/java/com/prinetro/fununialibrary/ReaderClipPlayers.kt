/*
 * Floating cards drawn over the reader's page list. clipPlace turns a clip's page-relative point
 * into overlay pixels, using the list's visible items and the current zoom and pan. FloatCard
 * places a card at that point, clamped inside the view. It hands its content a PlaySpot (the
 * card's offset) and a PlayHost (view and card sizes), which the audio and video players pass on
 * to their drag and chrome handlers. The image viewer keeps its own position and size states
 * instead. BookLinkForm holds all the link dialog's state and derives from it whether the save
 * button has anything to save.
 */
package com.prinetro.fununialibrary

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

// The floating players and forms of the reader's page tools, drawn above the page list by
// PdfReaderOverlayContent: audio player, record card, YouTube and file video players, image viewer
// and the page-link form.

/**
 * Where a clip at ([x], [y]) of page [page] shows in the overlay, in pixels: the page's place in
 * the list, then the list's zoom ([scale] about the centre) and pan. Off-screen pages give null.
 */
private fun clipPlace(
    listState: LazyListState, page: Int, x: Float, y: Float, scale: Float, offsetX: Float, offsetY: Float,
    viewW: Float, viewH: Float,
): Offset? {
    // Only pages in visibleItemsInfo can be placed. A scrolled-away page returns null, and callers
    // fall back to a corner.
    val item = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == page } ?: return null
    // x is a fraction of the view width. y is a fraction of the page item's height, added to the
    // item's offset from the top of the list.
    val px = x * viewW
    val py = item.offset + y * item.size
    // Scales about the view centre, then adds the pan. Example: viewW 1000, viewH 2000,
    // item.offset 100, item.size 1400, x = y = 0.5, scale 2 and no pan give px 500 and py 800, so
    // the result is (500, 600).
    return Offset((px - viewW / 2f) * scale + viewW / 2f + offsetX, (py - viewH / 2f) * scale + viewH / 2f + offsetY)
}

/**
 * A card that floats over the pages: it starts next to its clip (or at the top when the clip's
 * page is off screen), goes there again after a jump ([seekTick]), and can be dragged by its header.
 */
@Composable
private fun FloatCard(
    listState: LazyListState, page: Int, x: Float, y: Float, scale: Float, offsetX: Float, offsetY: Float,
    seekTick: Int, cardW: Float, modifier: Modifier, content: @Composable (PlaySpot, PlayHost) -> Unit,
) {
    BoxWithConstraints(modifier.fillMaxSize()) {
        // The overlay's measured pixel size, used as the view for placing and clamping.
        val viewW = constraints.maxWidth.toFloat()
        val viewH = constraints.maxHeight.toFloat()
        // host is remembered, and its sizes are rewritten on every recomposition, so handlers that
        // read it see the current view size and card width.
        val host = remember { PlayHost() }
        host.pageW = viewW
        host.pageH = viewH
        host.cardW = cardW
        // The card's offset is remembered once per FloatCard, so a drag survives recompositions.
        // (16, 16) is where the card stays when the clip's page is off screen.
        val spot = remember { PlaySpot(Offset(16f, 16f)) }
        // Runs on first show, on each seekTick bump and on a page change, and moves the card back
        // to its clip, discarding any drag.
        LaunchedEffect(seekTick, page) {
            val at = clipPlace(listState, page, x, y, scale, offsetX, offsetY, viewW, viewH) ?: Offset(16f, 16f)
            // Clamped so the card stays inside the view. coerceAtLeast(0) keeps the range valid
            // when the card is larger than the view, since coerceIn throws on an empty range.
            // Example: viewW 800 and cardW 900 give the range 0..0, so x becomes 0.
            spot.offset = Offset(at.x.coerceIn(0f, (viewW - cardW).coerceAtLeast(0f)), at.y.coerceIn(0f, (viewH - host.cardH).coerceAtLeast(0f)))
        }
        Box(Modifier.offset { IntOffset(spot.offset.x.roundToInt(), spot.offset.y.roundToInt()) }) { content(spot, host) }
    }
}

/**
 * Builds a colour from an ARGB Int and replaces its alpha with the opacity clamped to 0..1, so a
 * stored 1.4 draws fully opaque.
 */
private fun argb(color: Int, alpha: Float): Color = Color(color).copy(alpha = alpha.coerceIn(0f, 1f))

/** Floating player of an audio clip: play/pause, back and forward 10 s, stop, seek bar, delete, close, go to page. */
@Composable
fun AudioFloatPlayer(
    clip: PageAudio.Clip, listState: LazyListState, scale: Float, offsetX: Float, offsetY: Float,
    boxColor: Int, boxOpacity: Float, iconColor: Int, fillColor: Int, fillOpacity: Float, thumbColor: Int,
    thumbOpacity: Float, editable: Boolean, playing: Boolean, position: Int, duration: Int,
    onPlay: () -> Unit, onBack: () -> Unit, onNext: () -> Unit, onStop: () -> Unit, onSeek: (Int) -> Unit,
    onDelete: () -> Unit, onClose: () -> Unit, onLocate: () -> Unit, seekTick: Int, modifier: Modifier,
) {
    // The card width in pixels, matching width(280.dp) below, so FloatCard clamps with the card's
    // real width.
    val cardW = with(LocalDensity.current) { 280.dp.toPx() }
    FloatCard(listState, clip.pageIndex, clip.x, clip.y, scale, offsetX, offsetY, seekTick, cardW, modifier) { spot, host ->
        val tint = Color(iconColor)
        Column(Modifier.width(280.dp).clip(RoundedCornerShape(12.dp)).background(argb(boxColor, boxOpacity)).padding(6.dp)) {
            // The header row carries the drag handler. Keying pointerInput on spot and host
            // restarts the handler if either instance changes.
            Row(Modifier.fillMaxWidth().pointerInput(spot, host, playerLookPointerHandler(spot, host)), verticalAlignment = Alignment.CenterVertically) {
                AppText(clip.title.ifBlank { "অডিও" }, Modifier.weight(1f).padding(start = 6.dp), color = tint, fontSize = 13.sp, maxLines = 1)
                IconButton(onClick = onLocate, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.MyLocation, "পাতায় যান", tint = tint) }
                // Delete is offered only for editable clips. Locate and close always show.
                if (editable) IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Delete, "মুছুন", tint = tint) }
                IconButton(onClick = onClose, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Close, "বন্ধ করুন", tint = tint) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Filled.Replay10, "১০ সেকেন্ড পিছনে", tint = tint) }
                IconButton(onClick = onPlay) { Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (playing) "থামান" else "চালান", tint = tint) }
                IconButton(onClick = onNext) { Icon(Icons.Filled.Forward10, "১০ সেকেন্ড সামনে", tint = tint) }
                IconButton(onClick = onStop) { Icon(Icons.Filled.Stop, "বন্ধ", tint = tint) }
                // Position and duration are in milliseconds and both become whole seconds for
                // clock. For example, 65_400 ms shows "1:05".
                AppText("${clock(position / 1000)} / ${clock(duration / 1000)}", color = tint, fontSize = 11.sp)
            }
            // The slider works in fractions. Its value is position over duration, clamped to 0..1,
            // and onSeek turns a fraction back into ms, so 0.25 of 200_000 gives 50_000. A zero
            // duration disables the slider and shows 0, so nothing is divided by zero.
            Slider(
                value = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f,
                onValueChange = { onSeek((it * duration).toInt()) },
                enabled = duration > 0,
                colors = SliderDefaults.colors(thumbColor = argb(thumbColor, thumbOpacity), activeTrackColor = argb(fillColor, fillOpacity)),
            )
        }
    }
}

/** 65 → "1:05". */
private fun clock(seconds: Int): String = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"

/**
 * The audio take card: while [recording], the running time with pause/resume, done and cancel;
 * otherwise a record button. A [held] take (saved, not yet named) offers its name.
 */
@Composable
fun AudioRecordCard(
    recording: Boolean, paused: Boolean, seconds: Int, held: Boolean,
    onRecord: () -> Unit, onPauseToggle: () -> Unit, onCancel: () -> Unit, onName: () -> Unit,
) {
    // A dark strip whose dot turns red only while recording and not paused.
    Surface(shape = RoundedCornerShape(14.dp), color = Color(0xFF263238), shadowElevation = 6.dp) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(if (recording && !paused) Color(0xFFE53935) else Color.Gray))
            // While recording, the label shows the state plus clock(seconds). Otherwise it shows a
            // fixed label.
            AppText(
                if (recording) (if (paused) "থেমে আছে " else "রেকর্ড হচ্ছে ") + clock(seconds) else "অডিও রেকর্ড",
                Modifier.weight(1f).padding(start = 8.dp), color = Color.White, fontSize = 13.sp,
            )
            // Pause/resume appears only while recording, and the record button then doubles as
            // finish ("শেষ").
            if (recording) TextButton(onClick = onPauseToggle) { Text(if (paused) "চালু" else "বিরতি", color = Color.White) }
            TextButton(onClick = onRecord) { Text(if (recording) "শেষ" else "রেকর্ড", color = Color(0xFF80CBC4)) }
            // Name appears only for a held take, while cancel is always available.
            if (held) TextButton(onClick = onName) { Text("নাম", color = Color.White) }
            TextButton(onClick = onCancel) { Text("বাতিল", color = Color(0xFFEF9A9A)) }
        }
    }
}

/** Floating YouTube player of a video clip (the WebView card of [VideoPlayerCardContent]). */
@Composable
fun YoutubeBookPlayer(
    clip: PageVideo.Clip, listState: LazyListState, scale: Float, offsetX: Float, offsetY: Float,
    boxColor: Int, boxOpacity: Float, editable: Boolean, onDelete: () -> Unit, onClose: () -> Unit,
    onLocate: () -> Unit, onBrowser: () -> Unit, seekTick: Int, modifier: Modifier,
) {
    // The card width in pixels for clamping, matching the 300.dp card.
    val cardW = with(LocalDensity.current) { 300.dp.toPx() }
    // The deck and engine are remembered per clip.id, so switching to another clip builds fresh
    // ones. The deck takes the clip title and the box colour and opacity.
    val deck = remember(clip.id) { PlayDeck(false, true).also { it.title = clip.title; it.paint = boxColor; it.paintAlpha = boxOpacity } }
    val engine = remember(clip.id) { PlayEngine() }
    // Releases the engine when the player leaves composition or the clip id changes.
    DisposableEffect(clip.id) { onDispose { engine.release() } }
    FloatCard(listState, clip.pageIndex, clip.x, clip.y, scale, offsetX, offsetY, seekTick, cardW, modifier) { spot, host ->
        host.cardH = cardW * 9f / 16f
        // VideoPlayerCardContent returns a function, which is called at once to draw the card.
        VideoPlayerCardContent(300.dp, deck, host, spot, editable, onDelete, onClose, onLocate, onBrowser, clip, 169.dp, engine)()
    }
}

/** Floating player of a phone video or mp4 clip: Media3's ExoPlayer under the player chrome. */
@Composable
fun FileBookPlayer(
    clip: PageVideo.Clip, listState: LazyListState, scale: Float, offsetX: Float, offsetY: Float,
    boxColor: Int, boxOpacity: Float, editable: Boolean, onDelete: () -> Unit, onClose: () -> Unit,
    onLocate: () -> Unit, seekTick: Int, modifier: Modifier,
) {
    val context = LocalContext.current
    val cardW = with(LocalDensity.current) { 300.dp.toPx() }
    val deck = remember(clip.id) { PlayDeck(false, true).also { it.title = clip.title } }
    val engine = remember(clip.id) {
        PlayEngine().also { engine ->
            val uri = if (clip.target.startsWith("http")) Uri.parse(clip.target) else Uri.fromFile(File(clip.target))
            // The player is built and prepared inside remember, so this happens once per clip id.
            // The DisposableEffect below releases it.
            engine.player = ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(uri)); prepare() }
        }
    }
    DisposableEffect(clip.id) { onDispose { engine.release() } }
    // Polls the engine into the deck every 500 ms. The loop ends only when the effect is
    // cancelled, either by leaving composition or by a new clip id.
    LaunchedEffect(clip.id) {
        while (true) {
            engine.poll(deck)
            kotlinx.coroutines.delay(500)
        }
    }
    FloatCard(listState, clip.pageIndex, clip.x, clip.y, scale, offsetX, offsetY, seekTick, cardW, modifier) { spot, host ->
        host.cardH = cardW * 9f / 16f
        Box(Modifier.width(300.dp).height(169.dp).background(argb(boxColor, boxOpacity))) {
            // The factory runs once per view and attaches the TextureView to the player that
            // exists at that moment.
            AndroidView({ TextureView(it).also { view -> engine.player?.setVideoTextureView(view) } }, Modifier.fillMaxSize())
            PlayerChrome(deck, engine, host, spot, editable, onDelete, onClose, onLocate, {}, false)
        }
    }
}

/** Floating viewer of an image clip: drag to move, corners to resize (when [resizeEnabled]). */
@Composable
fun ImageFloatViewer(
    clip: PageImage.Clip, listState: LazyListState, scale: Float, offsetX: Float, offsetY: Float,
    design: String, resizeEnabled: Boolean, editable: Boolean, onResize: (Int, Int) -> Unit,
    onDelete: () -> Unit, onClose: () -> Unit, onLocate: () -> Unit, modifier: Modifier,
) {
    // Decoded synchronously during composition, and decoded again only when the path or the file's
    // modification time changes. A failed decode gives null, and then only the chrome draws.
    val bitmap = remember(clip.file.path, clip.file.lastModified()) { BitmapFactory.decodeFile(clip.file.path)?.asImageBitmap() }
    BoxWithConstraints(modifier.fillMaxSize()) {
        val viewW = constraints.maxWidth.toFloat()
        val viewH = constraints.maxHeight.toFloat()
        // Size and position are keyed on clip.id, so another clip starts from its own pixel size
        // at (16, 16). The chrome, tick and resize flags are not keyed.
        val boxW = remember(clip.id) { mutableFloatStateOf(clip.widthPx.toFloat()) }
        val boxH = remember(clip.id) { mutableFloatStateOf(clip.heightPx.toFloat()) }
        val left = remember(clip.id) { mutableFloatStateOf(16f) }
        val top = remember(clip.id) { mutableFloatStateOf(16f) }
        val chrome = remember { mutableStateOf(true) }
        val chromeTick = remember { mutableStateOf(0) }
        val resizing = remember { mutableStateOf(false) }
        // Places the image next to its clip once per clip id, clamped as in FloatCard. When the
        // page is off screen, the image stays at (16, 16).
        LaunchedEffect(clip.id) {
            clipPlace(listState, clip.pageIndex, clip.x, clip.y, scale, offsetX, offsetY, viewW, viewH)?.let {
                left.floatValue = it.x.coerceIn(0f, (viewW - boxW.floatValue).coerceAtLeast(0f))
                top.floatValue = it.y.coerceIn(0f, (viewH - boxH.floatValue).coerceAtLeast(0f))
            }
        }
        val density = LocalDensity.current
        val shape = when (design) { "round" -> CircleShape; "frame" -> RoundedCornerShape(6.dp); else -> RoundedCornerShape(0.dp) }
        Box(
            Modifier.offset { IntOffset(left.floatValue.roundToInt(), top.floatValue.roundToInt()) }
                .size(with(density) { boxW.floatValue.toDp() }, with(density) { boxH.floatValue.toDp() })
                .pointerInput(clip.id) {
                    // The move gesture restarts only when clip.id changes. It receives the left,
                    // top, chrome and tick states as holders, along with the box size read as each
                    // gesture starts.
                    awaitEachGesture { imageFloatViewerMoveGesture(viewW, boxW.floatValue, viewH, boxH.floatValue, left, top, chrome, chromeTick) }
                },
        ) {
            val frame = if (design == "frame") Modifier.border(4.dp, Color.White, shape) else Modifier
            if (bitmap != null) {
                Image(bitmap, clip.title, Modifier.fillMaxSize().clip(shape).then(frame), contentScale = ContentScale.Crop)
            }
            if (chrome.value) {
                Row(Modifier.align(Alignment.TopEnd).background(Color.Black.copy(alpha = 0.45f))) {
                    IconButton(onClick = onLocate, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.MyLocation, "পাতায় যান", tint = Color.White) }
                    if (editable) IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Delete, "মুছুন", tint = Color.White) }
                    IconButton(onClick = onClose, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.Close, "বন্ধ করুন", tint = Color.White) }
                }
                // The resize handle needs both resizeEnabled and editable.
                if (resizeEnabled && editable) {
                    // The clip's width over its height, or 1 when the height is 0 so the ratio
                    // stays finite. For example, 800 × 400 gives 2.
                    val aspect = if (clip.heightPx > 0) clip.widthPx.toFloat() / clip.heightPx else 1f
                    Box(
                        Modifier.align(Alignment.BottomEnd).size(24.dp).background(Color.White.copy(alpha = 0.8f), CircleShape)
                            .pointerInput(clip.id, imageFloatViewerResizeHandler(1f, 1f, design, aspect, viewW, viewH, onResize, chrome, resizing, boxW, boxH, left, top, chromeTick)),
                    )
                }
            }
        }
    }
}

/**
 * The page-link form for a link [kind]: "reading" (a page of this book), "phone" (a phone
 * PDF), "app" (another book of the library) or "web" (a browser link or a web book kept in the
 * app). Books are picked first, then the page and place; [onSave] keeps book links and [onSavePicked]
 * the web ones with their path.
 */
@Composable
fun BookLinkForm(
    kind: String, ownMarkId: Int, sourceTitle: String, file: File, filesDir: File, targetFile: File?,
    choices: List<PageLink.Choice>, phoneName: String, targetPage: Int, targetY: Float, targetBookId: Int,
    onSave: (Int, String, Int, Float) -> Unit,
    onSavePicked: (String, String, Int, String, Int, Float) -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Preselects the choice whose bookId matches targetBookId, but only when that id is positive.
    // Otherwise nothing is picked.
    val picked = remember { mutableStateOf(choices.firstOrNull { it.bookId == targetBookId && targetBookId > 0 }) }
    // Reading, phone and web links go straight to placing. An app link shows the book picker until
    // a book is picked.
    val placing = kind == "reading" || kind == "phone" || kind == "web" || picked.value != null
    val query = remember { mutableStateOf("") }
    val catalog = remember { mutableStateOf<List<Book>>(emptyList()) }
    // the books to pick from: the caller's, else this phone's books (every book for a web link)
    val shownChoices = remember { mutableStateOf(choices) }
    // Only app and web links load the library's link books on IO. The caller's choices are
    // replaced by PageLink.choices only when the caller gave none, with the web flag set for web
    // links.
    LaunchedEffect(kind) {
        if (kind != "app" && kind != "web") return@LaunchedEffect
        catalog.value = withContext(Dispatchers.IO) { AppDatabase.getDatabase(context).libraryDao().listLinkBooks() }
        if (choices.isEmpty()) shownChoices.value = PageLink.choices(context, kind == "web", ownMarkId)
    }
    val ownHits = remember { mutableStateOf<List<PageLink.Choice>>(emptyList()) }
    val pageText = remember { mutableStateOf(targetPage.toString()) }
    val align = remember { mutableFloatStateOf(targetY) }
    val webTab = remember { mutableStateOf("browser") }
    val webLock = remember { mutableStateOf("") }
    val browserName = remember { mutableStateOf("") }
    val browserUrl = remember { mutableStateOf("") }
    val browserOk = remember { mutableStateOf<Boolean?>(null) }
    val browserSize = remember { mutableStateOf("") }
    val webMode = remember { mutableStateOf("") }
    val appName = remember { mutableStateOf("") }
    val appUrl = remember { mutableStateOf("") }
    val appOk = remember { mutableStateOf<Boolean?>(null) }
    val appSize = remember { mutableStateOf("") }
    val keptFile = remember { mutableStateOf<File?>(null) }
    val keptId = remember { mutableIntStateOf(0) }
    val keptTitle = remember { mutableStateOf("") }
    val webBusy = remember { mutableStateOf(false) }
    val ownProgress = remember { mutableFloatStateOf(0f) }
    val watchFile = remember { mutableStateOf(false) }
    val pendingDownload = remember { mutableStateOf<Book?>(null) }
    // Set to true when the form leaves composition. The body receives the same instance.
    val ownStop = remember { AtomicBoolean(false) }
    DisposableEffect(Unit) { onDispose { ownStop.set(true) } }
    // The picked book's downloaded PDF in filesDir, named by its id (book_12.pdf for id 12), or
    // null when that file does not exist.
    val linkedFile = picked.value?.let { File(filesDir, "book_${it.bookId}.pdf") }?.takeIf { it.isFile }
    // The field holds a 1-based page. Anything that is not a number reads as 0 and blocks saving.
    val page = pageText.value.toIntOrNull() ?: 0
    // What the save button keeps: null while the form lacks a target.
    val save: (() -> Unit)? = when {
        // A browser link needs browserOk to be true. It saves page 0 and y 0, and its mode
        // defaults to "browser" and its name to the URL.
        kind == "web" && webTab.value == "browser" && browserOk.value == true ->
            { { onSavePicked(webMode.value.ifBlank { "browser" }, browserName.value.ifBlank { browserUrl.value }, 0, browserUrl.value.trim(), 0, 0f) } }
        // A kept web book needs a kept file that exists and a page of at least 1. Its mode
        // defaults to "webapp" and its title to the app name.
        kind == "web" && webTab.value == "app" && keptFile.value?.isFile == true && page >= 1 ->
            { { onSavePicked(webMode.value.ifBlank { "webapp" }, keptTitle.value.ifBlank { appName.value }, keptId.intValue, keptFile.value!!.absolutePath, page - 1, align.floatValue) } }
        // Pages are stored 0-based, so a field value of "5" saves page 4. Reading links save
        // ownMarkId and sourceTitle, while phone links save 0 and phoneName.
        kind == "reading" && page >= 1 -> { { onSave(ownMarkId, sourceTitle, page - 1, align.floatValue) } }
        kind == "phone" && page >= 1 -> { { onSave(0, phoneName, page - 1, align.floatValue) } }
        // App links save the picked book's id and title.
        kind == "app" && picked.value != null && page >= 1 ->
            { { onSave(picked.value!!.bookId, picked.value!!.title, page - 1, align.floatValue) } }
        else -> null
    }
    // Save is enabled only while save is non-null, and both dismissing and cancel call onCancel.
    // BookLinkFormBody returns a function that is called at once. It gets the same state holders,
    // so its edits drive the save choice above.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { TextButton(enabled = save != null, onClick = { save?.invoke() }) { Text("সেভ") } },
        dismissButton = { TextButton(onClick = onCancel) { Text("বাতিল") } },
        title = { AppText("বুক লিংক") },
        text = {
            BookLinkFormBody(
                placing, kind, sourceTitle, phoneName, file, targetFile, linkedFile, shownChoices.value, query, catalog,
                ownMarkId, viewerOf(context), filesDir, ownHits, picked, scope, ownStop, context, pageText, align,
                webTab, webLock, browserName, browserUrl, browserOk, browserSize, webMode, appName, appUrl, appOk,
                appSize, keptFile, keptId, keptTitle, webBusy, ownProgress, watchFile, pendingDownload,
            )()
        },
    )
}
