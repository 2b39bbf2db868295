/*
 * Shows the text results of a PDF reader's copy-and-translate step and passes the reader's full
 * state to the page overlay. PdfViewerScreenContent reads shared Compose state holders and shows
 * one of three things: a copy progress row, a translate progress row, or a scrolling block with
 * the copied text, an optional Bengali translation and one bill or cost line. The copy flag is
 * checked before the translate flag, so copy progress wins when both are set.
 * PdfViewerScreenStateContent is a composable function object: its constructor captures every
 * state holder, launcher, database and fixed value the reader needs. When it is invoked with
 * padding, it forwards all of them, plus that padding, to PdfReaderOverlayContent in one fixed
 * positional order. The companion holds one helper that reads the current value of a Float state.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import org.json.JSONObject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong
import java.io.File
import com.prinetro.fununialibrary.TopReaderPeriod
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Density
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.foundation.lazy.LazyListState
import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri
import android.content.SharedPreferences
import android.content.Context
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.layout.PaddingValues
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.TranslateExplainMode
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity

/**
 * PDF ভিউয়ারের টেক্সট কন্টেন্ট সেকশন: লোডিং অবস্থা, মূল লেখা, বাংলা অনুবাদ ও বিল/খরচের লাইন।
 */
private class PdfViewerScreenContent(
    private val copyBusy: MutableState<Boolean>,
    private val translateBusy: MutableState<Boolean>,
    private val copyText: MutableState<String?>,
    private val translateBangla: MutableState<String?>,
    private val translateSource: MutableState<String>,
    private val translateBillLine: MutableState<String>,
    private val translateCostLine: MutableState<String>,
) {
    /**
     * Content keeps no state except the remembered scroll position; it only reads the seven
     * holders passed in. Because those reads happen during composition, a write to any of them by
     * the owning screen recomposes this panel.
     */
    @Composable
    fun Content() {
            // The outer column limits the panel to 420 dp in height and sets no minimum, so short
            // results shrink it to fit. Content taller than the limit scrolls inside the result
            // column instead of growing the panel.
            Column(
                Modifier
                    .heightIn(max = 420.dp)
            ) {
                // The branches are tested top to bottom. If copyBusy and translateBusy are both
                // true, only the copy row shows, and the result block appears only when both are
                // false.
                when {
                    copyBusy.value -> {
                        // Centres the spinner and its label vertically and packs them at the start
                        // edge of the panel.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The spinner is indeterminate, 28 dp wide with a 3 dp stroke. The
                            // translate row below uses the same size and stroke but a different
                            // colour, the same one as the translation heading.
                            CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1B6B43), strokeWidth = 3.dp)
                            // Fixed Bengali progress label. The 12 dp start padding keeps the gap
                            // between spinner and label on the correct side in both layout
                            // directions.
                            AppText("লেখা আনা হচ্ছে…", Modifier.padding(start = 12.dp))
                        }
                    }
                    // Reached only when copyBusy is false. Shows progress for the translation
                    // step.
                    translateBusy.value -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1565C0), strokeWidth = 3.dp)
                            AppText("বাংলায় অনুবাদ হচ্ছে…", Modifier.padding(start = 12.dp))
                        }
                    }
                    else -> {
                        // rememberScrollState is called only inside this branch. The scroll
                        // position lasts while results stay on screen, but it is dropped whenever
                        // a busy branch replaces them, so the next result opens scrolled to the
                        // top.
                        val scroll = rememberScrollState()
                        // A null copyText becomes an empty string, so the direction check always
                        // gets a non-null value. An empty result still shows the heading over an
                        // empty selectable block.
                        val text = copyText.value.orEmpty()
                        // This one Boolean drives two things below: the layout direction given to
                        // the copied text and its absolute alignment.
                        val rtl = text.looksMostlyRtl()
                        // Only this inner column scrolls. Because it sits inside the 420 dp limit,
                        // the headings, both texts and the bill line scroll together as one block.
                        Column(
                            Modifier.verticalScroll(scroll),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The heading sits outside the direction override, so it follows the
                            // surrounding layout direction whatever script the copied text uses.
                            AppText("মূল লেখা", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF616161))
                            // The direction override covers only the copied text. If
                            // looksMostlyRtl returns true, the block is laid out Rtl and aligned
                            // Right; if it returns false, it is laid out Ltr and aligned Left.
                            // Right and Left are absolute values, so the alignment does not flip a
                            // second time with the direction.
                            CompositionLocalProvider(
                                LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
                            ) {
                                // Lets the reader long-press and select the copied text. The
                                // translation has its own SelectionContainer further down, so a
                                // single selection cannot span both texts.
                                SelectionContainer {
                                    // fillMaxWidth gives the text the whole panel width. That is
                                    // what makes the Right or Left alignment visible; a box only
                                    // as wide as its text would show no difference.
                                    AppText(
                                        copyText.value.orEmpty(),
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        textAlign = if (rtl) TextAlign.Right else TextAlign.Left,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            // Reads the translation once, so the blank check and the displayed
                            // text use the same value in this composition.
                            val b = translateBangla.value
                            // A null, empty or whitespace-only translation hides the whole
                            // section: heading, source caption and translation. For example, a
                            // value of "  " shows nothing here.
                            if (!b.isNullOrBlank()) {
                                // The heading uses the same colour as the translate spinner,
                                // linking the finished result visually to the progress row it
                                // replaces.
                                AppText(
                                    "বাংলা অনুবাদ",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF1565C0),
                                )
                                // Source text is shown only when it differs from the copied text
                                val ctx = translateSource.value
                                // translateSource is a non-null String, so only a blank check is
                                // needed. The comparison with copyText is exact, so a source that
                                // differs only by trailing whitespace still shows as a caption.
                                if (ctx.isNotBlank() && ctx != copyText.value) {
                                    // Shown as a small, muted caption with 2 dp of top padding, so
                                    // it reads as context for the translation below rather than as
                                    // body text.
                                    AppText(
                                        ctx,
                                        fontSize = 12.sp,
                                        color = Color(0xFF757575),
                                        modifier = Modifier.padding(top = 2.dp),
                                    )
                                }
                                SelectionContainer {
                                    // Unlike the copied text, the translation gets no direction
                                    // override and no explicit alignment. It follows the
                                    // surrounding layout direction.
                                    AppText(
                                        b,
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            // ifBlank uses the bill line and falls back to the cost line only when
                            // the bill line is blank. Bill "" with cost "x" shows "x". Bill "y"
                            // with cost "x" shows "y". Both blank shows nothing, so the cost line
                            // never appears next to a bill line.
                            val line = translateBillLine.value.ifBlank { translateCostLine.value }
                            // The line is shown even when no translation exists, so a message can
                            // appear under the copied text alone.
                            if (line.isNotBlank()) {
                                // Error-like messages are highlighted in red
                                val col = when {
                                    // The colour depends only on substrings. A line containing any
                                    // one of these four fixed Bengali phrases gets the alert
                                    // colour; otherwise it is grey. contains matches exact
                                    // characters, so a message worded without these phrases stays
                                    // grey.
                                    line.contains("টাকা লোড") ||
                                        line.contains("সাপোর্ট") ||
                                        line.contains("লগইন") ||
                                        line.contains("নেটওয়ার্ক") -> Color(0xFFC62828)
                                    else -> Color(0xFF6B7280)
                                }
                                // The 8 dp top padding separates the bill or cost line from the
                                // text block above it.
                                AppText(
                                    line,
                                    fontSize = 12.sp,
                                    color = col,
                                    modifier = Modifier.padding(top = 8.dp),
                                )
                            }
                        }
                    }
                }
            }
    }
}

// Content of the PDF viewer screen; holds the state captured from the screen.
internal class PdfViewerScreenStateContent(
    private val readerCanvas: Color,
    private val transformState: TransformableState,
    private val scale: MutableState<Float>,
    private val highlightMode: MutableState<Boolean>,
    private val drawMode: MutableState<Boolean>,
    private val textMode: MutableState<Boolean>,
    private val commentMode: MutableState<Boolean>,
    private val copyTextMode: MutableState<Boolean>,
    private val ruleMode: MutableState<Boolean>,
    private val audioMode: MutableState<Boolean>,
    private val videoMode: MutableState<Boolean>,
    private val linkMode: MutableState<Boolean>,
    private val imageMode: MutableState<Boolean>,
    private val containerSize: MutableState<IntSize>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val scope: CoroutineScope,
    private val pdfPageCount: Int,
    private val listState: LazyListState,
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
    private val bookId: Int,
    private val file: File,
    private val historyMutex: Mutex,
    private val context: Context,
    private val highlights: State<List<HighlightEntity>>,
    private val pageTexts: State<List<PdfTextEntity>>,
    private val pageComments: State<List<PdfCommentEntity>>,
    private val inkStrokes: State<List<InkStrokeEntity>>,
    private val invertPage: Boolean,
    private val pdfMutex: Mutex,
    private val audioPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val micPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val ownMarkId: Int,
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val videoPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val onNeedLoadMoney: () -> Unit,
    private val phonePdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
    private val imageFilePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val imageCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val bookTitle: String,
    private val readingClock: ReadingClock,
    private val sessionBaseMs: AtomicLong,
    private val historyBookId: Int,
    private val readServerMs: MutableLongState,
    private val lastPendingMs: MutableLongState,
    private val bestNotedMs: AtomicLong,
    private val readFloor: MutableLongState,
    private val requestAutoTheme: () -> Unit,
    private val themePrefs: SharedPreferences,
    private val bookmarkList: State<List<BookmarkEntity>>,
    private val pageSnap: MutableState<Boolean>,
    private val scrollRight: MutableState<Boolean>,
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
    private val copySelect: MutableState<CopySelectBox?>,
    private val copySelectAsk: MutableState<Boolean>,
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
    private val currentPage: State<Int>,
    private val undoStack: SnapshotStateList<DrawOp>,
    private val redoStack: SnapshotStateList<DrawOp>,
    private val bookmarkDb: BookmarkDatabase,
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
    private val toolLockTick: MutableIntState,
    private val payTool: MutableState<String?>,
    private val audioRev: MutableIntState,
    private val audioNameText: MutableState<String>,
    private val audioDeleteId: MutableState<Long?>,
    private val linkNameMode: MutableState<String?>,
    private val videoNameText: MutableState<String>,
    private val linkNameKind: MutableState<String>,
    private val linkNameUrl: MutableState<String?>,
    private val recordNameFile: MutableState<File?>,
    private val videoRev: MutableIntState,
    private val videoDeleteId: MutableState<Long?>,
    private val linkForm: MutableState<String?>,
    private val phoneLinkFile: MutableState<File?>,
    private val linkDeleteId: MutableState<Long?>,
    private val imageDesign: MutableState<String>,
    private val imageSizePreset: MutableState<String>,
    private val imageRev: MutableIntState,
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
    private val settingsOpen: MutableState<Boolean>,
    private val inkPrefs: SharedPreferences,
    private val settingsTab: MutableIntState,
    private val commentColor: MutableIntState,
    private val commentFont: MutableState<String>,
    private val commentSize: MutableFloatState,
    private val linkChoices: MutableState<List<PageLink.Choice>>,
    private val phoneLinkName: MutableState<String>,
    private val linkRev: MutableIntState,
    private val showDownloadDialog: MutableState<JSONObject?>,
    private val isDownloading: MutableState<Boolean>,
    private val syncPrefs: SharedPreferences,
    private val downloadProgress: MutableState<Float>,
    private val refreshTrigger: MutableState<Int>,
    private val showReaderTheme: MutableState<Boolean>,
    private val pdfTheme: MutableState<String>,
    private val keepOriginalPdf: MutableState<Boolean>,
    private val showJumpDialog: MutableState<Boolean>,
    private val showShareDialog: MutableState<Boolean>,
    private val showAddBookmarkDialog: MutableState<Boolean>,
    private val activeParentId: MutableState<Long?>,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>,
) : @Composable (PaddingValues) -> Unit {
    /** The pages with their tools, badges, settings panel and dialogs, inside the scaffold's [padding]. */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Every constructor argument is forwarded unchanged, in declaration order, with padding
        // last. The arguments are positional, so this order must match PdfReaderOverlayContent's
        // parameters exactly. Many neighbours share a type, such as the MutableIntState colours,
        // the MutableFloatState opacities, the two Mutex values and the MutableState<String> cost
        // and bill lines. Swapping two of them would still compile but send the wrong state. State
        // holders go in as holders, so the overlay can write them and the owner sees the change.
        // Plain values like pdfPageCount, bookId, invertPage and the per-page maps are fixed when
        // the object is built.
        PdfReaderOverlayContent(
            readerCanvas,
            transformState,
            scale,
            highlightMode,
            drawMode,
            textMode,
            commentMode,
            copyTextMode,
            ruleMode,
            audioMode,
            videoMode,
            linkMode,
            imageMode,
            containerSize,
            offsetX,
            offsetY,
            scope,
            pdfPageCount,
            listState,
            density,
            openedPdf,
            highlightsByPage,
            inkByPage,
            lockedBoxByPage,
            lockedInkByPage,
            lockedTextByPage,
            lockedCommentByPage,
            textsByPage,
            commentsByPage,
            audioDeck,
            bookId,
            file,
            historyMutex,
            context,
            highlights,
            pageTexts,
            pageComments,
            inkStrokes,
            invertPage,
            pdfMutex,
            audioPicker,
            micPermission,
            ownMarkId,
            videoPicker,
            videoPermission,
            onNeedLoadMoney,
            phonePdfPicker,
            onOpenLinkedBook,
            imageFilePicker,
            imageCameraPermission,
            bookTitle,
            readingClock,
            sessionBaseMs,
            historyBookId,
            readServerMs,
            lastPendingMs,
            bestNotedMs,
            readFloor,
            requestAutoTheme,
            themePrefs,
            bookmarkList,
            pageSnap,
            scrollRight,
            inkTool,
            inkColor,
            inkThickness,
            inkOpacity,
            ruleMethod,
            ruleColor,
            ruleThickness,
            ruleOpacity,
            boxColor,
            boxOpacity,
            textFont,
            textSize,
            textColor,
            textOpacity,
            copySelect,
            copySelectAsk,
            audioClips,
            audioSpot,
            recordOpen,
            recording,
            recordPaused,
            recordSeconds,
            openAudioId,
            pickedAudioId,
            audioBoxColor,
            audioIconColor,
            audioOpacity,
            audioBoxOpacity,
            audioTipColor,
            audioTipPlace,
            audioTipOpacity,
            audioHeldId,
            videoClips,
            videoSpot,
            videoForm,
            videoEdit,
            openVideoId,
            pickedVideoId,
            videoBoxColor,
            videoBoxOpacity,
            videoIconColor,
            videoTipColor,
            videoTipPlace,
            videoTipOpacity,
            videoOpacity,
            linkPins,
            linkMenu,
            linkSpot,
            editingLinkId,
            pickedLinkId,
            linkIconColor,
            linkTipColor,
            linkTipPlace,
            linkTipOpacity,
            linkMarkOpacity,
            imageClips,
            imageSpot,
            imageForm,
            openImageId,
            pickedImageId,
            imageIconColor,
            imageOpacity,
            imageTipColor,
            imageTipPlace,
            imageTipOpacity,
            shareCaptureTicket,
            shareBusy,
            shareCaptureAction,
            currentPage,
            undoStack,
            redoStack,
            bookmarkDb,
            commentPrompt,
            lockedComment,
            copyBusy,
            copyCanSave,
            copyText,
            copyLastJpeg,
            translateBangla,
            translateSource,
            translateCostLine,
            translateBillLine,
            copyThenTranslate,
            translateBusy,
            translateModeAsk,
            pendingTranslateMode,
            audioNameAsk,
            toolLockTick,
            payTool,
            audioRev,
            audioNameText,
            audioDeleteId,
            linkNameMode,
            videoNameText,
            linkNameKind,
            linkNameUrl,
            recordNameFile,
            videoRev,
            videoDeleteId,
            linkForm,
            phoneLinkFile,
            linkDeleteId,
            imageDesign,
            imageSizePreset,
            imageRev,
            imageNameId,
            imageNameText,
            imageNameAsk,
            imageDeleteId,
            showReadTime,
            readTick,
            readPeriod,
            audioProgressFillColor,
            audioProgressFillOpacity,
            audioProgressThumbColor,
            audioProgressThumbOpacity,
            imageResizeEnabled,
            settingsOpen,
            inkPrefs,
            settingsTab,
            commentColor,
            commentFont,
            commentSize,
            linkChoices,
            phoneLinkName,
            linkRev,
            showDownloadDialog,
            isDownloading,
            syncPrefs,
            downloadProgress,
            refreshTrigger,
            showReaderTheme,
            pdfTheme,
            keepOriginalPdf,
            showJumpDialog,
            showShareDialog,
            showAddBookmarkDialog,
            activeParentId,
            showEditDialog,
            bookmarkToEdit,
            showDeleteConfirmDialog,
            bookmarkToDelete,
            padding,
        )
    }

    // Holds one private helper that needs no instance state.
    companion object {
        /**
         * Returns the Float currently held by the given State. Reading value inside a composition
         * records the read, so a composable caller recomposes when the animated scale changes.
         */
        private fun animatedScaleValue(animatedScale: androidx.compose.runtime.State<Float>): Float {
        val animatedScale = animatedScale
        // The local on the line above is the same State object as the parameter, so this returns
        // the parameter's current value directly.
        return (animatedScale.value)
    }
    
    }
}
