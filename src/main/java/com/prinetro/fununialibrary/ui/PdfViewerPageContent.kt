package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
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
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

// Captured state, maps and launchers of the PDF viewer screen's page content block.
internal abstract class PdfViewerPageContent(
    val readerCanvas: Long, val transformState: TransformableState,
    val scale: MutableState<Float>, val highlightMode: MutableState<Boolean>,
    val drawMode: MutableState<Boolean>, val textMode: MutableState<Boolean>,
    val commentMode: MutableState<Boolean>, val copyTextMode: MutableState<Boolean>,
    val ruleMode: MutableState<Boolean>, val audioMode: MutableState<Boolean>, val videoMode: MutableState<Boolean>,
    val linkMode: MutableState<Boolean>, val imageMode: MutableState<Boolean>, val containerSize: MutableState<IntSize>,
    val offsetX: MutableState<Float>, val offsetY: MutableState<Float>, val scope: CoroutineScope,
    val pdfPageCount: Int, val listState: LazyListState, val density: Density, val openedPdf: OpenPdf,
    val highlightsByPage: Map<Int, List<HighlightEntity>>,
    val inkByPage: Map<Int, List<InkStrokeEntity>>,
    val lockedBoxByPage: Map<Int, List<HighlightEntity>>,
    val lockedInkByPage: Map<Int, List<InkStrokeEntity>>,
    val lockedTextByPage: Map<Int, List<PdfTextEntity>>,
    val lockedCommentByPage: Map<Int, List<PdfCommentEntity>>,
    val textsByPage: Map<Int, List<PdfTextEntity>>, val commentsByPage: Map<Int, List<PdfCommentEntity>>,
    val audioDeck: PageAudio.Deck, val bookId: Int, val file: File, val historyMutex: Mutex, val context: Context,
    val highlights: State<List<HighlightEntity>>,
    val pageTexts: State<List<PdfTextEntity>>, val pageComments: State<List<PdfCommentEntity>>,
    val inkStrokes: State<List<InkStrokeEntity>>, val invertPage: Boolean,
    val pdfMutex: Mutex,
    val audioPicker: ManagedActivityResultLauncher<String, Uri>,
    val micPermission: ManagedActivityResultLauncher<String, Boolean>,
    val ownMarkId: Int,
    val videoPicker: ManagedActivityResultLauncher<String, Uri>,
    val videoPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    val onNeedLoadMoney: () -> Unit,
    val phonePdfPicker: ManagedActivityResultLauncher<Array<String>, Uri>,
    val onOpenLinkedBook: (File, String, Int, Int, Float) -> Unit,
    val imageFilePicker: ManagedActivityResultLauncher<String, Uri>,
    val imageCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    val bookTitle: String, val readingClock: ReadingClock, val sessionBaseMs: AtomicLong,
    val historyBookId: Int, val readServerMs: MutableLongState,
    val lastPendingMs: MutableLongState, val bestNotedMs: AtomicLong,
    val readFloor: MutableLongState, val requestAutoTheme: () -> Unit, val themePrefs: SharedPreferences,
    val bookmarkList: State<List<BookmarkEntity>>,
    val pageSnap: MutableState<Boolean>, val scrollRight: MutableState<Boolean>,
    val inkTool: MutableState<String>,
    val inkColor: MutableIntState, val inkThickness: MutableFloatState, val inkOpacity: MutableFloatState,
    val ruleMethod: MutableState<String>,
    val ruleColor: MutableIntState, val ruleThickness: MutableFloatState, val ruleOpacity: MutableFloatState,
    val boxColor: MutableIntState, val boxOpacity: MutableFloatState,
    val textFont: MutableState<String>,
    val textSize: MutableFloatState, val textColor: MutableIntState, val textOpacity: MutableFloatState,
    val copySelect: MutableState<CopySelectBox?>, val copySelectAsk: MutableState<Boolean>,
    val audioClips: MutableState<List<PageAudio.Clip>>, val audioSpot: MutableState<PageAudio.Spot?>,
    val recordOpen: MutableState<Boolean>, val recording: MutableState<Boolean>,
    val recordPaused: MutableState<Boolean>, val recordSeconds: MutableIntState,
    val openAudioId: MutableLongState, val pickedAudioId: MutableLongState,
    val audioBoxColor: MutableIntState, val audioIconColor: MutableIntState,
    val audioOpacity: MutableFloatState, val audioBoxOpacity: MutableFloatState,
    val audioTipColor: MutableIntState, val audioTipPlace: MutableState<String>,
    val audioTipOpacity: MutableFloatState, val audioHeldId: MutableLongState,
    val videoClips: MutableState<List<PageVideo.Clip>>, val videoSpot: MutableState<PageVideo.Spot?>,
    val videoForm: MutableState<String>, val videoEdit: MutableState<Boolean>,
    val openVideoId: MutableLongState, val pickedVideoId: MutableLongState,
    val videoBoxColor: MutableIntState, val videoBoxOpacity: MutableFloatState,
    val videoIconColor: MutableIntState, val videoTipColor: MutableIntState,
    val videoTipPlace: MutableState<String>, val videoTipOpacity: MutableFloatState,
    val videoOpacity: MutableFloatState,
    val linkPins: MutableState<List<PageLink.Pin>>, val linkMenu: MutableState<Boolean>,
    val linkSpot: MutableState<PageLink.Spot?>, val editingLinkId: MutableLongState,
    val pickedLinkId: MutableLongState, val linkIconColor: MutableIntState,
    val linkTipColor: MutableIntState, val linkTipPlace: MutableState<String>,
    val linkTipOpacity: MutableFloatState, val linkMarkOpacity: MutableFloatState,
    val imageClips: MutableState<List<PageImage.Clip>>, val imageSpot: MutableState<PageImage.Spot?>,
    val imageForm: MutableState<String>,
    val openImageId: MutableLongState, val pickedImageId: MutableLongState,
    val imageIconColor: MutableIntState, val imageOpacity: MutableFloatState,
    val imageTipColor: MutableIntState, val imageTipPlace: MutableState<String>,
    val imageTipOpacity: MutableFloatState,
    val shareCaptureTicket: MutableIntState, val shareBusy: MutableState<Boolean>,
    val shareCaptureAction: MutableState<String>, val currentPage: State<Int>,
    val undoStack: SnapshotStateList<DrawOp>, val redoStack: SnapshotStateList<DrawOp>,
    val bookmarkDb: BookmarkDatabase,
    val commentPrompt: MutableState<CommentDraft?>, val lockedComment: MutableState<PdfCommentEntity?>,
    val copyBusy: MutableState<Boolean>, val copyCanSave: MutableState<Boolean>,
    val copyText: MutableState<String>, val copyLastJpeg: MutableState<ByteArray?>,
    val translateBangla: MutableState<String?>, val translateSource: MutableState<String?>,
    val translateCostLine: MutableState<String?>,
    val translateBillLine: MutableState<String?>,
    val copyThenTranslate: MutableState<Boolean>,
    val translateBusy: MutableState<Boolean>, val translateModeAsk: MutableState<Boolean>,
    val pendingTranslateMode: MutableState<TranslateExplainMode>,
    val audioNameAsk: MutableState<Boolean>,
    val toolLockTick: MutableIntState, val payTool: MutableState<String?>,
    val audioRev: MutableIntState, val audioNameText: MutableState<String>,
    val audioDeleteId: MutableState<Long?>, val linkNameMode: MutableState<String>,
    val videoNameText: MutableState<String>, val linkNameKind: MutableState<String>,
    val linkNameUrl: MutableState<String?>, val recordNameFile: MutableState<File?>,
    val videoRev: MutableIntState, val videoDeleteId: MutableState<Long?>,
    val linkForm: MutableState<String>, val phoneLinkFile: MutableState<File?>,
    val linkDeleteId: MutableState<Long?>, val imageDesign: MutableState<String>,
    val imageSizePreset: MutableState<String>, val imageRev: MutableIntState,
    val imageNameId: MutableLongState, val imageNameText: MutableState<String>,
    val imageNameAsk: MutableState<Boolean>, val imageDeleteId: MutableState<Long?>,
    val showReadTime: MutableState<Boolean>, val readTick: MutableIntState,
    val readPeriod: State<TopReaderPeriod>,
    val audioProgressFillColor: MutableIntState,
    val audioProgressFillOpacity: MutableFloatState,
    val audioProgressThumbColor: MutableIntState,
    val audioProgressThumbOpacity: MutableFloatState,
    val imageResizeEnabled: MutableState<Boolean>,
    val settingsOpen: MutableState<Boolean>,
    val inkPrefs: SharedPreferences, val settingsTab: MutableIntState,
    val commentColor: MutableIntState,
    val commentFont: MutableState<String>, val commentSize: MutableFloatState,
    val linkChoices: MutableState<List<PageLink.Choice>>,
    val phoneLinkName: MutableState<String>,
    val linkRev: MutableIntState,
    val showDownloadDialog: MutableState<JSONObject?>, val isDownloading: MutableState<Boolean>,
    val syncPrefs: SharedPreferences,
    val downloadProgress: MutableState<Float>, val refreshTrigger: MutableState<Int>,
    val showReaderTheme: MutableState<Boolean>, val pdfTheme: MutableState<String>,
    val keepOriginalPdf: MutableState<Boolean>, val showJumpDialog: MutableState<Boolean>,
    val showShareDialog: MutableState<Boolean>,
    val showAddBookmarkDialog: MutableState<Boolean>,
    val activeParentId: MutableState<Long>, val showEditDialog: MutableState<Boolean>,
    val bookmarkToEdit: MutableState<BookmarkEntity?>,
    val showDeleteConfirmDialog: MutableState<Boolean>,
    val bookmarkToDelete: MutableState<BookmarkEntity?>
) : (androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, Int) -> Unit
