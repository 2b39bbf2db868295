/*
 * Builds the reader's page list: one lazy item per PDF page, each item rendering its page bitmap
 * and handing PdfPageItem the page's marks, tool pins and handlers. readerPages first defines
 * shared callbacks for recording, audio, video, link, image and copy-translate; each item then
 * filters the shared lists down to its page index and wraps live settings in rememberUpdatedState
 * before passing them on. After PdfPageItem, the item checks which tool spot is on its page and
 * shows one chooser or camera panel for it. Rendering runs through rememberPageBitmap on the PDF's
 * render thread and is cached in openedPdf.pages. saveVideoLink, openLinkTarget and
 * copyAndTranslate carry the longer tool flows.
 */
package com.prinetro.fununialibrary.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.offset
import androidx.core.content.ContextCompat
import android.content.Context
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfServerOcr
import com.prinetro.fununialibrary.PdfTextExtract
import com.prinetro.fununialibrary.TranslateExplainMode
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The pages of the reader, one item a page: the page picture drawn by [PdfPageItem] with the marks
 * and the tool pins, each mark tool's and page tool's gestures wired to the stores (marks in
 * BookmarkDatabase, clips in PageAudio, PageVideo, PageLink and PageImage), the paid tools behind
 * guardPaidTool, and the tool's chooser at a picked spot (file or recording, link kind, image
 * source).
 */
internal fun LazyListScope.readerPages(
    pdfPageCount: Int,
    listState: LazyListState,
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
    scrollMode: Int,
    widthDp: Dp,
    heightDp: Dp,
    bookId: Int,
    file: File,
    scope: CoroutineScope,
    historyMutex: Mutex,
    context: Context,
    highlights: State<List<HighlightEntity>>,
    pageTexts: State<List<PdfTextEntity>>,
    density: Density,
    pageComments: State<List<PdfCommentEntity>>,
    inkStrokes: State<List<InkStrokeEntity>>,
    invertPage: Boolean,
    pdfMutex: Mutex,
    audioPicker: ManagedActivityResultLauncher<String, Uri?>,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    ownMarkId: Int,
    videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    videoPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    onJump: (Int, Float) -> Unit,
    onNeedLoadMoney: () -> Unit,
    phonePdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
    imageFilePicker: ManagedActivityResultLauncher<String, Uri?>,
    imageCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    bookTitle: String,
    scale: MutableState<Float>,
    highlightMode: MutableState<Boolean>,
    drawMode: MutableState<Boolean>,
    inkTool: MutableState<String>,
    inkColor: MutableIntState,
    inkThickness: MutableFloatState,
    inkOpacity: MutableFloatState,
    ruleMode: MutableState<Boolean>,
    ruleMethod: MutableState<String>,
    ruleColor: MutableIntState,
    ruleThickness: MutableFloatState,
    ruleOpacity: MutableFloatState,
    boxColor: MutableIntState,
    boxOpacity: MutableFloatState,
    textMode: MutableState<Boolean>,
    textFont: MutableState<String>,
    textSize: MutableFloatState,
    textColor: MutableIntState,
    textOpacity: MutableFloatState,
    commentMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>,
    copySelect: MutableState<CopySelectBox?>,
    copySelectAsk: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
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
    videoMode: MutableState<Boolean>,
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
    linkMode: MutableState<Boolean>,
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
    imageMode: MutableState<Boolean>,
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
) {
    // Wraps guardPaidTool as a suspend check from a tool name to a Boolean, passing it every
    // tool-mode flag, the copy selection state and payTool, so a caller only supplies the tool's
    // name; onImageSpot hands this lambda to selectImageSpot.
    val guard: suspend (String) -> Boolean = { tool ->
        guardPaidTool(
            context, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect,
            copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool, tool,
        )
    }
    // One press handler covers three cases, tried in order: stop a running take, ask for the
    // microphone, or start a new take. The chooser's record button and PdfPageItem's record click
    // both use it.
    val recordClick: () -> Unit = {
        if (recording.value) {
            // A take in progress is ended through finishRecording, which gets the audio spot, the
            // recording flags, the naming prompt state and the same paid-tool inputs the guard
            // uses.
            finishRecording(
                scope, audioSpot, recording, recordPaused, context, toolLockTick, highlightMode, drawMode,
                textMode, commentMode, copyTextMode, copySelect, copySelectAsk, ruleMode, audioMode, videoMode,
                linkMode, imageMode, payTool, ownMarkId, recordOpen, audioRev, audioHeldId, audioNameAsk, audioNameText,
            )
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without RECORD_AUDIO this press only launches the permission request; nothing is
            // started and no recording state changes here.
            micPermission.launch(Manifest.permission.RECORD_AUDIO)
        } else if (PageAudio.startRecord(context)) {
            // The seconds counter is reset before recording turns on, so the per-page timer loop
            // starts counting from zero.
            recordSeconds.intValue = 0
            recordOpen.value = true
            recording.value = true
            // Audio mode is turned off while a take is open.
            audioMode.value = false
        }
    }
    // The phone kind opens a document picker limited to application/pdf; every other kind is
    // stored in linkForm, and a non-null linkForm hides the kind chooser drawn further down, whose
    // branches require linkForm == null.
    val linkKind: (String) -> Unit = { kind ->
        if (kind == "phone") phonePdfPicker.launch(arrayOf("application/pdf")) else linkForm.value = kind
    }
    // Saves an image given by its web address at the current image spot; with no spot it does
    // nothing, since the launch sits behind the null check.
    val imageLink: (String) -> Unit = { url ->
        val spot = imageSpot.value
        if (spot != null) scope.launch {
            // Steps run in order inside one coroutine: the design and size defaults are read,
            // clipLink builds the clip from the url, then finishImageClip gets that clip together
            // with the spot, form, revision and naming states.
            val (style, side) = imageDefaults(imageDesign, imageSizePreset)
            val clip = clipLink(context, ownMarkId, spot, url, style, side)
            finishImageClip(context, scope, imageSpot, imageForm, imageRev, imageNameId, imageNameText, imageNameAsk, openImageId, clip)
        }
    }
    // Tapping a spot in audio mode goes through audioSpotAction in a coroutine, because that call
    // suspends; it receives the paid-tool inputs and audioSpot.
    val onAudioSpot: (Int, Float, Float) -> Unit = { index, x, y ->
        scope.launch {
            audioSpotAction(
                index, x, y, context, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode,
                copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool, audioSpot,
            )
        }
    }
    // Opens the system content picker filtered to any audio type.
    val onAudioSelect: () -> Unit = { audioPicker.launch("audio/*") }
    val onAudioRecordAsk: () -> Unit = { recordOpen.value = true }
    // Pause and resume of a running take go through toggleRecordPause; the timer loop below stops
    // while recordPaused is true.
    val onAudioRecordPauseToggle: () -> Unit = { toggleRecordPause(context, recordPaused) }
    // PageAudio.cancelRecord is called only when a take is running, yet the flags and the spot are
    // always cleared, so cancel also closes a chooser that was never recording.
    val onAudioCancel: () -> Unit = {
        if (recording.value) PageAudio.cancelRecord(context)
        recording.value = false
        recordOpen.value = false
        audioSpot.value = null
    }
    // Ids of 0 mean "none" across these states: closing sets openAudioId back to 0L, and the same
    // rule is used for audioHeldId and editingLinkId.
    val onAudioOpen: (Long) -> Unit = { id -> openAudioId.longValue = id }
    val onAudioDelete: (Long) -> Unit = { id -> audioDeleteId.value = id }
    // An unknown id does nothing. For a known clip, the disk move runs on Dispatchers.IO while the
    // in-memory list is replaced at once, so the pin follows the finger without waiting for the
    // write.
    val onAudioMove: (Long, Float, Float) -> Unit = { id, x, y ->
        audioClips.value.firstOrNull { it.id == id }?.let { clip ->
            scope.launch(Dispatchers.IO) { moveAudioClip(context, clip, x, y) }
            // Only the matching clip is copied with the new x and y; the others keep their
            // instances. Example: ids 3 and 7, moving 7 to (0.4, 0.6), gives [clip3, clip7.copy(x
            // = 0.4, y = 0.6)].
            audioClips.value = audioClips.value.map { if (it.id == id) it.copy(x = x, y = y) else it }
        }
    }
    val onAudioPick: (Long) -> Unit = { id -> pickedAudioId.longValue = id }
    // Acts only when the open id matches a clip. If the deck is playing anything it is paused;
    // otherwise it starts that clip, so the button works as play or pause for the open clip.
    val onAudioPlay: () -> Unit = {
        audioClips.value.firstOrNull { it.id == openAudioId.longValue }?.let {
            if (audioDeck.playing) audioDeck.pause() else audioDeck.start(it)
        }
    }
    // Back and forward step the deck by the same amount in opposite directions, -10000 and +10000
    // passed to skip.
    val onAudioBack: () -> Unit = { audioDeck.skip(-10000) }
    val onAudioNext: () -> Unit = { audioDeck.skip(10000) }
    val onAudioStop: () -> Unit = { audioDeck.stop() }
    val onAudioSeek: (Int) -> Unit = { audioDeck.seekTo(it) }
    // Closing stops playback first and then clears the open id, so no clip keeps sounding once the
    // player is gone.
    val onAudioClose: () -> Unit = {
        audioDeck.stop()
        openAudioId.longValue = 0L
    }
    // Raises the naming prompt for a clip; the name itself is kept in audioNameText.
    val onAudioName: () -> Unit = { audioNameAsk.value = true }
    // Same pattern as onAudioSpot: the spot is placed through the suspending placeVideoSpot, which
    // also gets the paid-tool inputs and videoSpot.
    val onVideoSpot: (Int, Float, Float) -> Unit = { index, x, y ->
        scope.launch {
            placeVideoSpot(
                context, index, x, y, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode,
                copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool, videoSpot,
            )
        }
    }
    // Storing a kind in videoForm moves the page from the video chooser (shown while videoForm is
    // null) to that kind's form.
    val onVideoKind: (String) -> Unit = { kind -> videoForm.value = kind }
    // The busy and progress states passed here are created fresh for each call and are not read by
    // any chooser, so only the mode and url given by the caller shape the save.
    val onVideoBrowserLink: (String, String) -> Unit = { mode, url ->
        saveVideoLink(scope, context, ownMarkId, videoSpot, videoForm, videoRev, openVideoId, mutableStateOf(false), mutableFloatStateOf(0f), mode, url, "")
    }
    // Book links are always saved in embed mode and keep the given title, unlike
    // onVideoBrowserLink, which takes its mode from the caller and passes an empty title.
    val onVideoBookLink: (String, String) -> Unit = { url, title ->
        saveVideoLink(scope, context, ownMarkId, videoSpot, videoForm, videoRev, openVideoId, mutableStateOf(false), mutableFloatStateOf(0f), "embed", url, title)
    }
    // A finished camera take is saved only while a video spot is still set; a cancelled spot drops
    // it.
    val onVideoRecorded: (File) -> Unit = { recorded ->
        videoSpot.value?.let { spot -> scope.launch { saveVideoClip(context, ownMarkId, spot, recorded, videoRev, videoSpot, videoForm) } }
    }
    // A picked phone video is saved with the name typed so far in videoNameText, again only if a
    // spot is still set.
    val onVideoSave: (File) -> Unit = { picked ->
        videoSpot.value?.let { spot ->
            scope.launch { saveSpotVideo(context, ownMarkId, spot, picked, videoNameText.value, videoRev, openVideoId, videoSpot, videoForm) }
        }
    }
    // Clears both the spot and the form, which hides every video chooser branch below, since each
    // needs vSpot.
    val onVideoCancel: () -> Unit = {
        videoSpot.value = null
        videoForm.value = null
    }
    val onVideoOpen: (Long) -> Unit = { id -> openVideoId.longValue = id }
    // YouTube kinds (any kind starting with "youtube", or "ytbrowser") get a watch address built
    // from the clip's target id; every other kind uses target as the address. runCatching keeps a
    // missing browser from crashing the reader.
    val onVideoBrowser: (com.prinetro.fununialibrary.PageVideo.Clip) -> Unit = { clip ->
        val url = if (clip.kind.startsWith("youtube") || clip.kind == "ytbrowser") "https://www.youtube.com/watch?v=" + clip.target else clip.target
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
    // Deletion only records the id in videoDeleteId; nothing is removed here.
    val onVideoDelete: (Long) -> Unit = { id -> videoDeleteId.value = id }
    // Mirrors onAudioMove: the stored move runs on IO, and the list copy updates right away.
    val onVideoMove: (Long, Float, Float) -> Unit = { id, x, y ->
        videoClips.value.firstOrNull { it.id == id }?.let { clip ->
            scope.launch(Dispatchers.IO) { moveVideoClip(context, clip, x, y) }
            videoClips.value = videoClips.value.map { if (it.id == id) it.copy(x = x, y = y) else it }
        }
    }
    val onVideoPick: (Long) -> Unit = { id -> pickedVideoId.longValue = id }
    // Resetting to 0L closes the open video.
    val onVideoClose: () -> Unit = { openVideoId.longValue = 0L }
    // Editing only moves the spot to the given page coordinates; the chooser then appears because
    // vSpot is set and videoForm is unchanged.
    val onVideoEdit: (Int, Float, Float) -> Unit = { index, x, y -> videoSpot.value = PageVideo.Spot(index, x, y) }
    // Link spots open the kind menu through openLinkMenu, which gets the paid-tool inputs and the
    // phone file, editing id, spot and menu states.
    val onLinkSpot: (Int, Float, Float) -> Unit = { index, x, y ->
        scope.launch {
            openLinkMenu(
                context, index, x, y, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode,
                copySelect, copySelectAsk, ruleMode, audioMode, videoMode, linkMode, imageMode, payTool,
                phoneLinkFile, editingLinkId, linkSpot, linkMenu,
            )
        }
    }
    // Cancelling clears the menu, the spot and the editing id together, so neither the edit menu
    // nor the kind menu matches on any page.
    val onLinkCancel: () -> Unit = {
        linkMenu.value = false
        linkSpot.value = null
        editingLinkId.longValue = 0L
    }
    // Taps on an id missing from linkPins are ignored; otherwise openLinkTarget decides between a
    // page jump, the browser and the reader.
    val onLinkOpen: (Long) -> Unit = { id ->
        linkPins.value.firstOrNull { it.id == id }?.let { pin -> openLinkTarget(context, pin, ownMarkId, onJump, onOpenLinkedBook) }
    }
    // Locked pins are skipped by the filter, so only unlocked pins can be edited.
    val onLinkEdit: (Long) -> Unit = { id ->
        linkPins.value.firstOrNull { it.id == id && !it.locked }?.let { pin ->
            editingLinkId.longValue = pin.id
            // Setting the spot from the pin's own page and position makes the edit menu appear
            // beside the pin on that pin's page.
            linkSpot.value = PageLink.Spot(pin.pageIndex, pin.x, pin.y)
            // the pin's menu: its form, or its deletion
            linkMenu.value = true
        }
    }
    // As with audio and video, the id goes to a pending-delete state rather than being removed
    // here.
    val onLinkDelete: (Long) -> Unit = { id -> linkDeleteId.value = id }
    // With no pin being edited (id 0), takeIf yields null, so no delete is requested; the menu
    // closes either way.
    val onLinkMenuDelete: () -> Unit = {
        linkDeleteId.value = editingLinkId.longValue.takeIf { it != 0L }
        linkMenu.value = false
    }
    // Same move pattern as the audio and video pins, with movePin doing the stored update.
    val onLinkMove: (Long, Float, Float) -> Unit = { id, x, y ->
        linkPins.value.firstOrNull { it.id == id }?.let { pin ->
            scope.launch(Dispatchers.IO) { movePin(context, pin, x, y) }
            linkPins.value = linkPins.value.map { if (it.id == id) it.copy(x = x, y = y) else it }
        }
    }
    val onLinkPick: (Long) -> Unit = { id -> pickedLinkId.longValue = id }
    // The image spot passes the guard lambda itself, so selectImageSpot runs the paid-tool check
    // before any spot is set.
    val onImageSpot: (Int, Float, Float) -> Unit = { index, x, y -> scope.launch { selectImageSpot(index, x, y, guard, imageSpot) } }
    val onImageFile: () -> Unit = { imageFilePicker.launch("image/*") }
    // The camera path starts with a CAMERA permission request; the camera panel below needs
    // imageForm set to "camera", which is not done here.
    val onImageCamera: () -> Unit = { imageCameraPermission.launch(Manifest.permission.CAMERA) }
    // Setting the form to "link" swaps the image chooser for the address field.
    val onImageAskLink: () -> Unit = { imageForm.value = "link" }
    val onImageCancel: () -> Unit = {
        imageSpot.value = null
        imageForm.value = null
    }
    val onImageOpen: (Long) -> Unit = { id -> openImageId.longValue = id }
    val onImageDelete: (Long) -> Unit = { id -> imageDeleteId.value = id }
    // Same move pattern, with moveClip writing the image clip's new place.
    val onImageMove: (Long, Float, Float) -> Unit = { id, x, y ->
        imageClips.value.firstOrNull { it.id == id }?.let { clip ->
            scope.launch(Dispatchers.IO) { moveClip(context, clip, x, y) }
            imageClips.value = imageClips.value.map { if (it.id == id) it.copy(x = x, y = y) else it }
        }
    }
    val onImagePick: (Long) -> Unit = { id -> pickedImageId.longValue = id }
    // Runs only when a copy box is selected; the box's page and region drive copyAndTranslate.
    val onCopyTranslate: () -> Unit = {
        val picked = copySelect.value
        if (picked != null) copyAndTranslate(
            scope, context, file, picked, bookId, copyBusy, copyText, copyCanSave, copyLastJpeg, copySelectAsk,
            copyThenTranslate, translateBusy, translateBillLine, translateModeAsk, pendingTranslateMode,
            translateBangla, translateCostLine, translateSource,
        )
    }
    // Closing the selection clears the box and the question together.
    val onCopySelectClose: () -> Unit = {
        copySelect.value = null
        copySelectAsk.value = false
    }
    // One lazy item per page; index is the zero-based page number used for every per-page filter
    // below.
    items(pdfPageCount) { index ->
        val frame = when (scrollMode) {
            1 -> Modifier.width(widthDp).height(heightDp)
            2 -> Modifier.width(widthDp).height(heightDp)
            else -> Modifier.fillMaxWidth()
        }
        BoxWithConstraints(frame.padding(vertical = 2.dp)) {
            // The bitmap may be null until the first render of the page is stored; this call also
            // starts that render.
            val bitmap = rememberPageBitmap(openedPdf, index, scale.value, constraints.maxWidth)
            // Per-page gesture state lives in remember, so it lasts only while this item is
            // composed and is reset once the page scrolls out of the list.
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
            // Keyed on file and bookId, so the mark editor is rebuilt when another book opens in
            // the same item slot; it shares the undo and redo stacks and the history mutex with
            // the rest of the reader.
            val edits = remember(file, bookId) {
                PdfMarkEdits(
                    context, scope, bookmarkDb, bookId, file.name,
                    context.getSharedPreferences("ink_draw_prefs", Context.MODE_PRIVATE), historyMutex, undoStack, redoStack,
                )
            }
            // Pages with no entries in a map get empty lists, so PdfPageItem never sees null.
            val highlightsHere = highlightsByPage[index].orEmpty()
            val strokesHere = inkByPage[index].orEmpty()
            val textsHere = textsByPage[index].orEmpty()
            val commentsHere = commentsByPage[index].orEmpty()
            val lockedCommentsHere = lockedCommentByPage[index].orEmpty()
            // The copy box is shown only on the page it was drawn on; other pages get null.
            val box = copySelect.value?.takeIf { it.pageIndex == index }
            val mark = box?.let { PageMark(it.left, it.top, it.right, it.bottom) }
            // Every drawn or moved box is tagged with this item's index, which is what keeps the
            // check above true on later recompositions.
            val setBox: (Float, Float, Float, Float) -> Unit = { l, t, r, b -> copySelect.value = CopySelectBox(index, l, t, r, b) }
            // Each tool spot is kept only when it lies on this page, so a chooser opens on exactly
            // one page.
            val aSpot = audioSpot.value?.takeIf { it.page == index }
            val vSpot = videoSpot.value?.takeIf { it.page == index }
            val lSpot = linkSpot.value?.takeIf { it.page == index }
            val iSpot = imageSpot.value?.takeIf { it.page == index }
            // the running time of a take, counted on the page of its spot
            if (aSpot != null && recording.value && !recordPaused.value) {
                // When the condition turns false the effect leaves composition, which cancels the
                // endless loop; a resume starts a fresh effect that keeps adding to recordSeconds.
                LaunchedEffect(Unit) {
                    while (true) {
                        delay(1_000)
                        recordSeconds.intValue++
                    }
                }
            }
            // Live settings are passed as rememberUpdatedState holders so gesture code inside
            // PdfPageItem reads the newest tool, colour and list values without its input handlers
            // being restarted.
            PdfPageItem(
                bitmap = bitmap, pageFrame = scrollMode, shareArmedNow = rememberUpdatedState(shareBusy.value),
                pageGraphicsLayer = rememberGraphicsLayer(), copyTextMode = copyTextMode.value, index = index, density = density,
                copySelectNow = rememberUpdatedState(mark), copySelectChangeNow = rememberUpdatedState(setBox),
                copySelectTapNow = rememberUpdatedState<() -> Unit> { copySelectAsk.value = true },
                copySelectSetNow = rememberUpdatedState<(Float, Float, Float, Float) -> Unit> { l, t, r, b ->
                    setBox(l, t, r, b)
                    // A finished drag-select both sets the box and raises the question at once,
                    // while a plain change only moves the box.
                    copySelectAsk.value = true
                },
                highlightMode = highlightMode.value,
                addHighlightNow = rememberUpdatedState<(Float, Float, Float, Float) -> Unit> { l, t, r, b ->
                    val item = HighlightEntity(0, bookId, file.name, index, l, t, r, b, boxColor.intValue, boxOpacity.floatValue)
                    // Saving is launched off the gesture; saveMark gets the history mutex and the
                    // undo and redo stacks along with the new box.
                    scope.launch { saveMark(historyMutex, context, item, undoStack, redoStack, bookmarkDb) }
                },
                drawMode = drawMode.value, strokesNow = rememberUpdatedState(strokesHere),
                thicknessNow = rememberUpdatedState(inkThickness.floatValue),
                addStrokeNow = rememberUpdatedState<(String, Int, Float, Float, String) -> Unit> { tool, color, thick, opacity, raw ->
                    val stroke = InkStrokeEntity(0, bookId, file.name, index, tool, color, thick, opacity, raw)
                    // New strokes are stored through restoreInkStrokeWithHistory, which gets the
                    // same mutex and stacks as box saves.
                    scope.launch { restoreInkStrokeWithHistory(historyMutex, context, stroke, undoStack, redoStack, bookmarkDb) }
                },
                toolNow = rememberUpdatedState(inkTool.value), colorNow = rememberUpdatedState(inkColor.intValue),
                opacityNow = rememberUpdatedState(inkOpacity.floatValue),
                ruleMode = ruleMode.value, inkStrokes = strokesHere, highlightsNow = rememberUpdatedState(highlightsHere),
                ruleMethodNow = rememberUpdatedState(ruleMethod.value), ruleThicknessNow = rememberUpdatedState(ruleThickness.floatValue),
                ruleColorNow = rememberUpdatedState(ruleColor.intValue), ruleOpacityNow = rememberUpdatedState(ruleOpacity.floatValue),
                textMode = textMode.value, textSizeNow = rememberUpdatedState(textSize.floatValue),
                textFontNow = rememberUpdatedState(textFont.value), textColorNow = rememberUpdatedState(textColor.intValue),
                textOpacityNow = rememberUpdatedState(textOpacity.floatValue),
                commentMode = commentMode.value,
                placeCommentNow = rememberUpdatedState<(Float, Float, Float) -> Unit> { x, y, pageW ->
                    commentPrompt.value = CommentDraft(index, x, y, pageW)
                },
                lockedComments = lockedCommentsHere, lockedCommentsNow = rememberUpdatedState(lockedCommentsHere),
                commentsNow = rememberUpdatedState(commentsHere),
                openLockedCommentNow = rememberUpdatedState<(PdfCommentEntity) -> Unit> { lockedComment.value = it },
                openCommentNow = rememberUpdatedState<(PdfCommentEntity, Boolean) -> Unit> { c, review ->
                    commentPrompt.value = CommentDraft(index, c.x, c.y, 0f, c.id, c.text, review)
                },
                moveCommentNow = rememberUpdatedState<(Long, Float, Float) -> Unit> { id, x, y ->
                    commentsHere.firstOrNull { it.id == id }?.let { edits.moveComment(it.copy(x = x, y = y)) }
                },
                moveHighlightNow = rememberUpdatedState<(Long, Float, Float, Float, Float) -> Unit> { id, l, t, r, b ->
                    highlightsHere.firstOrNull { it.id == id }?.let { edits.moveBox(it.copy(left = l, top = t, right = r, bottom = b)) }
                },
                moveStrokeNow = rememberUpdatedState<(Long, String, Float) -> Unit> { id, points, thick ->
                    strokesHere.firstOrNull { it.id == id }?.let { edits.moveInk(it.copy(points = points, thickness = thick)) }
                },
                textsNow = rememberUpdatedState(textsHere),
                moveTextNow = rememberUpdatedState<(Long, Float, Float) -> Unit> { id, x, y ->
                    textsHere.firstOrNull { it.id == id }?.let { edits.moveText(it.copy(x = x, y = y)) }
                },
                notePageSize = notePageSize, dragStart = dragStart, dragEnd = dragEnd, movingInk = movingInk,
                inkHold = inkHold, livePoints = livePoints, pickedMark = pickedMark, movingBox = movingBox,
                boxHold = boxHold, liveExtra = liveExtra, textEdit = textEdit, movingCommentId = movingCommentId,
                movingX = movingX, movingY = movingY, commentHold = commentHold, textBounds = textBounds,
                movingTextId = movingTextId, movingTextX = movingTextX, movingTextY = movingTextY, textHold = textHold,
                invertPage = invertPage,
                lockedBoxesNow = rememberUpdatedState(lockedBoxByPage[index].orEmpty()),
                lockedInkNow = rememberUpdatedState(lockedInkByPage[index].orEmpty()),
                boxColorNow = rememberUpdatedState(boxColor.intValue), boxOpacityNow = rememberUpdatedState(boxOpacity.floatValue),
                ruleThickness = ruleThickness.floatValue, inkThickness = inkThickness.floatValue, ruleColor = ruleColor.intValue,
                inkColor = inkColor.intValue, ruleOpacity = ruleOpacity.floatValue, inkOpacity = inkOpacity.floatValue,
                inkTool = inkTool.value,
                copySelectAsk = copySelectAsk.value, copySelect = mark,
                // audio: a spot, then a file or a take; the pins open the floating player
                audioMode = audioMode.value, audios = audioClips.value.filter { it.pageIndex == index },
                audioChooser = aSpot != null && !recording.value, audioSpotX = aSpot?.x ?: 0f, audioSpotY = aSpot?.y ?: 0f,
                audioRecord = recordOpen.value && aSpot != null, audioRecording = recording.value,
                audioRecordPaused = recordPaused.value, audioRecordSeconds = recordSeconds.intValue,
                openAudioId = openAudioId.longValue, pickedAudioId = pickedAudioId.longValue,
                audioPlaying = audioDeck.playing, audioPosition = audioDeck.position, audioDuration = audioDeck.duration,
                audioBoxColor = audioBoxColor.intValue, audioIconColor = audioIconColor.intValue, audioOpacity = audioOpacity.floatValue,
                onAudioSpot = { x, y -> onAudioSpot(index, x, y) },
                onAudioSelect = onAudioSelect,
                onAudioRecordAsk = onAudioRecordAsk,
                onAudioRecordClick = recordClick,
                onAudioRecordPauseToggle = onAudioRecordPauseToggle,
                onAudioCancel = onAudioCancel,
                onAudioOpen = onAudioOpen,
                onAudioDelete = onAudioDelete,
                onAudioMove = onAudioMove,
                onAudioPick = onAudioPick,
                onAudioPlay = onAudioPlay,
                onAudioBack = onAudioBack,
                onAudioNext = onAudioNext,
                onAudioStop = onAudioStop,
                onAudioSeek = onAudioSeek,
                onAudioClose = onAudioClose,
                linkViewTop = 0f, linkViewBottom = Float.MAX_VALUE, audioBoxOpacity = audioBoxOpacity.floatValue,
                audioTipColor = audioTipColor.intValue, audioTipPlace = audioTipPlace.value,
                audioTipOpacity = audioTipOpacity.floatValue, audioRecordHeld = audioHeldId.longValue != 0L,
                onAudioName = onAudioName,
                // video: a spot, then a link, a phone video or the camera
                videoMode = videoMode.value, videos = videoClips.value.filter { it.pageIndex == index },
                videoChooser = vSpot != null && videoForm.value == null, videoForm = videoForm.value.orEmpty(),
                videoRecord = videoForm.value == "camera", videoSpotX = vSpot?.x ?: 0f, videoSpotY = vSpot?.y ?: 0f,
                openVideoId = openVideoId.longValue, pickedVideoId = pickedVideoId.longValue, videoOnBook = true,
                videoBoxColor = videoBoxColor.intValue, videoIconColor = videoIconColor.intValue,
                videoTipColor = videoTipColor.intValue, videoTipPlace = videoTipPlace.value,
                videoOpacity = videoOpacity.floatValue, videoBoxOpacity = videoBoxOpacity.floatValue,
                videoTipOpacity = videoTipOpacity.floatValue,
                onVideoSpot = { x, y -> onVideoSpot(index, x, y) },
                onVideoKind = onVideoKind,
                onVideoBrowserLink = onVideoBrowserLink,
                onVideoBookLink = onVideoBookLink,
                onVideoRecorded = onVideoRecorded,
                onVideoSave = onVideoSave,
                onVideoCancel = onVideoCancel,
                onVideoOpen = onVideoOpen,
                onVideoBrowser = onVideoBrowser,
                onVideoDelete = onVideoDelete,
                onVideoMove = onVideoMove,
                onVideoPick = onVideoPick,
                onVideoClose = onVideoClose,
                onVideoLocate = onJump,
                videoEdit = videoEdit.value,
                onVideoEdit = { x, y -> onVideoEdit(index, x, y) },
                // links: a spot, the link kind, then the link form
                linkMode = linkMode.value, links = linkPins.value.filter { it.pageIndex == index },
                linkMenu = linkMenu.value && lSpot != null && linkForm.value == null,
                linkSpotX = lSpot?.x ?: 0f, linkSpotY = lSpot?.y ?: 0f, pickedLinkId = pickedLinkId.longValue,
                linkEditMenu = editingLinkId.longValue != 0L, linkIconColor = linkIconColor.intValue,
                linkTipColor = linkTipColor.intValue, linkTipPlace = linkTipPlace.value,
                linkTipOpacity = linkTipOpacity.floatValue, linkOpacity = linkMarkOpacity.floatValue,
                onLinkSpot = { x, y -> onLinkSpot(index, x, y) },
                onLinkKind = linkKind,
                onLinkCancel = onLinkCancel,
                onLinkOpen = onLinkOpen,
                onLinkEdit = onLinkEdit,
                onLinkDelete = onLinkDelete,
                onLinkMenuDelete = onLinkMenuDelete,
                onLinkMove = onLinkMove,
                onLinkPick = onLinkPick,
                // images: a spot, then the gallery, the camera or a web link
                imageMode = imageMode.value, images = imageClips.value.filter { it.pageIndex == index },
                imageChooser = iSpot != null && imageForm.value == null, imageLinkForm = iSpot != null && imageForm.value == "link",
                imageSpotX = iSpot?.x ?: 0f, imageSpotY = iSpot?.y ?: 0f,
                openImageId = openImageId.longValue, pickedImageId = pickedImageId.longValue,
                imageViewTop = 0f, imageViewBottom = Float.MAX_VALUE, imageIconColor = imageIconColor.intValue,
                imageOpacity = imageOpacity.floatValue, imageTipColor = imageTipColor.intValue,
                imageTipPlace = imageTipPlace.value, imageTipOpacity = imageTipOpacity.floatValue,
                onImageSpot = { x, y -> onImageSpot(index, x, y) },
                onImageFile = onImageFile,
                onImageCamera = onImageCamera,
                onImageAskLink = onImageAskLink,
                onImageSaveLink = imageLink,
                onImageCancel = onImageCancel,
                onImageOpen = onImageOpen,
                onImageDelete = onImageDelete,
                onImageMove = onImageMove,
                onImagePick = onImagePick,
                lockedTextsNow = rememberUpdatedState(lockedTextByPage[index].orEmpty()),
                deleteTextNow = rememberUpdatedState<(PdfTextEntity) -> Unit> { edits.deleteText(it) },
                saveNewTextNow = rememberUpdatedState<(Float, Float, Float, String, Float) -> Unit> { x, y, pageW, value, width ->
                    // the letter height as a share of the page width, as the text tool measures it
                    val px = with(density) { textSize.floatValue.dp.toPx() }
                    // Example: textSize 16 at density 2.625 gives 42 px; on a page 1080 px wide
                    // that is 0.0389, inside the range. Before the page is measured pageW is
                    // coerced to 1, so 42 would be clamped to 0.12.
                    edits.addText(index, x, y, value, width, (px / pageW.coerceAtLeast(1f)).coerceIn(0.012f, 0.12f))
                },
                updateTextNow = rememberUpdatedState<(Long, String, Float) -> Unit> { id, value, width ->
                    textsHere.firstOrNull { it.id == id }?.let { edits.updateText(it.copy(text = value, boxWidth = width)) }
                },
                deleteHighlightNow = rememberUpdatedState<(HighlightEntity) -> Unit> { edits.deleteBox(it) },
                deleteStrokeNow = rememberUpdatedState<(InkStrokeEntity) -> Unit> { edits.deleteInk(it) },
                // copy text: the box's text (pdfbox, else the server's OCR of its picture), then its translation
                onCopyTranslate = onCopyTranslate,
                onCopySelectClose = onCopySelectClose,
            )
            // the chooser of the page tool whose spot is on this page
            val pageW = notePageSize.value.width.toFloat()
            // notePageSize is set from PdfPageItem; its size turns the spots' page fractions into
            // pixels, e.g. x 0.5 on a 1000 px page puts the chooser at 500.
            val pageH = notePageSize.value.height.toFloat()
            // Branches are tried in order and only the first match shows, so at most one chooser
            // or camera panel appears on a page.
            when {
                // Until the page has been measured its width is 0, and nothing is drawn, since
                // every position below is scaled by the page size.
                pageW <= 0f -> Unit
                // The audio chooser hides while a take runs; its record button reuses recordClick,
                // so the permission and start rules apply here too.
                aSpot != null && !recording.value -> ToolChooser(aSpot.x * pageW, aSpot.y * pageH, pageW, pageH) {
                    ChooserButton("ফাইল থেকে") { audioPicker.launch("audio/*") }
                    ChooserButton("রেকর্ড", recordClick)
                    ChooserButton("বাতিল") { audioSpot.value = null }
                }
                // This edit branch must come before the kind menu: both match while a pin is being
                // edited, and only the nonzero editingLinkId tells them apart.
                lSpot != null && linkMenu.value && linkForm.value == null && editingLinkId.longValue != 0L ->
                    ToolChooser(lSpot.x * pageW, lSpot.y * pageH, pageW, pageH) {
                        ChooserButton("সম্পাদনা") {
                            linkPins.value.firstOrNull { it.id == editingLinkId.longValue }?.let { pin ->
                                linkForm.value = when (pin.kind) { "browser", "webapp" -> "web"; else -> pin.kind }
                            }
                        }
                        ChooserButton("মুছুন", onLinkMenuDelete)
                        ChooserButton("বাতিল", onLinkCancel)
                    }
                // With no pin being edited, the same spot shows the kind menu; each kind goes
                // through linkKind, so the phone kind opens the PDF picker.
                lSpot != null && linkMenu.value && linkForm.value == null -> ToolChooser(lSpot.x * pageW, lSpot.y * pageH, pageW, pageH) {
                    ChooserButton("এই বইয়ের পাতা") { linkKind("reading") }
                    ChooserButton("অ্যাপের বই") { linkKind("app") }
                    ChooserButton("ফোনের পিডিএফ") { linkKind("phone") }
                    ChooserButton("ওয়েব") { linkKind("web") }
                    // Unlike onLinkCancel, this cancel leaves editingLinkId as it is, which is
                    // already 0 for this branch to show.
                    ChooserButton("বাতিল") {
                        linkMenu.value = false
                        linkSpot.value = null
                    }
                }
                // The image source chooser shows while a spot is set and no form has been picked.
                iSpot != null && imageForm.value == null -> ToolChooser(iSpot.x * pageW, iSpot.y * pageH, pageW, pageH) {
                    ChooserButton("গ্যালারি") { imageFilePicker.launch("image/*") }
                    ChooserButton("ক্যামেরা") { imageCameraPermission.launch(Manifest.permission.CAMERA) }
                    ChooserButton("লিংক") { imageForm.value = "link" }
                    ChooserButton("বাতিল") { imageSpot.value = null }
                }
                // The typed address lives in remember inside this branch, so it starts empty each
                // time the link form opens.
                iSpot != null && imageForm.value == "link" -> ToolChooser(iSpot.x * pageW, iSpot.y * pageH, pageW, pageH) {
                    val url = remember { mutableStateOf("") }
                    OutlinedTextField(url.value, { url.value = it }, Modifier.width(220.dp), label = { Text("ছবির লিংক") }, singleLine = true)
                    ChooserButton("সেভ") { imageLink(url.value) }
                    ChooserButton("বাতিল") {
                        imageSpot.value = null
                        imageForm.value = null
                    }
                }
                // The photo path is fixed in the cache directory, so each new photo reuses the
                // same file; the captured bitmap is handed to runImageCamera in a coroutine.
                iSpot != null && imageForm.value == "camera" -> PageCameraPanel(false, File(context.cacheDir, "camera.jpg"), { bitmap ->
                    scope.launch {
                        runImageCamera(imageDesign, imageSizePreset, context, ownMarkId, iSpot, bitmap, scope, imageSpot, imageForm,
                            imageRev, imageNameId, imageNameText, imageNameAsk, openImageId)
                    }
                }, {}, onImageCancel)
                vSpot != null && videoForm.value == "camera" ->
                    PageCameraPanel(true, remember { File(context.cacheDir, "rec" + System.currentTimeMillis() + ".mp4") }, {}, onVideoRecorded, onVideoCancel)
                // The video kind chooser: a link opens the link form, while the phone and camera
                // choices launch a picker or a request for both CAMERA and RECORD_AUDIO.
                vSpot != null && videoForm.value == null -> ToolChooser(vSpot.x * pageW, vSpot.y * pageH, pageW, pageH) {
                    ChooserButton("লিংক (ইউটিউব বা mp4)") { onVideoKind("link") }
                    ChooserButton("ফোনের ভিডিও") { videoPicker.launch("video/*") }
                    ChooserButton("ক্যামেরা") { videoPermission.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) }
                    ChooserButton("বাতিল", onVideoCancel)
                }
                vSpot != null && videoForm.value == "link" -> ToolChooser(vSpot.x * pageW, vSpot.y * pageH, pageW, pageH) {
                    val url = remember { mutableStateOf("") }
                    val busy = remember { mutableStateOf(false) }
                    val progress = remember { mutableFloatStateOf(0f) }
                    OutlinedTextField(url.value, { url.value = it }, Modifier.width(220.dp), label = { Text("ভিডিওর লিংক") }, singleLine = true)
                    // While a download runs, the bar replaces the save buttons, so the same link
                    // cannot be sent twice from this chooser.
                    if (busy.value) LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.width(220.dp).padding(8.dp))
                    else for ((label, mode) in listOf("সেভ" to "embed", "ব্রাউজারে খুলবে" to "browser")) ChooserButton(label) {
                        saveVideoLink(scope, context, ownMarkId, videoSpot, videoForm, videoRev, openVideoId, busy, progress, mode, url.value, "")
                    }
                    ChooserButton("বাতিল", onVideoCancel)
                }
                vSpot != null && videoForm.value == "name" -> ToolChooser(vSpot.x * pageW, vSpot.y * pageH, pageW, pageH) {
                    OutlinedTextField(videoNameText.value, { videoNameText.value = it }, Modifier.width(220.dp), label = { Text("ভিডিওর নাম") }, singleLine = true)
                    ChooserButton("সেভ") {
                        // Saving a name needs recordNameFile; with no file the button does
                        // nothing.
                        recordNameFile.value?.let { f -> scope.launch { saveTypedVideo(context, ownMarkId, vSpot, f, videoNameText.value, videoRev, videoSpot, videoForm) } }
                    }
                    ChooserButton("বাতিল", onVideoCancel)
                }
            }
        }
    }
}

/** A page tool's chooser beside its spot (page pixels), above it on the lower half of the page. */
@Composable
private fun ToolChooser(x: Float, y: Float, pageW: Float, pageH: Float, content: @Composable () -> Unit) {
    // Picks the side from where the spot sits. Example: pageH 2000 and y 1200 is past the middle
    // 1000, so the chooser opens above the spot; y 400 opens it below.
    com.prinetro.fununialibrary.VideoAnchoredPopup(x, y, pageW, pageH, 0f, Float.MAX_VALUE, 8f, false, if (y > pageH / 2f) "above" else "below") {
        Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 6.dp) {
            Column(Modifier.padding(4.dp)) { content() }
        }
    }
}

/**
 * A text button for the tool choosers, with its label drawn in a fixed green.
 */
@Composable
private fun ChooserButton(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label, color = Color(0xFF1B6B43)) }
}

/** The page's picture at the list width times the zoom (up to 2.5x), made on the PDF's render thread. */
@Composable
private fun rememberPageBitmap(openedPdf: OpenPdf, index: Int, scale: Float, maxWidth: Int): Bitmap? {
    // Out-of-range widths fall back to 1080 px; this covers 0 and unbounded constraints, whose max
    // width is Int.MAX_VALUE.
    val widthPx = maxWidth.takeIf { it in 1..100_000 } ?: 1080
    // reading revision recomposes this page when any render is stored
    openedPdf.pages.revision
    // Zoom below 1x renders at 1x and zoom past 2.5x renders at 2.5x, which caps the bitmap at 2.5
    // times the list width.
    val renderScale = scale.coerceIn(1f, 2.5f)
    // The render restarts only when the page, the clamped scale or the width changes; a cached
    // bitmap for that pair ends the effect at once.
    LaunchedEffect(index, renderScale, widthPx) {
        if (openedPdf.pages.get(index, renderScale) != null) return@LaunchedEffect
        // PdfRenderer allows only one page open at a time, so every render is run on the PDF's own
        // thread, with use closing the page afterward.
        val bmp = withContext(openedPdf.thread) {
            runCatching {
                openedPdf.renderer.openPage(index).use { page ->
                    val w = (widthPx * renderScale).toInt().coerceAtLeast(1)
                    // Height keeps the page's aspect ratio. Example: width 1080 at scale 2 gives w
                    // 2160; a 612 by 792 page gives h = 2160 × 792 / 612 = 2795.
                    val h = (w.toFloat() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                        // PdfRenderer draws onto the bitmap's existing pixels, so pages without a
                        // background would stay transparent unless the bitmap is first filled
                        // white.
                        it.eraseColor(android.graphics.Color.WHITE)
                        page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }.getOrNull()
        } ?: return@LaunchedEffect
        // The render is stored before touch is called, so anything that reacts to touch finds the
        // bitmap already in place.
        openedPdf.pages.store(index, renderScale, bmp)
        openedPdf.pages.touch()
    }
    // Until the exact render is stored, the page shows whatever pages.best gives for this index,
    // which may be null.
    return openedPdf.pages.get(index, renderScale) ?: openedPdf.pages.best(index)
}

/** A YouTube or web video link at the video spot: kept, one video pass used, the clips reloaded. */
private fun saveVideoLink(
    scope: CoroutineScope, context: Context, ownMarkId: Int, videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>, videoRev: MutableIntState, openVideoId: MutableLongState,
    videoBusy: MutableState<Boolean>, videoProgress: MutableFloatState, mode: String, url: String, title: String,
) {
    // With no spot set nothing is launched, so a stale button press saves nothing.
    val spot = videoSpot.value ?: return
    // Any url containing "youtu" counts as YouTube, which covers both long and short YouTube
    // addresses; every other url is treated as mp4.
    val kind = if (url.contains("youtu")) "youtube" else "mp4"
    scope.launch {
        // a YouTube link, or an mp4 link for the browser, is kept as it is
        if (kind == "youtube" || mode != "embed") {
            // YouTube links, and mp4 links not played on the page, are stored straight away
            // without downloading.
            openVideoClip(context, kind, mode, ownMarkId, spot, url, title, videoRev, openVideoId, videoSpot, videoForm)
            return@launch
        }
        // an mp4 played on the page is downloaded first, 40 MB at most
        val size = withContext(Dispatchers.IO, com.prinetro.fununialibrary.videoSizeProbe(url))
        // A negative probe result fails the check the same way as a file over 40 × 1024 × 1024 =
        // 41,943,040 bytes; both show the toast and stop.
        if (size < 0 || size > 40L * 1024 * 1024) {
            Toast.makeText(context, "ভিডিও ডাউনলোড হয়নি। mp4 লিংক ও ৪০ মেগাবাইটের মধ্যে রাখুন।", Toast.LENGTH_LONG).show()
            return@launch
        }
        // Busy is raised before the download, which makes the link chooser show its progress bar;
        // loadVideoClip receives the busy and progress states to update.
        videoBusy.value = true
        loadVideoClip(context, ownMarkId, spot, url, title, videoProgress, videoBusy, videoRev, openVideoId, videoSpot, videoForm)
    }
}

/**
 * A tapped link pin opens its target: a page of this book by a jump, a browser link in the
 * browser, and a book of the library, a phone PDF or a kept web book in the reader.
 */
private fun openLinkTarget(
    context: Context, pin: PageLink.Pin, ownMarkId: Int, onJump: (Int, Float) -> Unit,
    onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
) {
    when {
        // Because && binds tighter than ||, a pin jumps in place if its kind is "reading", or if
        // it targets this book and is not a browser link; a browser pin aimed at this book still
        // opens the browser.
        pin.kind == "reading" || pin.targetBookId == ownMarkId && pin.kind != "browser" -> onJump(pin.targetPage, pin.targetY)
        pin.kind == "browser" -> runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pin.targetFile))) }
        else -> {
            // A blank targetFile falls back to book_<id>.pdf in the app's files folder; the reader
            // opens it only if that file exists, otherwise a toast asks for a download.
            val target = pin.targetFile.takeIf { it.isNotBlank() }?.let { File(it) }
                ?: File(context.filesDir, "book_${pin.targetBookId}.pdf")
            if (target.isFile) onOpenLinkedBook(target, pin.targetTitle, pin.targetBookId, pin.targetPage, pin.targetY)
            else Toast.makeText(context, "বইটি ফোনে নেই। আগে ডাউনলোড করুন।", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * The copy box's "translate": its text is read (pdfbox, else the server's OCR of its picture) and
 * shown, then the explain mode of the translation is asked for.
 */
private fun copyAndTranslate(
    scope: CoroutineScope, context: Context, file: File, box: CopySelectBox, bookId: Int,
    copyBusy: MutableState<Boolean>, copyText: MutableState<String>, copyCanSave: MutableState<Boolean>,
    copyLastJpeg: MutableState<ByteArray?>, copySelectAsk: MutableState<Boolean>, copyThenTranslate: MutableState<Boolean>,
    translateBusy: MutableState<Boolean>, translateBillLine: MutableState<String>, translateModeAsk: MutableState<Boolean>,
    pendingTranslateMode: MutableState<TranslateExplainMode?>, translateBangla: MutableState<String?>,
    translateCostLine: MutableState<String>, translateSource: MutableState<String>,
) {
    // The region array is ordered left, top, right, bottom, as both PdfTextExtract and
    // PdfServerOcr receive it.
    val region = floatArrayOf(box.left, box.top, box.right, box.bottom)
    // The question closes and the busy text shows before any work starts, so the screen reacts at
    // once to the press.
    copySelectAsk.value = false
    setCopyBusy(copyBusy, true)
    setCopyThenTranslate(copyThenTranslate, true)
    setCopyText(copyText, "লেখা আনা হচ্ছে…")
    scope.launch {
        val (text, jpeg) = withContext(Dispatchers.IO) {
            // Both reads run, one after the other, on the IO thread: the text layer and the
            // region's JPEG. A failed text read becomes an empty string and a failed picture
            // becomes null, so neither stops the flow.
            runCatching { PdfTextExtract.pageText(context, file, box.pageIndex, region) }.getOrDefault("").trim() to
                runCatching { PdfServerOcr.pageJpeg(file, box.pageIndex, region) }.getOrNull()
        }
        // An empty or blank text layer sends the region's picture to the server path; the
        // copyThenTranslate flag stays true for that path.
        if (text.isBlank()) {
            // no text layer: the picture goes to the server, which reads and translates it
            if (jpeg == null) {
                // No text and no picture ends the flow with a message and busy cleared.
                setCopyBusy(copyBusy, false)
                setCopyText(copyText, "এই পাতায় লেখা পাওয়া যায়নি।")
                return@launch
            }
            // The JPEG path hands the picture, every copy and translate state, and bookId to
            // pdfViewerCopyTranslate, which takes over from here.
            pdfViewerCopyTranslate(
                jpeg, copyBusy, copyLastJpeg, copyThenTranslate, copyCanSave, copyText, context, translateBusy,
                translateBillLine, translateModeAsk, scope, pendingTranslateMode, translateBangla, translateCostLine,
                bookId, translateSource,
            )
            return@launch
        }
        // With text found, busy and copyThenTranslate are cleared and the text is shown, with
        // saving allowed, before the translate flow begins.
        setCopyBusy(copyBusy, false)
        setCopyThenTranslate(copyThenTranslate, false)
        // The picture is kept even when text was found; it may be null if the picture read failed.
        setCopyLastJpeg(copyLastJpeg, jpeg)
        setCopyText(copyText, text)
        setCopyCanSave(copyCanSave, true)
        // beginPdfTranslateFlow gets the shown text's states along with the translate states and
        // bookId.
        beginPdfTranslateFlow(
            context, translateBusy, copyBusy, copyLastJpeg, copyText, copyCanSave, translateBillLine, translateModeAsk,
            scope, pendingTranslateMode, translateBangla, translateCostLine, bookId, translateSource,
        )
    }
}
