/*
 * Draws the PDF reader screen as one full-size Box: a page list that pinch-zooms and pans, then
 * floating players, badges, a settings panel and dialogs layered above it. Children later in the
 * Box draw over earlier ones, so the overlays sit above the pages. The caller owns every
 * MutableState passed in. This function reads those states to decide what to show and writes them
 * back from gestures and callbacks. The same states also go down to readerPages and to helper
 * functions, so changes made there appear here on the next recomposition. While any marking tool
 * is on, the zoom and pan gestures and the scrollbar are removed, so touches go to the tool.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.AudioFloatPlayer
import com.prinetro.fununialibrary.AudioRecordCard
import com.prinetro.fununialibrary.BookLinkForm
import com.prinetro.fununialibrary.FileBookPlayer
import com.prinetro.fununialibrary.ImageFloatViewer
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.TopReaderPeriod
import com.prinetro.fununialibrary.TranslateExplainMode
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.ReadingTimeSync
import com.prinetro.fununialibrary.SharePageOptionsDialog
import com.prinetro.fununialibrary.YoutubeBookPlayer
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicLong

// Page content of the PDF reader: the zoomable page list plus the floating
// players, badges, the settings panel and the reader dialogs drawn above it.
@Composable
fun PdfReaderOverlayContent(
    readerCanvas: Color,
    transformState: TransformableState,
    scale: MutableState<Float>,
    highlightMode: MutableState<Boolean>,
    drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>,
    ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
    videoMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>,
    containerSize: MutableState<IntSize>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    scope: CoroutineScope,
    pdfPageCount: Int,
    listState: LazyListState,
    density: Density,
    openedPdf: OpenPdf,
    highlightsByPage: Map<Int, List<HighlightEntity>>,
    inkByPage: Map<Int, List<InkStrokeEntity>>,
    lockedBoxByPage: Map<Int, List<HighlightEntity>>,
    lockedInkByPage: Map<Int, List<InkStrokeEntity>>,
    lockedTextByPage: Map<Int, List<PdfTextEntity>>,
    lockedCommentByPage: Map<Int, List<PdfCommentEntity>>,
    textsByPage: Map<Int, List<PdfTextEntity>>,
    commentsByPage: Map<Int, List<PdfCommentEntity>>,
    audioDeck: PageAudio.Deck,
    bookId: Int,
    file: File,
    historyMutex: Mutex,
    context: Context,
    highlights: State<List<HighlightEntity>>,
    pageTexts: State<List<PdfTextEntity>>,
    pageComments: State<List<PdfCommentEntity>>,
    inkStrokes: State<List<InkStrokeEntity>>,
    invertPage: Boolean,
    pdfMutex: Mutex,
    audioPicker: ManagedActivityResultLauncher<String, Uri?>,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    ownMarkId: Int,
    videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    videoPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    onNeedLoadMoney: () -> Unit,
    phonePdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
    imageFilePicker: ManagedActivityResultLauncher<String, Uri?>,
    imageCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    bookTitle: String,
    readingClock: ReadingClock,
    sessionBaseMs: AtomicLong,
    historyBookId: Int,
    readServerMs: MutableLongState,
    lastPendingMs: MutableLongState,
    bestNotedMs: AtomicLong,
    readFloor: MutableLongState,
    requestAutoTheme: () -> Unit,
    themePrefs: SharedPreferences,
    bookmarkList: State<List<BookmarkEntity>>,
    pageSnap: MutableState<Boolean>,
    scrollRight: MutableState<Boolean>,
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
    textFont: MutableState<String>,
    textSize: MutableFloatState,
    textColor: MutableIntState,
    textOpacity: MutableFloatState,
    copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>,
    audioClips: MutableState<List<PageAudio.Clip>>,
    audioSpot: MutableState<PageAudio.Spot?>,
    recordOpen: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    recordPaused: MutableState<Boolean>,
    recordSeconds: MutableIntState,
    openAudioId: MutableLongState,
    pickedAudioId: MutableLongState,
    audioBoxColor: MutableIntState,
    audioIconColor: MutableIntState,
    audioOpacity: MutableFloatState,
    audioBoxOpacity: MutableFloatState,
    audioTipColor: MutableIntState,
    audioTipPlace: MutableState<String>,
    audioTipOpacity: MutableFloatState,
    audioHeldId: MutableLongState,
    videoClips: MutableState<List<PageVideo.Clip>>,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>,
    videoEdit: MutableState<Boolean>,
    openVideoId: MutableLongState,
    pickedVideoId: MutableLongState,
    videoBoxColor: MutableIntState,
    videoBoxOpacity: MutableFloatState,
    videoIconColor: MutableIntState,
    videoTipColor: MutableIntState,
    videoTipPlace: MutableState<String>,
    videoTipOpacity: MutableFloatState,
    videoOpacity: MutableFloatState,
    linkPins: MutableState<List<PageLink.Pin>>,
    linkMenu: MutableState<Boolean>,
    linkSpot: MutableState<PageLink.Spot?>,
    editingLinkId: MutableLongState,
    pickedLinkId: MutableLongState,
    linkIconColor: MutableIntState,
    linkTipColor: MutableIntState,
    linkTipPlace: MutableState<String>,
    linkTipOpacity: MutableFloatState,
    linkMarkOpacity: MutableFloatState,
    imageClips: MutableState<List<PageImage.Clip>>,
    imageSpot: MutableState<PageImage.Spot?>,
    imageForm: MutableState<String?>,
    openImageId: MutableLongState,
    pickedImageId: MutableLongState,
    imageIconColor: MutableIntState,
    imageOpacity: MutableFloatState,
    imageTipColor: MutableIntState,
    imageTipPlace: MutableState<String>,
    imageTipOpacity: MutableFloatState,
    shareCaptureTicket: MutableIntState,
    shareBusy: MutableState<Boolean>,
    shareCaptureAction: MutableState<String?>,
    currentPage: State<Int>,
    undoStack: SnapshotStateList<DrawOp>,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase,
    commentPrompt: MutableState<CommentDraft?>,
    lockedComment: MutableState<PdfCommentEntity?>,
    copyBusy: MutableState<Boolean>,
    copyCanSave: MutableState<Boolean>,
    copyText: MutableState<String>,
    copyLastJpeg: MutableState<ByteArray?>,
    translateBangla: MutableState<String?>,
    translateSource: MutableState<String>,
    translateCostLine: MutableState<String>,
    translateBillLine: MutableState<String>,
    copyThenTranslate: MutableState<Boolean>,
    translateBusy: MutableState<Boolean>,
    translateModeAsk: MutableState<Boolean>,
    pendingTranslateMode: MutableState<TranslateExplainMode?>,
    audioNameAsk: MutableState<Boolean>,
    toolLockTick: MutableIntState,
    payTool: MutableState<String?>,
    audioRev: MutableIntState,
    audioNameText: MutableState<String>,
    audioDeleteId: MutableState<Long?>,
    linkNameMode: MutableState<String?>,
    videoNameText: MutableState<String>,
    linkNameKind: MutableState<String>,
    linkNameUrl: MutableState<String?>,
    recordNameFile: MutableState<File?>,
    videoRev: MutableIntState,
    videoDeleteId: MutableState<Long?>,
    linkForm: MutableState<String?>,
    phoneLinkFile: MutableState<File?>,
    linkDeleteId: MutableState<Long?>,
    imageDesign: MutableState<String>,
    imageSizePreset: MutableState<String>,
    imageRev: MutableIntState,
    imageNameId: MutableLongState,
    imageNameText: MutableState<String>,
    imageNameAsk: MutableState<Boolean>,
    imageDeleteId: MutableState<Long?>,
    showReadTime: MutableState<Boolean>,
    readTick: MutableIntState,
    readPeriod: State<TopReaderPeriod>,
    audioProgressFillColor: MutableIntState,
    audioProgressFillOpacity: MutableFloatState,
    audioProgressThumbColor: MutableIntState,
    audioProgressThumbOpacity: MutableFloatState,
    imageResizeEnabled: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    inkPrefs: SharedPreferences,
    settingsTab: MutableIntState,
    commentColor: MutableIntState,
    commentFont: MutableState<String>,
    commentSize: MutableFloatState,
    linkChoices: MutableState<List<PageLink.Choice>>,
    phoneLinkName: MutableState<String>,
    linkRev: MutableIntState,
    showDownloadDialog: MutableState<JSONObject?>,
    isDownloading: MutableState<Boolean>,
    syncPrefs: SharedPreferences,
    downloadProgress: MutableState<Float>,
    refreshTrigger: MutableState<Int>,
    showReaderTheme: MutableState<Boolean>,
    pdfTheme: MutableState<String>,
    keepOriginalPdf: MutableState<Boolean>,
    showJumpDialog: MutableState<Boolean>,
    showShareDialog: MutableState<Boolean>,
    showAddBookmarkDialog: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    showEditDialog: MutableState<Boolean>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    padding: PaddingValues,
) {
    // The 300 ms tween is only for drawing. The gesture code and scrollEnabled read scale.value,
    // the target, so pan limits are worked out for the scale the page is heading to, not the frame
    // in between.
    val animatedScale by animateFloatAsState(
        targetValue = scale.value,
        animationSpec = tween(300),
        label = "",
    )
    // any mark/edit tool on = fingers go to the tool, not to zoom/pan
    val marking = highlightMode.value || drawMode.value || textMode.value || commentMode.value ||
        copyTextMode.value || ruleMode.value || audioMode.value || videoMode.value ||
        linkMode.value || imageMode.value

    // The Modifier.then branch is rebuilt whenever marking changes. Turning a tool on drops
    // pointerInput and transformable from the chain, which cancels the running gesture handler;
    // turning every tool off attaches them again.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(readerCanvas)
            // keep the whole viewport size for the zoom/pan limits
            .onGloballyPositioned { containerSize.value = it.size }
            .then(
                if (marking) Modifier
                else Modifier
                    .pointerInput(Unit) {
                        // The handler is keyed on Unit, so it is not restarted on recomposition.
                        // It still sees current values because it reads scale, offsets and
                        // containerSize through .value on every event. The zoom argument is the
                        // change since the last event, not the total pinch.
                        detectTransformGestures { _, pan, zoom, _ ->
                            val old = scale.value
                            // The new scale is kept within 1x to 4x. Example: old 3, zoom 2 gives
                            // 6, clamped to 4. Old 2, zoom 0.5 gives 1.
                            val newScale = (old * zoom).coerceIn(1f, 4f)
                            // close to 1x snaps straight back to 1x
                            scale.value = if (newScale < 1.1f) 1f else newScale
                            // gain is read after the snap, so a pinch that landed at 1.05 is
                            // handled as 1x below and resets the offsets.
                            val gain = scale.value

                            // Pan is only accepted while zoomed in. At 1x the page fills the
                            // viewport, so any offset would show empty canvas.
                            if (gain > 1f) {
                                // 2-D pan, clamped to the edges of the zoomed page
                                val maxX = (containerSize.value.width * (gain - 1f)) / 2f
                                // Scaling about the centre makes the page stick out by
                                // size*(gain-1)/2 on each side, and that is how far it may move.
                                // Example: width 1080 px at gain 2 gives maxX = 1080*1/2 = 540, so
                                // an nx of 600 is stored as 540.
                                val maxYp = (containerSize.value.height * (gain - 1f)) / 2f
                                // The finger movement adds onto the current offset, and the sum is
                                // clamped to plus or minus the limit in each direction.
                                val nx = offsetX.value + pan.x
                                val ny = offsetY.value + pan.y
                                // The if-else chain does the same job as coerceIn(-maxX, maxX),
                                // because maxX is never negative when gain > 1.
                                offsetX.value = if (nx > maxX) maxX
                                else if (nx < -maxX) -maxX
                                else nx
                                // The vertical clamp follows the same rule, using the container
                                // height.
                                offsetY.value = if (ny > maxYp) maxYp
                                else if (ny < -maxYp) -maxYp
                                else ny
                            } else {
                                // Both offsets go back to 0 when the scale returns to 1x.
                                // Otherwise a page zoomed out from a shifted position would stay
                                // shifted.
                                offsetX.value = 0f
                                offsetY.value = 0f
                            }
                        }
                    }
                    .transformable(transformState),
            ),
    ) {
        // bumped when a jump is requested, so floating players follow the page
        val seekTick = remember { mutableIntStateOf(0) }
        // Every jump goes through jumpToPage with seekTick. The floating players below receive
        // seekTick.intValue, so a jump from any of them or from the pages makes them recompose
        // with the new value.
        val onJump: (Int, Float) -> Unit = { page, frac ->
            jumpToPage(scope, pdfPageCount, listState, seekTick, page, frac)
        }
        // Scale values under 1.1 are stored as exactly 1, so this allows list scrolling only at
        // 1x. Zoomed pages move by pan instead, and marking tools keep scrolling off so strokes do
        // not move the list.
        val scrollEnabled = scale.value < 1.1f && !marking
        // Page snap swaps the fling for one that settles on item boundaries of listState.
        // Otherwise the default fling decays freely.
        val fling: FlingBehavior = if (pageSnap.value) {
            rememberSnapFlingBehavior(listState)
        } else {
            ScrollableDefaults.flingBehavior()
        }
        // Zoom and pan are applied as a graphics layer over the whole list rather than to each
        // page. The list keeps laying out at 1x, and only the drawing is scaled and moved. The
        // layer scales about its centre by default, which matches the clamp above.
        val pageModifier = Modifier
            .fillMaxSize()
            .background(readerCanvas)
            .graphicsLayer(
                scaleX = animatedScale,
                scaleY = animatedScale,
                translationX = offsetX.value,
                translationY = offsetY.value,
            )
        // 2 = snap to pages, 1 = right-to-left scroll, 0 = plain scroll
        val scrollMode = if (pageSnap.value) 2 else if (scrollRight.value) 1 else 0
        // The measured container size is in pixels. It is converted to dp here so readerPages can
        // size each page to the viewport.
        val widthDp = with(density) { containerSize.value.width.toDp() }
        val heightDp = with(density) { containerSize.value.height.toDp() }

        // ─── editor page list ───────────────────
        EditorPageList(scrollRight.value, listState, pageModifier, scrollEnabled, fling) {
            // readerPages takes every tool state unchanged. Marks, clips, pins, undo stacks and
            // dialog flags it writes are the same state objects that the overlays and dialogs in
            // this Box read.
            readerPages(
                pdfPageCount, listState, openedPdf, highlightsByPage, inkByPage, lockedBoxByPage,
                lockedInkByPage, lockedTextByPage, lockedCommentByPage, textsByPage, commentsByPage,
                audioDeck, scrollMode, widthDp, heightDp, bookId, file, scope, historyMutex, context,
                highlights, pageTexts, density, pageComments, inkStrokes, invertPage, pdfMutex,
                audioPicker, micPermission, ownMarkId, videoPicker, videoPermission, onJump,
                onNeedLoadMoney, phonePdfPicker, onOpenLinkedBook, imageFilePicker,
                imageCameraPermission, bookTitle, scale, highlightMode, drawMode, inkTool, inkColor,
                inkThickness, inkOpacity, ruleMode, ruleMethod, ruleColor, ruleThickness, ruleOpacity,
                boxColor, boxOpacity, textMode, textFont, textSize, textColor, textOpacity, commentMode,
                copyTextMode, copySelect, copySelectAsk, audioMode, audioClips, audioSpot, recordOpen,
                recording, recordPaused, recordSeconds, openAudioId, pickedAudioId, audioBoxColor,
                audioIconColor, audioOpacity, audioBoxOpacity, audioTipColor, audioTipPlace,
                audioTipOpacity, audioHeldId, videoMode, videoClips, videoSpot, videoForm, videoEdit,
                openVideoId, pickedVideoId, videoBoxColor, videoBoxOpacity, videoIconColor,
                videoTipColor, videoTipPlace, videoTipOpacity, videoOpacity, linkMode, linkPins,
                linkMenu, linkSpot, editingLinkId, pickedLinkId, linkIconColor, linkTipColor,
                linkTipPlace, linkTipOpacity, linkMarkOpacity, imageMode, imageClips, imageSpot,
                imageForm, openImageId, pickedImageId, imageIconColor, imageOpacity, imageTipColor,
                imageTipPlace, imageTipOpacity, shareCaptureTicket, shareBusy, shareCaptureAction,
                currentPage, undoStack, redoStack, bookmarkDb, commentPrompt, lockedComment, copyBusy,
                copyCanSave, copyText, copyLastJpeg, translateBangla, translateSource,
                translateCostLine, translateBillLine, copyThenTranslate, translateBusy,
                translateModeAsk, pendingTranslateMode, audioNameAsk, toolLockTick, payTool, audioRev,
                audioNameText, audioDeleteId, linkNameMode, videoNameText, linkNameKind, linkNameUrl,
                recordNameFile, videoRev, videoDeleteId, linkForm, phoneLinkFile, linkDeleteId,
                imageDesign, imageSizePreset, imageRev, imageNameId, imageNameText, imageNameAsk,
                imageDeleteId,
            )
        }

        // fast scrollbar on the right, hidden while a tool is on
        if (!marking) {
            // The scrollbar is aligned to the right edge of the Box and is given the same
            // listState and page count as the list, so dragging it scrolls the pages.
            FastScrollbar(listState, pdfPageCount, Modifier.align(Alignment.CenterEnd))
        }

        // ── copy-text tool: start with a fresh box over the current page ──
        if (copyTextMode.value) {
            // currentPage is treated as 1-based here. One is subtracted to get the page index,
            // with a floor of 0, so currentPage 1 and currentPage 0 both give index 0. A new
            // CopySelectBox is stored with fixed fractions 0.08 and 0.92, and copySelectAsk is
            // raised so the selection prompt opens.
            Button(
                onClick = {
                    val page = (currentPage.value - 1).coerceAtLeast(0)
                    copySelect.value = CopySelectBox(page, 0.08f, 0.08f, 0.92f, 0.92f)
                    copySelectAsk.value = true
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 108.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1B6B43),
                ),
            ) {
                Text("সিলেক্ট করুন...")
            }
        }

        // The page counter sits 60 dp above the bottom, below the copy button at 108 dp and above
        // the read-time badge at 16 dp, so the three stack without overlapping.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 60.dp)
                .clip(CircleShape),
            color = Color.Black.copy(alpha = 0.6f),
        ) {
            // The label is given every tool flag, so its text can change with whichever mode is
            // on.
            PdfPageCountLabel(
                pdfPageCount, highlightMode, currentPage, drawMode, textMode, commentMode,
                ruleMode, audioMode, videoMode, linkMode, imageMode, copyTextMode,
            )
        }

        // floating total read-time badge
        if (showReadTime.value) {
            // Reading readTick here makes the badge recompose each time the caller bumps the tick,
            // even when no other state has changed.
            val tick = readTick.intValue
            // The time kind is read from SharedPreferences on every recomposition of the badge.
            // Any value other than "routine", including a missing key that falls back to "best",
            // counts as best mode.
            val routine = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("pdf_time_kind", "best") == "routine"
            // Session time is the clock's total minus the value saved at session start, with a
            // floor of 0, so a base ahead of the clock shows 0 instead of a negative time.
            var sessionMs = (readingClock.elapsedTotal() - sessionBaseMs.get()).coerceAtLeast(0L)
            // A negative tick forces the session display to 0 whatever the clock says.
            if (tick < 0) {
                sessionMs = 0L
            }
            // Routine mode counts only this session, so it skips the pending store. Best mode asks
            // ReadingTimeSync how much time for this period and history book is still waiting to
            // be sent.
            val pendingMs = if (routine) {
                0L
            } else {
                ReadingTimeSync.pendingBestMs(context, readPeriod.value.api, historyBookId)
            }
            // pending time went down = that part reached the server
            if (!routine && lastPendingMs.longValue >= 0L && pendingMs < lastPendingMs.longValue) {
                // Example: lastPendingMs was 90 000 and pendingMs is now 30 000, so 60 000 ms have
                // been sent and are added to readServerMs. A negative lastPendingMs skips this
                // step, so the first reading is never counted as sent.
                val sentMs = lastPendingMs.longValue - pendingMs
                // The write is wrapped in SideEffect so it runs once after this composition is
                // applied, not during composition, where state writes would retrigger composing
                // the same frame.
                SideEffect { readServerMs.longValue += sentMs }
            }
            // The last seen pending value is saved after the comparison above, so the next
            // recomposition measures the drop from this point.
            if (!routine && pendingMs != lastPendingMs.longValue) {
                SideEffect { lastPendingMs.longValue = pendingMs }
            }
            // Unnoted time is what the clock has added since bestNotedMs and has not yet entered
            // the pending store. It is counted only in best mode and only when historyBookId is
            // positive; otherwise it is 0.
            val unnotedMs = if (!routine && historyBookId > 0) {
                // read so the badge recomposes on every tick
                readTick.intValue
                (readingClock.elapsedTotal() - bestNotedMs.get()).coerceAtLeast(0L)
            } else {
                0L
            }
            // Example in best mode: readServerMs 600 000, pending 30 000, unnoted 5 000 gives a
            // total of 635 000 ms.
            val totalMs = if (routine) sessionMs else readServerMs.longValue + pendingMs + unnotedMs
            // the shown total never goes backwards
            val shownMs = if (routine) sessionMs else maxOf(readFloor.longValue, totalMs)
            // The floor is needed because readServerMs is raised in a SideEffect after this pass.
            // In the pass where pending drops, the total briefly lacks the sent amount, and the
            // floor hides that dip. Raising readFloor here keeps the shown value from going
            // backwards later.
            if (!routine && shownMs != readFloor.longValue) {
                SideEffect { readFloor.longValue = shownMs }
            }
            // The badge is 16 dp from the bottom, under the page counter.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
                    .clip(CircleShape),
                color = Color.Black.copy(alpha = 0.6f),
            ) {
                // Only the final number is passed. Routine mode shows raw session time without the
                // floor, so it may go down, for example when a negative tick zeroes it.
                ReadTimeBadge(shownMs)
            }
        }

        // ── YouTube clip — floating mini-player ──
        val youtubeClip = videoClips.value.firstOrNull {
            // The YouTube player and the file player below both match openVideoId but need
            // different kinds. At most one of them shows for a given id.
            it.id == openVideoId.longValue && it.kind == "youtube"
        }
        // The player gets the same list state, animated scale and offsets as the pages, so it can
        // follow its page under zoom and pan. The negated locked flag is passed as well.
        if (youtubeClip != null) {
            YoutubeBookPlayer(
                youtubeClip,
                listState,
                animatedScale,
                offsetX.value,
                offsetY.value,
                videoBoxColor.intValue,
                videoBoxOpacity.floatValue,
                !youtubeClip.locked,
                { videoDeleteId.value = youtubeClip.id },
                { openVideoId.longValue = 0L },
                { goToClipPage(onJump, youtubeClip) },
                {
                    // target is used as the watch id in a YouTube watch URL. The URL opens in
                    // whatever app handles ACTION_VIEW for it.
                    val url = "https://www.youtube.com/watch?v=" + youtubeClip.target
                    try {
                        // startActivity throws when no app can take the intent. The catch covers
                        // any exception and shows a short toast instead of crashing.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            "\u09ac\u09cd\u09b0\u09be\u0989\u099c\u09be\u09b0\u09c7 \u0996\u09cb\u09b2\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                },
                seekTick.intValue,
                Modifier.align(Alignment.TopStart),
            )
        }

        // ── audio recording card ──
        if (recording.value && audioSpot.value != null && !audioMode.value) {
            // The card depends on the recording flags, not on recordOpen. It stays visible after
            // the audio tool is turned off, as long as a recording is running and its spot is
            // still set.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 12.dp, end = 12.dp, bottom = 88.dp),
            ) {
                // The Boolean arguments here are fixed values. The lambdas are, in order: finish,
                // pause or resume, cancel, and an empty fourth action.
                AudioRecordCard(
                    true,
                    recordPaused.value,
                    recordSeconds.intValue,
                    false,
                    {
                        // Finishing gets every tool flag and the copy-select state as well as the
                        // recording state, so finishRecording can change tool modes and open the
                        // naming step through audioNameAsk and audioNameText.
                        finishRecording(
                            scope, audioSpot, recording, recordPaused, context, toolLockTick,
                            highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect,
                            copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool,
                            ownMarkId, recordOpen, audioRev, audioHeldId, audioNameAsk, audioNameText,
                        )
                    },
                    { toggleRecordPause(context, recordPaused) },
                    {
                        // Cancel drops the recording through PageAudio and then resets every
                        // recording field: running, paused, seconds, open card, spot, held id and
                        // name prompt. This leaves nothing that would bring the card or the naming
                        // dialog back.
                        PageAudio.cancelRecord(context)
                        recording.value = false
                        recordPaused.value = false
                        recordSeconds.intValue = 0
                        recordOpen.value = false
                        audioSpot.value = null
                        audioHeldId.longValue = 0L
                        audioNameAsk.value = false
                    },
                    {},
                )
            }
        }

        // ── audio clip player ──
        val audioClip = audioClips.value.firstOrNull { it.id == openAudioId.longValue }
        // The player is tied to openAudioId, not to the deck. What is playing is only checked
        // against the shown clip's id below.
        if (audioClip != null) {
            // The player shows as playing only if the shared deck is playing this clip's id. A
            // different clip left playing in the deck does not show this one as active.
            AudioFloatPlayer(
                audioClip,
                listState,
                animatedScale,
                offsetX.value,
                offsetY.value,
                audioBoxColor.intValue,
                audioBoxOpacity.floatValue,
                audioIconColor.intValue,
                audioProgressFillColor.intValue,
                audioProgressFillOpacity.floatValue,
                audioProgressThumbColor.intValue,
                audioProgressThumbOpacity.floatValue,
                !audioClip.locked,
                audioDeck.playing && audioDeck.clipId == audioClip.id,
                audioDeck.position,
                audioDeck.duration,
                {
                    // One button toggles play. If this clip is playing it pauses; in every other
                    // case start(audioClip) is called, which restarts or resumes this clip in the
                    // shared deck.
                    if (audioDeck.playing && audioDeck.clipId == audioClip.id) {
                        audioDeck.pause()
                    } else {
                        audioDeck.start(audioClip)
                    }
                },
                { audioDeck.skip(-10000) },
                { audioDeck.skip(10000) },
                { audioDeck.stop() },
                { audioDeck.seekTo(it) },
                { audioDeleteId.value = audioClip.id },
                {
                    // Closing stops the deck before clearing openAudioId, so sound does not go on
                    // after the player is gone.
                    audioDeck.stop()
                    openAudioId.longValue = 0L
                },
                { goToClipPage(onJump, audioClip) },
                seekTick.intValue,
                Modifier.align(Alignment.TopStart),
            )
        }

        // ── image clip viewer ──
        val imageClip = imageClips.value.firstOrNull { it.id == openImageId.longValue }
        // A clip whose image file is missing on disk gets no viewer, even though openImageId still
        // points at it.
        if (imageClip != null && imageClip.file.isFile) {
            // The viewer uses the design and resize settings from the settings panel. The resize
            // callback passes the new width and height to resizeImageClip, which gets imageClips
            // so it can update the stored clip.
            ImageFloatViewer(
                imageClip,
                listState,
                animatedScale,
                offsetX.value,
                offsetY.value,
                imageDesign.value,
                imageResizeEnabled.value,
                true,
                { width, height -> resizeImageClip(scope, imageClips, imageClip, context, width, height) },
                { imageDeleteId.value = imageClip.id },
                { openImageId.longValue = 0L },
                { goToClipPage(onJump, imageClip) },
                Modifier.align(Alignment.TopStart),
            )
        }

        // ── local file video player ──
        val fileClip = videoClips.value.firstOrNull {
            // Local video clips may have kind "file" or "mp4", and both use this player. Only
            // "youtube" goes to the mini-player above.
            it.id == openVideoId.longValue && (it.kind == "file" || it.kind == "mp4")
        }
        if (fileClip != null) {
            // The file player takes the same position and close/delete callbacks as the YouTube
            // player, without the browser action.
            FileBookPlayer(
                fileClip,
                listState,
                animatedScale,
                offsetX.value,
                offsetY.value,
                videoBoxColor.intValue,
                videoBoxOpacity.floatValue,
                !fileClip.locked,
                { videoDeleteId.value = fileClip.id },
                { openVideoId.longValue = 0L },
                { goToClipPage(onJump, fileClip) },
                seekTick.intValue,
                Modifier.align(Alignment.TopStart),
            )
        }

        // ── tool settings panel ──
        AnimatedVisibility(
            visible = settingsOpen.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = expandVertically(tween(280), Alignment.Bottom) + fadeIn(tween(280)),
            exit = shrinkVertically(tween(280), Alignment.Bottom) + fadeOut(tween(180)),
        ) {
            // The panel writes straight into the tool states that readerPages and the players
            // read, so a changed colour or size shows on the next recomposition. inkPrefs is
            // passed along with them.
            PdfViewerSettingsContent(
                inkPrefs, settingsTab, inkTool, inkColor, inkThickness, inkOpacity, ruleMethod,
                ruleColor, ruleThickness, ruleOpacity, boxColor, boxOpacity, textSize, textFont,
                textColor, textOpacity, commentColor, commentFont, commentSize, audioBoxColor,
                audioIconColor, audioOpacity, audioBoxOpacity, audioTipColor, audioTipPlace,
                audioTipOpacity, audioProgressFillColor, audioProgressFillOpacity,
                audioProgressThumbColor, audioProgressThumbOpacity, linkIconColor, linkTipColor,
                linkTipPlace, linkTipOpacity, linkMarkOpacity, videoBoxColor, videoBoxOpacity,
                videoIconColor, videoTipColor, videoTipPlace, videoTipOpacity, videoOpacity,
                imageIconColor, imageOpacity, imageTipColor, imageTipOpacity, imageTipPlace,
                imageDesign, imageSizePreset, imageResizeEnabled,
            )
        }

        // ── book link form ──
        val linkKind = linkForm.value
        // The form needs both a chosen kind and a tapped spot. Clearing either one, as the cancel
        // lambda below does, removes the form.
        if (linkKind != null && linkSpot.value != null) {
            // a phone link needs its picked file first
            if (linkKind != "phone" || phoneLinkFile.value != null) {
                // A blank book title or phone file name falls back to a fixed text, so the form
                // never shows an empty name.
                val sourceTitle = bookTitle.ifBlank { "\u09aa\u09be\u09a0\u09b0\u09a4 \u09ac\u0987" }
                val choices = linkChoices.value
                val phoneName = phoneLinkName.value.ifBlank {
                    "\u09ab\u09cb\u09a8\u09c7\u09b0 \u09aa\u09bf\u09a1\u09bf\u098f\u09ab"
                }
                // filesDir is where the form works with app-private copies, alongside the open
                // book file.
                val filesDir = context.filesDir
                // A newly picked phone file comes first. Otherwise the target file of the pin
                // being edited is used, and only if that path still exists as a file; a missing
                // file gives null.
                val targetFile = phoneLinkFile.value
                    ?: linkPins.value.firstOrNull { it.id == editingLinkId.longValue }
                        ?.targetFile
                        ?.let { File(it) }
                        ?.takeIf { it.isFile }
                // Pins keep a 0-based page while the form shows 1-based pages. Example: a stored
                // targetPage of 4 opens the form at 5. A new link, or a pin of another kind,
                // starts at 1.
                val targetPage = linkPins.value
                    .firstOrNull { it.id == editingLinkId.longValue && it.kind == linkKind }
                    ?.let { it.targetPage + 1 } ?: 1
                // The same pin search as above gives the stored vertical position, or 0f when no
                // pin of this id and kind exists.
                val targetY = linkPins.value
                    .firstOrNull { it.id == editingLinkId.longValue && it.kind == linkKind }
                    ?.targetY ?: 0f
                // The linked book id falls back to 0 when there is no existing pin of this kind.
                val targetBookId = linkPins.value
                    .firstOrNull { it.id == editingLinkId.longValue && it.kind == linkKind }
                    ?.targetBookId ?: 0
                // The form saves through one of two callbacks. The first, saveBookLink, also gets
                // phoneLinkFile. The second, savePickedLink, gets the kind, path and title chosen
                // in the form. Both receive linkRev, linkForm and linkMenu, so they can refresh
                // the pins and close the form.
                BookLinkForm(
                    linkKind,
                    ownMarkId,
                    sourceTitle,
                    file,
                    filesDir,
                    targetFile,
                    choices,
                    phoneName,
                    targetPage,
                    targetY,
                    targetBookId,
                    { linkedBookId, linkedName, linkedPage, linkedY ->
                        saveBookLink(
                            scope, linkSpot, phoneLinkFile, linkPins, editingLinkId, context,
                            linkKind, ownMarkId, linkRev, linkForm, linkMenu,
                            linkedBookId, linkedName, linkedPage, linkedY,
                        )
                    },
                    { kind, title, linkedBookId, linkedPath, linkedPage, linkedY ->
                        savePickedLink(
                            scope, linkSpot, linkPins, editingLinkId, context, ownMarkId, linkRev,
                            linkForm, linkMenu, phoneLinkFile,
                            kind, title, linkedBookId, linkedPath, linkedPage, linkedY,
                        )
                    },
                    {
                        // a phone PDF copied for a new link is dropped on cancel
                        if (linkKind == "phone" && editingLinkId.longValue == 0L) {
                            // When an existing link is edited, the file belongs to that pin and is
                            // left on disk; only a copy made for a new link is deleted.
                            phoneLinkFile.value?.delete()
                        }
                        // Every link-form state is reset so the next open starts clean and
                        // editingLinkId no longer points at the old pin.
                        phoneLinkFile.value = null
                        linkForm.value = null
                        linkSpot.value = null
                        linkMenu.value = false
                        editingLinkId.longValue = 0L
                    },
                )
            }
        }

        // ── comment editor ──
        commentPrompt.value?.let { draft ->
            CommentEditorDialog(
                draft.initialText,
                draft.existingId != null && !draft.reviewOnly,
                draft.reviewOnly,
                { commentPrompt.value = null },
                {
                    // The delete callback gets commentPrompt and the undo and redo stacks, so
                    // deleting can be undone like other edits and can close the editor.
                    deleteCommentDraft(
                        draft, pageComments, scope, historyMutex, undoStack, redoStack,
                        bookmarkDb, context, commentPrompt,
                    )
                },
                { value ->
                    val existingId = draft.existingId
                    // A draft without an existing id is a new comment, so it is created at the
                    // tapped spot. Otherwise only the text of the stored comment is replaced.
                    if (existingId == null) {
                        // The new comment is placed with the draft's page index, coordinates and
                        // page width, using the current comment size, colour and font settings.
                        rememberComment(
                            density, bookId, file, scope, commentSize, commentColor, commentFont,
                            historyMutex, context, undoStack, redoStack, bookmarkDb,
                            PageTap(draft.pageIndex, draft.x, draft.y, draft.pageWidth),
                            value,
                        )
                    } else {
                        // Editing an existing comment goes through saveCommentText with its id,
                        // without the undo stacks used when creating one.
                        saveCommentText(scope, pageComments, bookmarkDb, context, existingId, value)
                    }
                    // The prompt is cleared right after the save call starts, so the dialog closes
                    // whichever branch ran.
                    commentPrompt.value = null
                },
            )
        }

        // ── locked comment view ──
        lockedComment.value?.let { entity ->
            AlertDialog(
                onDismissRequest = { lockedComment.value = null },
                confirmButton = { LockedCommentCloseButton(lockedComment) },
                title = { Text("মন্তব্য") },
                text = { LockedCommentText(entity) },
            )
        }

        // ── download dialog ──
        if (showDownloadDialog.value != null) {
            // The dialog opens when showDownloadDialog holds a JSONObject and closes when it is
            // set back to null.
            AlertDialog(
                onDismissRequest = {
                    if (!isDownloading.value) {
                        // Outside taps and back do nothing while isDownloading is true, so the
                        // dialog cannot close in the middle of a download.
                        showDownloadDialog.value = null
                    }
                },
                confirmButton = {
                    DownloadConfirmButton(
                        scope, context, syncPrefs, isDownloading, showDownloadDialog,
                        downloadProgress, refreshTrigger,
                    )
                },
                dismissButton = { DownloadDismissButton(isDownloading, showDownloadDialog) },
                title = { DownloadTitle(isDownloading) },
                text = { DownloadText(isDownloading, downloadProgress) },
            )
        }

        // ── copied text dialog ──
        if (copyText.value.isNotEmpty()) {
            // A non-empty copyText opens this dialog. Setting it back to an empty string is what
            // closes it.
            AlertDialog(
                onDismissRequest = {
                    if (!copyBusy.value && !translateBusy.value) {
                        // Dismissal is blocked while copying or translating, so a result arriving
                        // later still has an open dialog to show in.
                        copyText.value = ""
                    }
                },
                confirmButton = {
                    CopyTextConfirmButton(
                        context, translateSource, copyText, translateBangla, copyBusy,
                        translateBusy, copyCanSave,
                    )
                },
                dismissButton = {
                    CopyTextDismissButton(copyText, translateBangla, copyBusy, translateBusy)
                },
                title = { CopyTextTitle() },
                text = {
                    CopyTextBody(
                        copyBusy, translateBusy, copyText, translateBangla, translateSource,
                        translateBillLine, translateCostLine,
                    )
                },
            )
        }

        // ── translate mode choice ──
        if (translateModeAsk.value) {
            // The dialog body is built by calling PdfViewerTranslateContent and then invoking the
            // composable it returns.
            AlertDialog(
                onDismissRequest = {
                    if (!translateBusy.value) {
                        // The dialog stays open while translateBusy is true, so a running
                        // translation keeps its view.
                        translateModeAsk.value = false
                    }
                },
                confirmButton = { TranslateModeConfirmButton() },
                dismissButton = { TranslateModeDismissButton(translateModeAsk, translateBusy) },
                title = { TranslateModeTitle() },
                text = {
                    PdfViewerTranslateContent(
                        context, scope, bookId, translateBusy, copyBusy, copyLastJpeg, copyText,
                        copyCanSave, translateBillLine, translateModeAsk, pendingTranslateMode,
                        translateBangla, translateCostLine, translateSource,
                    )()
                },
            )
        }

        // ── reader theme ──
        if (showReaderTheme.value) {
            // The chosen theme goes through applyPdfTheme, which gets requestAutoTheme and
            // themePrefs. The keep-original option is stored through applyKeepOriginal.
            ReaderThemeDialog(
                pdfTheme.value,
                keepOriginalPdf.value,
                { theme -> applyPdfTheme(requestAutoTheme, themePrefs, pdfTheme, theme) },
                { keep -> applyKeepOriginal(themePrefs, keepOriginalPdf, keep) },
                { showReaderTheme.value = false },
            )
        }

        // The jump dialog uses the page count for its range. Choosing a page goes through
        // jumpFromDialog, which also gets the flag that closes the dialog.
        if (showJumpDialog.value) {
            JumpToPageDialog(
                pdfPageCount,
                { showJumpDialog.value = false },
                { page -> jumpFromDialog(scope, listState, showJumpDialog, page) },
            )
        }

        // Both share paths receive the capture ticket and action states. The page capture itself
        // happens in code that watches those values.
        if (showShareDialog.value) {
            SharePageOptionsDialog(
                shareBusy.value,
                {
                    // While a share is being prepared, dismiss is ignored so the busy state is not
                    // left without a dialog.
                    if (!shareBusy.value) {
                        showShareDialog.value = false
                    }
                },
                {
                    // Image and PDF sharing get the same arguments, including currentPage and
                    // listState, to find the page to capture.
                    shareAsImage(
                        scope, shareBusy, showShareDialog, listState, context, currentPage,
                        shareCaptureAction, shareCaptureTicket,
                    )
                },
                {
                    shareAsPdf(
                        scope, shareBusy, showShareDialog, listState, context, currentPage,
                        shareCaptureAction, shareCaptureTicket,
                    )
                },
            )
        }

        // A null active parent becomes 0L before it reaches the dialog.
        if (showAddBookmarkDialog.value) {
            // Saving goes through addBookmark with the current page, the book file and the
            // bookmark list. It also gets the dialog flag, so it can close the dialog.
            AddBookmarkDialog(
                activeParentId.value ?: 0L,
                currentPage.value,
                { showAddBookmarkDialog.value = false },
                { title, parentId, isFolder ->
                    addBookmark(
                        scope, bookmarkDb, file, bookmarkList, currentPage, showAddBookmarkDialog,
                        title, parentId, isFolder,
                    )
                },
            )
        }

        // The dialog shows only when the flag is on and a bookmark is chosen. Clearing either one
        // hides it.
        if (showEditDialog.value && bookmarkToEdit.value != null) {
            // The !! cannot fail here because the null check just above reads the same state in
            // the same composition.
            val editing = bookmarkToEdit.value!!
            EditBookmarkDialog(
                editing.title,
                { showEditDialog.value = false },
                { title -> renameBookmark(scope, bookmarkDb, bookmarkToEdit, showEditDialog, title) },
            )
        }

        // Deletion needs both the confirm flag and a chosen bookmark. The confirm button gets
        // bookmarkToDelete and removes that entry through bookmarkDb.
        if (showDeleteConfirmDialog.value && bookmarkToDelete.value != null) {
            // Outside taps and the dismiss button clear only the flag. bookmarkToDelete is left as
            // it is, and nothing shows because both conditions are needed.
            AlertDialog(
                onDismissRequest = { showDeleteConfirmDialog.value = false },
                confirmButton = {
                    DeleteBookmarkConfirmButton(scope, bookmarkDb, bookmarkToDelete, showDeleteConfirmDialog)
                },
                dismissButton = { DeleteBookmarkDismissButton(showDeleteConfirmDialog) },
                title = { DeleteBookmarkTitle() },
                text = { DeleteBookmarkText(bookmarkToDelete) },
            )
        }
    }
}
