/*
 * Lays out the reader's screen from state objects its holder owns and passes in. invoke builds a
 * Scaffold whose top bar is PdfViewerTopBarColumn plus three extra buttons. The body stacks Pages
 * under the floating toolbar. After the Scaffold it adds the share capture effect, the pay dialog,
 * PageToolDialogs and the tool detail list, each driven by one of the passed-in states. Many of
 * the same MutableState objects (modes, clip lists, rev counters, dialog flags, history stacks,
 * historyMutex) also go to Pages. A write made through one composable is therefore read by the
 * others. toolbarItems builds the toolbar's entries from those states, and undoRedo moves ops
 * between the two history stacks under historyMutex.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.Pageview
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.prinetro.fununialibrary.FloatingPdfToolbar
import com.prinetro.fununialibrary.PdfToolPayDialog
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfToolbarItem
import com.prinetro.fununialibrary.ToolbarPlacement
import com.prinetro.fununialibrary.ToolbarPlacementStore
import com.prinetro.fununialibrary.TopReaderPeriod
import com.prinetro.fununialibrary.TranslateExplainMode
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * The content of [PdfReaderShell] beside its bookmark drawer: the top bar with the bookmark,
 * jump and share buttons and the overflow menu ([PdfViewerTopBarColumn]), the pages with their
 * marks, counter, scrollbar, read-time badge, tool settings panel and dialogs, the floating
 * toolbar of the page tools, the unlock of a spent paid tool and the per-tool detail list the menu
 * opens ([PdfToolDetailDialog]).
 * Like its holder it keeps no state of its own; the arguments come in the order of the holder's
 * call.
 */
internal class PdfReaderShellContent(
    private val hideVideoTool: Boolean,
    private val context: Context,
    private val file: File,
    private val readingClock: ReadingClock,
    private val toolLockTick: MutableIntState,
    private val audioRev: MutableIntState,
    private val videoRev: MutableIntState,
    private val linkRev: MutableIntState,
    private val imageRev: MutableIntState,
    private val videoMode: MutableState<Boolean>,
    private val highlightMode: MutableState<Boolean>,
    private val drawMode: MutableState<Boolean>,
    private val textMode: MutableState<Boolean>,
    private val commentMode: MutableState<Boolean>,
    private val copyTextMode: MutableState<Boolean>,
    private val copySelect: MutableState<CopySelectBox?>,
    private val copySelectAsk: MutableState<Boolean>,
    private val ruleMode: MutableState<Boolean>,
    private val audioMode: MutableState<Boolean>,
    private val linkMode: MutableState<Boolean>,
    private val imageMode: MutableState<Boolean>,
    private val undoStack: SnapshotStateList<DrawOp>,
    private val scope: CoroutineScope,
    private val historyMutex: Mutex,
    private val redoStack: SnapshotStateList<DrawOp>,
    private val listState: LazyListState,
    private val pageReaderPrefs: SharedPreferences,
    private val bookmarkDb: BookmarkDatabase,
    private val payTool: MutableState<String?>,
    private val settingsOpen: MutableState<Boolean>,
    private val settingsTab: MutableIntState,
    private val showShareDialog: MutableState<Boolean>,
    private val scrollRight: MutableState<Boolean>,
    private val currentPage: State<Int>,
    private val pageSnap: MutableState<Boolean>,
    private val landscape: MutableState<Boolean>,
    private val showJumpDialog: MutableState<Boolean>,
    private val isAdminMode: MutableState<Boolean>,
    private val activeParentId: MutableState<Long?>,
    private val showAddBookmarkDialog: MutableState<Boolean>,
    private val toolbarReserveTop: Boolean,
    private val bookTitle: String,
    private val onBack: () -> Unit,
    private val drawerState: DrawerState,
    private val readerMenu: MutableState<Boolean>,
    private val onAddToFolder: () -> Unit,
    private val bookId: Int,
    private val ownMarkId: Int,
    private val onOpenAuthor: () -> Unit,
    private val showReaderTheme: MutableState<Boolean>,
    private val toolDetailKind: MutableState<String?>,
    private val toolbarPlacement: MutableState<ToolbarPlacement>,
    private val readerCanvas: Color,
    private val transformState: TransformableState,
    private val scale: MutableState<Float>,
    private val containerSize: MutableState<IntSize>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val pdfPageCount: Int,
    private val density: Density,
    private val openedPdf: OpenPdf,
    private val highlightsByPage: Map<Int, List<HighlightEntity>>,
    private val inkByPage: Map<Int, List<InkStrokeEntity>>,
    private val lockedBoxByPage: Map<Int, List<HighlightEntity>>,
    private val lockedInkByPage: Map<Int, List<InkStrokeEntity>>,
    private val lockedTextByPage: Map<Int, List<PdfTextEntity>>,
    private val lockedCommentByPage: Map<Int, List<PdfCommentEntity>>,
    private val textsByPage: Map<Int, List<PdfTextEntity>>,
    private val commentsByPage: Map<Int, List<PdfCommentEntity>>,
    private val audioDeck: PageAudio.Deck,
    private val highlights: State<List<HighlightEntity>>,
    private val pageTexts: State<List<PdfTextEntity>>,
    private val pageComments: State<List<PdfCommentEntity>>,
    private val inkStrokes: State<List<InkStrokeEntity>>,
    private val invertPage: Boolean,
    private val pdfMutex: Mutex,
    private val audioPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val micPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val videoPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val onNeedLoadMoney: () -> Unit,
    private val phonePdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
    private val imageFilePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val imageCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val sessionBaseMs: AtomicLong,
    private val historyBookId: Int,
    private val readServerMs: MutableLongState,
    private val lastPendingMs: MutableLongState,
    private val bestNotedMs: AtomicLong,
    private val readFloor: MutableLongState,
    private val requestAutoTheme: () -> Unit,
    private val themePrefs: SharedPreferences,
    private val bookmarkList: State<List<BookmarkEntity>>,
    private val inkTool: MutableState<String>,
    private val inkColor: MutableIntState,
    private val inkThickness: MutableFloatState,
    private val inkOpacity: MutableFloatState,
    private val ruleMethod: MutableState<String>,
    private val ruleColor: MutableIntState,
    private val ruleThickness: MutableFloatState,
    private val ruleOpacity: MutableFloatState,
    private val boxColor: MutableIntState,
    private val boxOpacity: MutableFloatState,
    private val textFont: MutableState<String>,
    private val textSize: MutableFloatState,
    private val textColor: MutableIntState,
    private val textOpacity: MutableFloatState,
    private val audioClips: MutableState<List<PageAudio.Clip>>,
    private val audioSpot: MutableState<PageAudio.Spot?>,
    private val recordOpen: MutableState<Boolean>,
    private val recording: MutableState<Boolean>,
    private val recordPaused: MutableState<Boolean>,
    private val recordSeconds: MutableIntState,
    private val openAudioId: MutableLongState,
    private val pickedAudioId: MutableLongState,
    private val audioBoxColor: MutableIntState,
    private val audioIconColor: MutableIntState,
    private val audioOpacity: MutableFloatState,
    private val audioBoxOpacity: MutableFloatState,
    private val audioTipColor: MutableIntState,
    private val audioTipPlace: MutableState<String>,
    private val audioTipOpacity: MutableFloatState,
    private val audioHeldId: MutableLongState,
    private val videoClips: MutableState<List<PageVideo.Clip>>,
    private val videoSpot: MutableState<PageVideo.Spot?>,
    private val videoForm: MutableState<String?>,
    private val videoEdit: MutableState<Boolean>,
    private val openVideoId: MutableLongState,
    private val pickedVideoId: MutableLongState,
    private val videoBoxColor: MutableIntState,
    private val videoBoxOpacity: MutableFloatState,
    private val videoIconColor: MutableIntState,
    private val videoTipColor: MutableIntState,
    private val videoTipPlace: MutableState<String>,
    private val videoTipOpacity: MutableFloatState,
    private val videoOpacity: MutableFloatState,
    private val linkPins: MutableState<List<PageLink.Pin>>,
    private val linkMenu: MutableState<Boolean>,
    private val linkSpot: MutableState<PageLink.Spot?>,
    private val editingLinkId: MutableLongState,
    private val pickedLinkId: MutableLongState,
    private val linkIconColor: MutableIntState,
    private val linkTipColor: MutableIntState,
    private val linkTipPlace: MutableState<String>,
    private val linkTipOpacity: MutableFloatState,
    private val linkMarkOpacity: MutableFloatState,
    private val imageClips: MutableState<List<PageImage.Clip>>,
    private val imageSpot: MutableState<PageImage.Spot?>,
    private val imageForm: MutableState<String?>,
    private val openImageId: MutableLongState,
    private val pickedImageId: MutableLongState,
    private val imageIconColor: MutableIntState,
    private val imageOpacity: MutableFloatState,
    private val imageTipColor: MutableIntState,
    private val imageTipPlace: MutableState<String>,
    private val imageTipOpacity: MutableFloatState,
    private val shareCaptureTicket: MutableIntState,
    private val shareBusy: MutableState<Boolean>,
    private val shareCaptureAction: MutableState<String?>,
    private val commentPrompt: MutableState<CommentDraft?>,
    private val lockedComment: MutableState<PdfCommentEntity?>,
    private val copyBusy: MutableState<Boolean>,
    private val copyCanSave: MutableState<Boolean>,
    private val copyText: MutableState<String>,
    private val copyLastJpeg: MutableState<ByteArray?>,
    private val translateBangla: MutableState<String?>,
    private val translateSource: MutableState<String>,
    private val translateCostLine: MutableState<String>,
    private val translateBillLine: MutableState<String>,
    private val copyThenTranslate: MutableState<Boolean>,
    private val translateBusy: MutableState<Boolean>,
    private val translateModeAsk: MutableState<Boolean>,
    private val pendingTranslateMode: MutableState<TranslateExplainMode?>,
    private val audioNameAsk: MutableState<Boolean>,
    private val audioNameText: MutableState<String>,
    private val audioDeleteId: MutableState<Long?>,
    private val linkNameMode: MutableState<String?>,
    private val videoNameText: MutableState<String>,
    private val linkNameKind: MutableState<String>,
    private val linkNameUrl: MutableState<String?>,
    private val recordNameFile: MutableState<File?>,
    private val videoDeleteId: MutableState<Long?>,
    private val linkForm: MutableState<String?>,
    private val phoneLinkFile: MutableState<File?>,
    private val linkDeleteId: MutableState<Long?>,
    private val imageDesign: MutableState<String>,
    private val imageSizePreset: MutableState<String>,
    private val imageNameId: MutableLongState,
    private val imageNameText: MutableState<String>,
    private val imageNameAsk: MutableState<Boolean>,
    private val imageDeleteId: MutableState<Long?>,
    private val showReadTime: MutableState<Boolean>,
    private val readTick: MutableIntState,
    private val readPeriod: State<TopReaderPeriod>,
    private val audioProgressFillColor: MutableIntState,
    private val audioProgressFillOpacity: MutableFloatState,
    private val audioProgressThumbColor: MutableIntState,
    private val audioProgressThumbOpacity: MutableFloatState,
    private val imageResizeEnabled: MutableState<Boolean>,
    private val inkPrefs: SharedPreferences,
    private val commentColor: MutableIntState,
    private val commentFont: MutableState<String>,
    private val commentSize: MutableFloatState,
    private val linkChoices: MutableState<List<PageLink.Choice>>,
    private val phoneLinkName: MutableState<String>,
    private val showDownloadDialog: MutableState<JSONObject?>,
    private val isDownloading: MutableState<Boolean>,
    private val syncPrefs: SharedPreferences,
    private val downloadProgress: MutableState<Float>,
    private val refreshTrigger: MutableState<Int>,
    private val pdfTheme: MutableState<String>,
    private val keepOriginalPdf: MutableState<Boolean>,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>,
) {
    // A composable operator, so a built instance is drawn by calling it like a function. Every
    // state read here, such as toolbarPlacement.value, showReadTime.value and payTool.value,
    // subscribes this call to that state. A change to any of them recomposes it with the same held
    // references.
    @Composable
    operator fun invoke() {
        // The value PdfViewerTopBarColumn(...) returns is used as the Scaffold's topBar slot,
        // which takes a composable lambda. The trailing block given to it holds the extra buttons
        // that bar shows. Its arguments are positional, so their order must follow its parameter
        // list.
        Scaffold(
            topBar = PdfViewerTopBarColumn(
                toolbarReserveTop, bookTitle, onBack, scope, drawerState, readerMenu, onAddToFolder, bookId,
                ownMarkId, context, onOpenAuthor, hideVideoTool, showReaderTheme, toolDetailKind, toolbarPlacement,
            ) {
                // The parent id is set to 0L before each add. Any parent id an earlier action left
                // in activeParentId is therefore not carried into this add. Both writes happen in
                // the same click handler, so the dialog opens with the parent already set.
                ReaderToolButton(Icons.Filled.BookmarkAdd, "বুকমার্ক যোগ করুন") {
                    activeParentId.value = 0L
                    showAddBookmarkDialog.value = true
                }
                // These buttons only raise flags. The jump, share and add-bookmark dialogs are
                // drawn inside Pages, which gets the same showJumpDialog, showShareDialog,
                // showAddBookmarkDialog and activeParentId objects.
                ReaderToolButton(Icons.Filled.Pageview, "পৃষ্ঠায় যান") { showJumpDialog.value = true }
                ReaderToolButton(Icons.Filled.Share, "পাতা শেয়ার") { showShareDialog.value = true }
            },
        ) { padding ->
            Box(Modifier.fillMaxSize()) {
                // Pages is placed first in the Box, so the FloatingPdfToolbar drawn after it lies
                // on top of the pages. Both get the Scaffold's padding, so neither runs under the
                // top bar. The toolbar's placement is written to state on every change but saved
                // through ToolbarPlacementStore only on commit.
                Pages(padding)
                // the floating toolbar of the page tools, over the pages; its clock opens the
                // read-time badge
                FloatingPdfToolbar(
                    toolbarItems(),
                    toolbarPlacement.value,
                    onPlacementChange = { toolbarPlacement.value = it },
                    onPlacementCommit = { toolbarPlacement.value = it; ToolbarPlacementStore.write(context, it) },
                    readTimeOpen = showReadTime.value,
                    onReadTime = { showReadTime.value = !showReadTime.value },
                    modifier = Modifier.padding(padding),
                )
            }
        }
        // The page share's capture: each request of the share dialog (a new
        // shareCaptureTicket with shareCaptureAction "share" or "gallery") draws the page shown
        // with its marks and shares it or saves it to the gallery.
        LaunchedEffect(shareCaptureTicket.intValue) {
            // The effect also runs once on first composition with the initial ticket, when no
            // action is pending. A null action then ends it without any capture.
            val action = shareCaptureAction.value ?: return@LaunchedEffect
            // The action is cleared before the share starts. A later ticket change with no new
            // action set then returns at the line above instead of repeating the last share or
            // gallery save.
            shareCaptureAction.value = null
            // The State objects currentPage and shareBusy are passed rather than their values. The
            // capture reads the page shown and sets the busy flag through them, not through a copy
            // taken here.
            sharePageShown(file, bookId, bookTitle, context, action, currentPage, shareBusy)
        }
        // a page tool whose free uses are spent: its yearly unlock from the wallet
        payTool.value?.let { tool ->
            PdfToolPayDialog(tool, { payTool.value = null }) { payTool.value = null; toolLockTick.intValue++ }
        }
        // Composed after the Scaffold, like the pay dialog, so these dialogs sit outside its
        // layout. Each clip list, rev counter and delete or name state here is the same object
        // Pages receives. A delete or rename made in these dialogs is therefore what the page
        // marks read next.
        PageToolDialogs(
            context, scope, ownMarkId, audioClips, audioRev, audioDeleteId, openAudioId, audioNameAsk, audioNameText,
            audioHeldId, videoClips, videoRev, videoDeleteId, openVideoId, linkPins, linkRev, linkDeleteId, imageClips,
            imageRev, imageDeleteId, openImageId, imageNameAsk, imageNameText, imageNameId,
        )
        // A book with no id (bookId 0) lists the marks kept under ownMarkId instead. For example,
        // bookId 0 with ownMarkId 7 shows the rows of 7, while bookId 12 shows the rows of 12. The
        // dialog closes itself by clearing toolDetailKind.
        toolDetailKind.value?.let { kind ->
            PdfToolDetailDialog(kind, context, if (bookId != 0) bookId else ownMarkId, scope, listState, toolDetailKind)
        }
    }

    /**
     * The marking tools (one at a time: turning one on turns the others off), the page tools
     * ([pageToolItems]), undo and redo, and the tool settings panel's switch.
     */
    private fun toolbarItems(): List<PdfToolbarItem> {
        // The new value is computed before the five modes are cleared. Clearing first would make
        // !tool.value always true, so an active tool could never be switched off. For example,
        // with highlight on, a tap gives on = false and leaves all five off. With draw on, a tap
        // on highlight gives on = true, clears draw and turns highlight on. Only these five modes
        // are cleared here; copyTextMode, audioMode, videoMode, linkMode and imageMode are not
        // touched by this lambda.
        val toggleTool: (MutableState<Boolean>) -> Unit = { tool ->
            val on = !tool.value
            listOf(highlightMode, drawMode, ruleMode, textMode, commentMode).forEach { it.value = false }
            tool.value = on
        }
        // The order is fixed: the five marking tools, then the page tools, then undo, redo and
        // settings. Each active or enabled flag is read from state while invoke composes. A mode
        // switch or a push onto either SnapshotStateList stack therefore rebuilds the list and
        // redraws the toolbar. Undo and redo are disabled while their stack is empty.
        return listOf(
            PdfToolbarItem("highlight", Icons.Filled.Highlight, "হাইলাইট", active = highlightMode.value) { toggleTool(highlightMode) },
            PdfToolbarItem("draw", Icons.Filled.Draw, "হাতে আঁকা", active = drawMode.value) { toggleTool(drawMode) },
            PdfToolbarItem("rule", Icons.Filled.Straighten, "রুলার", active = ruleMode.value) { toggleTool(ruleMode) },
            PdfToolbarItem("text", Icons.Filled.TextFields, "লেখা", active = textMode.value) { toggleTool(textMode) },
            PdfToolbarItem("comment", Icons.Filled.AddComment, "মন্তব্য", active = commentMode.value) { toggleTool(commentMode) },
        ) + pageToolItems(
            context, toolLockTick, highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect, copySelectAsk,
            ruleMode, audioMode, videoMode, linkMode, imageMode, hideVideoTool,
        ) + listOf(
            PdfToolbarItem("undo", Icons.AutoMirrored.Filled.Undo, "পূর্বাবস্থা", enabled = undoStack.isNotEmpty()) { undoRedo(true) },
            PdfToolbarItem("redo", Icons.AutoMirrored.Filled.Redo, "পুনরায় করুন", enabled = redoStack.isNotEmpty()) { undoRedo(false) },
            PdfToolbarItem("settings", Icons.Filled.Settings, "টুল সেটিংস", active = settingsOpen.value) {
                // This opens or closes the tool settings panel. The panel itself is drawn within
                // Pages, which gets the same settingsOpen state.
                settingsOpen.value = !settingsOpen.value
            },
        )
    }

    // Undo turns the last op around and keeps it for redo; redo turns it back.
    private fun undoRedo(undo: Boolean) {
        // The work runs in the holder's scope, so a tap returns at once and the op is applied
        // asynchronously.
        scope.launch {
            // The lock makes each pop, apply and push one step. The same historyMutex is handed to
            // Pages, so history work there that takes the lock waits for this step to finish. Two
            // quick taps also run one after the other rather than interleaving.
            historyMutex.withLock {
                val from = if (undo) undoStack else redoStack
                // An empty source stack ends the step with no change. This covers a second quick
                // tap that finds the last op already taken.
                val op = from.removeLastOrNull() ?: return@withLock
                // pdfViewerRedoDrawUpdate applies the op through the bookmark database and returns
                // the op to store. That returned op, not the one popped, goes onto the other
                // stack. For example, undo pops A from undoStack and pushes the returned A′ onto
                // redoStack; redo then pops A′ and pushes its result back onto undoStack.
                val done = pdfViewerRedoDrawUpdate(op, bookmarkDb, context)
                (if (undo) redoStack else undoStack).add(done)
            }
        }
    }

    /**
     * The pages with their marks and tools, the page counter, scrollbar, read-time badge, tool
     * settings panel and the reader's dialogs ([PdfViewerScreenStateContent], which hands them to
     * [PdfReaderOverlayContent]).
     */
    @Composable
    private fun Pages(padding: PaddingValues) {
        // A new PdfViewerScreenStateContent is built from the held states on each composition of
        // Pages and then called at once with the Scaffold padding. Every argument is positional.
        // Any change to that class's parameter list must be matched here in the same order, or
        // states of the same type, such as two MutableState<Boolean> flags, can be swapped without
        // a compile error.
        PdfViewerScreenStateContent(
            readerCanvas, transformState, scale, highlightMode, drawMode, textMode, commentMode,
            copyTextMode, ruleMode, audioMode, videoMode, linkMode, imageMode, containerSize, offsetX,
            offsetY, scope, pdfPageCount, listState, density, openedPdf, highlightsByPage, inkByPage,
            lockedBoxByPage, lockedInkByPage, lockedTextByPage, lockedCommentByPage, textsByPage,
            commentsByPage, audioDeck, bookId, file, historyMutex, context, highlights, pageTexts,
            pageComments, inkStrokes, invertPage, pdfMutex, audioPicker, micPermission, ownMarkId,
            videoPicker, videoPermission, onNeedLoadMoney, phonePdfPicker, onOpenLinkedBook,
            imageFilePicker, imageCameraPermission, bookTitle, readingClock, sessionBaseMs,
            historyBookId, readServerMs, lastPendingMs, bestNotedMs, readFloor, requestAutoTheme,
            themePrefs, bookmarkList, pageSnap, scrollRight, inkTool, inkColor, inkThickness,
            inkOpacity, ruleMethod, ruleColor, ruleThickness, ruleOpacity, boxColor, boxOpacity,
            textFont, textSize, textColor, textOpacity, copySelect, copySelectAsk, audioClips,
            audioSpot, recordOpen, recording, recordPaused, recordSeconds, openAudioId, pickedAudioId,
            audioBoxColor, audioIconColor, audioOpacity, audioBoxOpacity, audioTipColor, audioTipPlace,
            audioTipOpacity, audioHeldId, videoClips, videoSpot, videoForm, videoEdit, openVideoId,
            pickedVideoId, videoBoxColor, videoBoxOpacity, videoIconColor, videoTipColor, videoTipPlace,
            videoTipOpacity, videoOpacity, linkPins, linkMenu, linkSpot, editingLinkId, pickedLinkId,
            linkIconColor, linkTipColor, linkTipPlace, linkTipOpacity, linkMarkOpacity, imageClips,
            imageSpot, imageForm, openImageId, pickedImageId, imageIconColor, imageOpacity,
            imageTipColor, imageTipPlace, imageTipOpacity, shareCaptureTicket, shareBusy,
            shareCaptureAction, currentPage, undoStack, redoStack, bookmarkDb, commentPrompt,
            lockedComment, copyBusy, copyCanSave, copyText, copyLastJpeg, translateBangla,
            translateSource, translateCostLine, translateBillLine, copyThenTranslate, translateBusy,
            translateModeAsk, pendingTranslateMode, audioNameAsk, toolLockTick, payTool, audioRev,
            audioNameText, audioDeleteId, linkNameMode, videoNameText, linkNameKind, linkNameUrl,
            recordNameFile, videoRev, videoDeleteId, linkForm, phoneLinkFile, linkDeleteId, imageDesign,
            imageSizePreset, imageRev, imageNameId, imageNameText, imageNameAsk, imageDeleteId,
            showReadTime, readTick, readPeriod, audioProgressFillColor, audioProgressFillOpacity,
            audioProgressThumbColor, audioProgressThumbOpacity, imageResizeEnabled, settingsOpen,
            inkPrefs, settingsTab, commentColor, commentFont, commentSize, linkChoices, phoneLinkName,
            linkRev, showDownloadDialog, isDownloading, syncPrefs, downloadProgress, refreshTrigger,
            showReaderTheme, pdfTheme, keepOriginalPdf, showJumpDialog, showShareDialog,
            showAddBookmarkDialog, activeParentId, showEditDialog, bookmarkToEdit,
            showDeleteConfirmDialog, bookmarkToDelete,
        )(padding)
    }
}
