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
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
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
    @Composable
    fun Content() {
            // The 420.dp cap bounds the panel, and the inner verticalScroll lets longer text
            // scroll inside that limit.
            Column(
                Modifier
                    .heightIn(max = 420.dp)
            ) {
                // Order matters: when both flags are true, only the copy spinner shows, and the
                // text sections appear only when neither task is busy.
                when {
                    copyBusy.value -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1B6B43), strokeWidth = 3.dp)
                            AppText("লেখা আনা হচ্ছে…", Modifier.padding(start = 12.dp))
                        }
                    }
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
                        // This scroll state lives only inside this branch, so showing a spinner
                        // discards it and the text reopens scrolled to the top.
                        val scroll = rememberScrollState()
                        // A null copied text becomes empty, so the "মূল লেখা" label still shows
                        // above an empty body.
                        val text = copyText.value.orEmpty()
                        // Direction is decided once from the copied text and applies only to the
                        // original-text block below. Labels and the translation keep the
                        // surrounding layout direction.
                        val rtl = text.looksMostlyRtl()
                        Column(
                            Modifier.verticalScroll(scroll),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            AppText("মূল লেখা", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF616161))
                            CompositionLocalProvider(
                                LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
                            ) {
                                SelectionContainer {
                                    AppText(
                                        copyText.value.orEmpty(),
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        textAlign = if (rtl) TextAlign.Right else TextAlign.Left,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            val b = translateBangla.value
                            // The translation header, source and body appear only when the
                            // translation is non-null and non-blank.
                            if (!b.isNullOrBlank()) {
                                AppText(
                                    "বাংলা অনুবাদ",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF1565C0),
                                )
                                // Source text is shown only when it differs from the copied text
                                val ctx = translateSource.value
                                // A null copied text never equals a non-blank source, so the
                                // source line shows in that case.
                                if (ctx.isNotBlank() && ctx != copyText.value) {
                                    AppText(
                                        ctx,
                                        fontSize = 12.sp,
                                        color = Color(0xFF757575),
                                        modifier = Modifier.padding(top = 2.dp),
                                    )
                                }
                                SelectionContainer {
                                    AppText(
                                        b,
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            // The bill line wins, and the cost line is shown only when the bill
                            // line is blank.
                            val line = translateBillLine.value.ifBlank { translateCostLine.value }
                            if (line.isNotBlank()) {
                                // Error-like messages are highlighted in red
                                val col = when {
                                    // Matching is by substring, so any message meant to show in
                                    // red must keep one of these fragments.
                                    line.contains("টাকা লোড") ||
                                        line.contains("সাপোর্ট") ||
                                        line.contains("লগইন") ||
                                        line.contains("নেটওয়ার্ক") -> Color(0xFFC62828)
                                    else -> Color(0xFF6B7280)
                                }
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
    private val readerCanvas: Long,
    private val transformState: TransformableState,
    private val scale: androidx.compose.runtime.MutableState<Float>,
    private val highlightMode: androidx.compose.runtime.MutableState<Boolean>,
    private val drawMode: androidx.compose.runtime.MutableState<Boolean>,
    private val textMode: androidx.compose.runtime.MutableState<Boolean>,
    private val commentMode: androidx.compose.runtime.MutableState<Boolean>,
    private val copyTextMode: androidx.compose.runtime.MutableState<Boolean>,
    private val ruleMode: androidx.compose.runtime.MutableState<Boolean>,
    private val audioMode: androidx.compose.runtime.MutableState<Boolean>,
    private val videoMode: androidx.compose.runtime.MutableState<Boolean>,
    private val linkMode: androidx.compose.runtime.MutableState<Boolean>,
    private val imageMode: androidx.compose.runtime.MutableState<Boolean>,
    private val containerSize: androidx.compose.runtime.MutableState<androidx.compose.ui.unit.IntSize>,
    private val offsetX: androidx.compose.runtime.MutableState<Float>,
    private val offsetY: androidx.compose.runtime.MutableState<Float>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pdfPageCount: Int,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val density: androidx.compose.ui.unit.Density,
    private val openedPdf: OpenPdf,
    private val highlightsByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<HighlightEntity>>,
    private val inkByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<InkStrokeEntity>>,
    private val lockedBoxByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<HighlightEntity>>,
    private val lockedInkByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<InkStrokeEntity>>,
    private val lockedTextByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<PdfTextEntity>>,
    private val lockedCommentByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<PdfCommentEntity>>,
    private val textsByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<PdfTextEntity>>,
    private val commentsByPage: kotlin.collections.Map<kotlin.Int, kotlin.collections.List<PdfCommentEntity>>,
    private val audioDeck: PageAudio.Deck,
    private val bookId: kotlin.Int,
    private val file: java.io.File,
    private val historyMutex: kotlinx.coroutines.sync.Mutex,
    private val context: android.content.Context,
    private val highlights: androidx.compose.runtime.State<kotlin.collections.List<HighlightEntity>>,
    private val pageTexts: androidx.compose.runtime.State<kotlin.collections.List<PdfTextEntity>>,
    private val pageComments: androidx.compose.runtime.State<kotlin.collections.List<PdfCommentEntity>>,
    private val inkStrokes: androidx.compose.runtime.State<kotlin.collections.List<InkStrokeEntity>>,
    private val invertPage: kotlin.Boolean,
    private val pdfMutex: kotlinx.coroutines.sync.Mutex,
    private val audioPicker: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.String, android.net.Uri>,
    private val micPermission: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.String, kotlin.Boolean>,
    private val ownMarkId: kotlin.Int,
    private val videoPicker: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.String, android.net.Uri>,
    private val videoPermission: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.Array<kotlin.String>, kotlin.collections.Map<kotlin.String, kotlin.Boolean>>,
    private val onNeedLoadMoney: () -> Unit,
    private val phonePdfPicker: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.Array<kotlin.String>, android.net.Uri>,
    private val onOpenLinkedBook: (java.io.File, kotlin.String, kotlin.Int, kotlin.Int, kotlin.Float) -> kotlin.Unit,
    private val imageFilePicker: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.String, android.net.Uri>,
    private val imageCameraPermission: androidx.activity.compose.ManagedActivityResultLauncher<kotlin.String, kotlin.Boolean>,
    private val bookTitle: kotlin.String,
    private val readingClock: ReadingClock,
    private val sessionBaseMs: java.util.concurrent.atomic.AtomicLong,
    private val historyBookId: kotlin.Int,
    private val readServerMs: androidx.compose.runtime.MutableLongState,
    private val lastPendingMs: androidx.compose.runtime.MutableLongState,
    private val bestNotedMs: java.util.concurrent.atomic.AtomicLong,
    private val readFloor: androidx.compose.runtime.MutableLongState,
    private val requestAutoTheme: () -> kotlin.Unit,
    private val themePrefs: android.content.SharedPreferences,
    private val bookmarkList: androidx.compose.runtime.State<kotlin.collections.List<BookmarkEntity>>,
    private val pageSnap: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val scrollRight: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val inkTool: androidx.compose.runtime.MutableState<kotlin.String>,
    private val inkColor: androidx.compose.runtime.MutableIntState,
    private val inkThickness: androidx.compose.runtime.MutableFloatState,
    private val inkOpacity: androidx.compose.runtime.MutableFloatState,
    private val ruleMethod: androidx.compose.runtime.MutableState<kotlin.String>,
    private val ruleColor: androidx.compose.runtime.MutableIntState,
    private val ruleThickness: androidx.compose.runtime.MutableFloatState,
    private val ruleOpacity: androidx.compose.runtime.MutableFloatState,
    private val boxColor: androidx.compose.runtime.MutableIntState,
    private val boxOpacity: androidx.compose.runtime.MutableFloatState,
    private val textFont: androidx.compose.runtime.MutableState<kotlin.String>,
    private val textSize: androidx.compose.runtime.MutableFloatState,
    private val textColor: androidx.compose.runtime.MutableIntState,
    private val textOpacity: androidx.compose.runtime.MutableFloatState,
    private val copySelect: androidx.compose.runtime.MutableState<com.prinetro.fununialibrary.ui.CopySelectBox?>,
    private val copySelectAsk: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val audioClips: androidx.compose.runtime.MutableState<kotlin.collections.List<PageAudio.Clip>>,
    private val audioSpot: androidx.compose.runtime.MutableState<PageAudio.Spot?>,
    private val recordOpen: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val recording: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val recordPaused: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val recordSeconds: androidx.compose.runtime.MutableIntState,
    private val openAudioId: androidx.compose.runtime.MutableLongState,
    private val pickedAudioId: androidx.compose.runtime.MutableLongState,
    private val audioBoxColor: androidx.compose.runtime.MutableIntState,
    private val audioIconColor: androidx.compose.runtime.MutableIntState,
    private val audioOpacity: androidx.compose.runtime.MutableFloatState,
    private val audioBoxOpacity: androidx.compose.runtime.MutableFloatState,
    private val audioTipColor: androidx.compose.runtime.MutableIntState,
    private val audioTipPlace: androidx.compose.runtime.MutableState<kotlin.String>,
    private val audioTipOpacity: androidx.compose.runtime.MutableFloatState,
    private val audioHeldId: androidx.compose.runtime.MutableLongState,
    private val videoClips: androidx.compose.runtime.MutableState<kotlin.collections.List<PageVideo.Clip>>,
    private val videoSpot: androidx.compose.runtime.MutableState<PageVideo.Spot?>,
    private val videoForm: androidx.compose.runtime.MutableState<kotlin.String>,
    private val videoEdit: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val openVideoId: androidx.compose.runtime.MutableLongState,
    private val pickedVideoId: androidx.compose.runtime.MutableLongState,
    private val videoBoxColor: androidx.compose.runtime.MutableIntState,
    private val videoBoxOpacity: androidx.compose.runtime.MutableFloatState,
    private val videoIconColor: androidx.compose.runtime.MutableIntState,
    private val videoTipColor: androidx.compose.runtime.MutableIntState,
    private val videoTipPlace: androidx.compose.runtime.MutableState<kotlin.String>,
    private val videoTipOpacity: androidx.compose.runtime.MutableFloatState,
    private val videoOpacity: androidx.compose.runtime.MutableFloatState,
    private val linkPins: androidx.compose.runtime.MutableState<kotlin.collections.List<PageLink.Pin>>,
    private val linkMenu: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val linkSpot: androidx.compose.runtime.MutableState<PageLink.Spot?>,
    private val editingLinkId: androidx.compose.runtime.MutableLongState,
    private val pickedLinkId: androidx.compose.runtime.MutableLongState,
    private val linkIconColor: androidx.compose.runtime.MutableIntState,
    private val linkTipColor: androidx.compose.runtime.MutableIntState,
    private val linkTipPlace: androidx.compose.runtime.MutableState<kotlin.String>,
    private val linkTipOpacity: androidx.compose.runtime.MutableFloatState,
    private val linkMarkOpacity: androidx.compose.runtime.MutableFloatState,
    private val imageClips: androidx.compose.runtime.MutableState<kotlin.collections.List<PageImage.Clip>>,
    private val imageSpot: androidx.compose.runtime.MutableState<PageImage.Spot?>,
    private val imageForm: androidx.compose.runtime.MutableState<kotlin.String>,
    private val openImageId: androidx.compose.runtime.MutableLongState,
    private val pickedImageId: androidx.compose.runtime.MutableLongState,
    private val imageIconColor: androidx.compose.runtime.MutableIntState,
    private val imageOpacity: androidx.compose.runtime.MutableFloatState,
    private val imageTipColor: androidx.compose.runtime.MutableIntState,
    private val imageTipPlace: androidx.compose.runtime.MutableState<kotlin.String>,
    private val imageTipOpacity: androidx.compose.runtime.MutableFloatState,
    private val shareCaptureTicket: androidx.compose.runtime.MutableIntState,
    private val shareBusy: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val shareCaptureAction: androidx.compose.runtime.MutableState<kotlin.String>,
    private val currentPage: androidx.compose.runtime.State<kotlin.Int>,
    private val undoStack: androidx.compose.runtime.snapshots.SnapshotStateList<DrawOp>,
    private val redoStack: androidx.compose.runtime.snapshots.SnapshotStateList<DrawOp>,
    private val bookmarkDb: BookmarkDatabase,
    private val commentPrompt: androidx.compose.runtime.MutableState<CommentDraft?>,
    private val lockedComment: androidx.compose.runtime.MutableState<com.prinetro.fununialibrary.data.PdfCommentEntity?>,
    private val copyBusy: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val copyCanSave: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val copyText: androidx.compose.runtime.MutableState<kotlin.String>,
    private val copyLastJpeg: androidx.compose.runtime.MutableState<kotlin.ByteArray?>,
    private val translateBangla: androidx.compose.runtime.MutableState<kotlin.String>,
    private val translateSource: androidx.compose.runtime.MutableState<kotlin.String>,
    private val translateCostLine: androidx.compose.runtime.MutableState<kotlin.String>,
    private val translateBillLine: androidx.compose.runtime.MutableState<kotlin.String>,
    private val copyThenTranslate: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val translateBusy: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val translateModeAsk: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val pendingTranslateMode: androidx.compose.runtime.MutableState<TranslateExplainMode?>,
    private val audioNameAsk: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val toolLockTick: androidx.compose.runtime.MutableIntState,
    private val payTool: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val audioRev: androidx.compose.runtime.MutableIntState,
    private val audioNameText: androidx.compose.runtime.MutableState<kotlin.String>,
    private val audioDeleteId: androidx.compose.runtime.MutableState<kotlin.Long?>,
    private val linkNameMode: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val videoNameText: androidx.compose.runtime.MutableState<kotlin.String>,
    private val linkNameKind: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val linkNameUrl: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val recordNameFile: androidx.compose.runtime.MutableState<java.io.File?>,
    private val videoRev: androidx.compose.runtime.MutableIntState,
    private val videoDeleteId: androidx.compose.runtime.MutableState<kotlin.Long?>,
    private val linkForm: androidx.compose.runtime.MutableState<kotlin.String>,
    private val phoneLinkFile: androidx.compose.runtime.MutableState<java.io.File?>,
    private val linkDeleteId: androidx.compose.runtime.MutableState<kotlin.Long?>,
    private val imageDesign: androidx.compose.runtime.MutableState<kotlin.String>,
    private val imageSizePreset: androidx.compose.runtime.MutableState<kotlin.String>,
    private val imageRev: androidx.compose.runtime.MutableIntState,
    private val imageNameId: androidx.compose.runtime.MutableLongState,
    private val imageNameText: androidx.compose.runtime.MutableState<kotlin.String>,
    private val imageNameAsk: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val imageDeleteId: androidx.compose.runtime.MutableState<kotlin.Long?>,
    private val showReadTime: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val readTick: androidx.compose.runtime.MutableIntState,
    private val readPeriod: androidx.compose.runtime.State<com.prinetro.fununialibrary.TopReaderPeriod>,
    private val audioProgressFillColor: androidx.compose.runtime.MutableIntState,
    private val audioProgressFillOpacity: androidx.compose.runtime.MutableFloatState,
    private val audioProgressThumbColor: androidx.compose.runtime.MutableIntState,
    private val audioProgressThumbOpacity: androidx.compose.runtime.MutableFloatState,
    private val imageResizeEnabled: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val settingsOpen: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val inkPrefs: android.content.SharedPreferences,
    private val settingsTab: androidx.compose.runtime.MutableIntState,
    private val commentColor: androidx.compose.runtime.MutableIntState,
    private val commentFont: androidx.compose.runtime.MutableState<kotlin.String>,
    private val commentSize: androidx.compose.runtime.MutableFloatState,
    private val linkChoices: androidx.compose.runtime.MutableState<kotlin.collections.List<PageLink.Choice>>,
    private val phoneLinkName: androidx.compose.runtime.MutableState<kotlin.String>,
    private val linkRev: androidx.compose.runtime.MutableIntState,
    private val showDownloadDialog: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
    private val isDownloading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val syncPrefs: android.content.SharedPreferences,
    private val downloadProgress: androidx.compose.runtime.MutableState<kotlin.Float>,
    private val refreshTrigger: androidx.compose.runtime.MutableState<kotlin.Int>,
    private val showReaderTheme: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val pdfTheme: androidx.compose.runtime.MutableState<kotlin.String>,
    private val keepOriginalPdf: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val showJumpDialog: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val showShareDialog: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val showAddBookmarkDialog: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val activeParentId: androidx.compose.runtime.MutableState<kotlin.Long>,
    private val showEditDialog: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val bookmarkToEdit: androidx.compose.runtime.MutableState<com.prinetro.fununialibrary.data.BookmarkEntity?>,
    private val showDeleteConfirmDialog: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val bookmarkToDelete: androidx.compose.runtime.MutableState<com.prinetro.fununialibrary.data.BookmarkEntity?>
) : Function3<PaddingValues, Composer, Int, Unit> {

    // Helpers here use none of the captured screen state, so they are kept out of the instance and
    // need no constructor arguments.
    companion object {
        /**
         * Returns the animated scale's current value at the moment of the call. Reading
         * State.value records a snapshot read, so a call made during composition, layout or
         * drawing re-runs that phase each time the animation publishes a new value. A call made
         * elsewhere only takes a one-off reading. While the animation runs, the result lies
         * between its start and target, for example somewhere between 1.0 and 2.0.
         */
        private fun animatedScaleValue(animatedScale: androidx.compose.runtime.State<Float>): Float {
        // This binds the same State reference as the parameter and does not read it, so no value
        // is fixed at this point.
        val animatedScale = animatedScale
        // The only read of the state happens here, and the parentheses do not change the result.
        // The returned Float is a plain number, so a caller that stores it keeps that frame's
        // value while the animation moves on.
        return (animatedScale.value)
    }
    
    }
}
