/*
 * Helpers and small composables for the reader overlay. Most non-composable helpers read the
 * current values from the passed Compose states and return early when there is nothing to act on.
 * They then launch database or file work on Dispatchers.IO in the given scope and, after that work
 * completes, bump a revision counter or push an undo entry so the UI reloads. Bookmark dialogs are
 * closed synchronously right after the launch, so they shut before the write finishes. The dialog
 * composables split title, body and buttons into separate functions that share the caller's
 * MutableStates, and busy flags disable buttons while a job runs.
 */
package com.prinetro.fununialibrary.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.PdfToolPass
import com.prinetro.fununialibrary.PdfToolbarItem
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector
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
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Pieces of the reader's page overlay (PdfReaderOverlayContent): the page list, jumps, the link
// form's saves, the comment editor's saves and the parts of its dialogs.

/** The page list: top to bottom, or right to left when [scrollRight] is on. */
@Composable
internal fun EditorPageList(
    scrollRight: Boolean,
    listState: LazyListState,
    modifier: Modifier,
    scrollEnabled: Boolean,
    fling: FlingBehavior,
    content: LazyListScope.() -> Unit,
) {
    // reverseLayout places item 0 at the right edge. The same listState drives both layouts, so
    // item indices mean the same page in either direction.
    if (scrollRight) {
        LazyRow(modifier, listState, reverseLayout = true, flingBehavior = fling, userScrollEnabled = scrollEnabled, content = content)
    } else {
        LazyColumn(modifier, listState, flingBehavior = fling, userScrollEnabled = scrollEnabled, content = content)
    }
}

/** Scrolls to a zero-based [page] at [frac] of its height and tells the floating players through [seekTick]. */
internal fun jumpToPage(
    scope: CoroutineScope,
    pdfPageCount: Int,
    listState: LazyListState,
    seekTick: MutableIntState,
    page: Int,
    frac: Float,
) {
    // With no pages, coerceIn(0, -1) would throw, so an empty document is left alone.
    if (pdfPageCount <= 0) return
    // The page is clamped: with 10 pages, page 12 becomes 9 and -3 becomes 0.
    val target = page.coerceIn(0, pdfPageCount - 1)
    scope.launch {
        // The first scroll brings the page to the start of the viewport so its size appears in
        // visibleItemsInfo. The offset can be computed only after that.
        listState.scrollToItem(target)
        // size is measured along the scroll axis, so in the right-to-left row it is the page's
        // width. An item that is not laid out yields 0.
        val height = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == target }?.size ?: 0
        // For example, a height of 1200 px and a fraction of 0.25 give an offset of 300 px. With a
        // fraction of 0 or an unknown height, the page stays aligned at its top.
        if (height > 0 && frac > 0f) listState.scrollToItem(target, (height * frac.coerceIn(0f, 1f)).toInt())
        // The tick is bumped only after both scrolls finish, so anything watching it sees the list
        // already at the target.
        seekTick.intValue++
    }
}

/** Jump dialog: [page] is one-based. */
internal fun jumpFromDialog(scope: CoroutineScope, listState: LazyListState, showJumpDialog: MutableState<Boolean>, page: Int) {
    // The dialog closes at once without waiting for the scroll launched above.
    scope.launch { scrollToPdfPage(listState, page) }
    showJumpDialog.value = false
}

/**
 * The insert runs on IO with the bookmarkList and currentPage State objects themselves, so the
 * task reads their values when it runs, not when the dialog confirms.
 */
internal fun addBookmark(
    scope: CoroutineScope, bookmarkDb: BookmarkDatabase, file: File, bookmarkList: State<List<BookmarkEntity>>,
    currentPage: State<Int>, showAddBookmarkDialog: MutableState<Boolean>, title: String, parentId: Long, isFolder: Boolean,
) {
    scope.launch(Dispatchers.IO) { insertBookmarkTask(parentId, bookmarkDb, file, title, isFolder, bookmarkList, currentPage) }
    showAddBookmarkDialog.value = false
}

internal fun renameBookmark(
    scope: CoroutineScope, bookmarkDb: BookmarkDatabase, bookmarkToEdit: MutableState<BookmarkEntity?>,
    showEditDialog: MutableState<Boolean>, title: String,
) {
    // bookmarkToEdit is read when the IO coroutine runs; if it is null by then, nothing is
    // written. The copy keeps the id and every other field and changes only the title.
    scope.launch(Dispatchers.IO) { bookmarkToEdit.value?.let { bookmarkDb.bookmarkDao().insertBookmark(it.copy(title = title)) } }
    showEditDialog.value = false
}

// A floating player's "go to" button: back to the clip's page and place.
internal fun goToClipPage(onJump: (Int, Float) -> Unit, clip: PageAudio.Clip) = onJump(clip.pageIndex, clip.y)
/**
 * Every overload passes the clip's page index and its y value, in that order, to onJump's (Int,
 * Float) slots.
 */
internal fun goToClipPage(onJump: (Int, Float) -> Unit, clip: PageVideo.Clip) = onJump(clip.pageIndex, clip.y)
internal fun goToClipPage(onJump: (Int, Float) -> Unit, clip: PageImage.Clip) = onJump(clip.pageIndex, clip.y)

/** Link form, book or phone PDF: a new pin at the spot, or the edited pin changed. */
internal fun saveBookLink(
    scope: CoroutineScope, linkSpot: MutableState<PageLink.Spot?>, phoneLinkFile: MutableState<File?>,
    linkPins: MutableState<List<PageLink.Pin>>, editingLinkId: MutableLongState, context: Context, kind: String,
    ownMarkId: Int, linkRev: MutableIntState, linkForm: MutableState<String?>, linkMenu: MutableState<Boolean>,
    targetBookId: Int, targetTitle: String, targetPage: Int, targetY: Float,
) {
    // The spot and phone file are captured before the launch, so later changes to those states do
    // not affect this save.
    val spot = linkSpot.value
    val phone = phoneLinkFile.value
    // The pin being edited is found by matching editingLinkId; finishLinkForm resets that id to
    // 0L.
    val editing = linkPins.value.find { it.id == editingLinkId.longValue }
    // With neither a spot nor a matching pin, nothing is saved and the form stays open.
    if (spot == null && editing == null) return
    scope.launch {
        withContext(Dispatchers.IO) {
            // Editing takes precedence: when both are set, the pin is updated and no new pin is
            // added.
            if (editing != null) PageLink.update(context, editing, kind, targetBookId, targetTitle, targetPage, targetY, phone)
            else if (spot != null) PageLink.add(context, spot, kind, targetBookId, targetTitle, targetPage, targetY, phone, ownMarkId)
        }
        // This runs after withContext returns. If the IO work throws, the coroutine ends first and
        // the form is not reset.
        finishLinkForm(linkRev, linkForm, linkSpot, linkMenu, phoneLinkFile, editingLinkId)
    }
}

/** Link form, web book kept in the app or browser link: saved with its path. */
internal fun savePickedLink(
    scope: CoroutineScope, linkSpot: MutableState<PageLink.Spot?>, linkPins: MutableState<List<PageLink.Pin>>,
    editingLinkId: MutableLongState, context: Context, ownMarkId: Int, linkRev: MutableIntState,
    linkForm: MutableState<String?>, linkMenu: MutableState<Boolean>, phoneLinkFile: MutableState<File?>,
    kind: String, title: String, targetBookId: Int, path: String, targetPage: Int, targetY: Float,
) {
    // This follows the same rules as saveBookLink, but the target comes from a path and no phone
    // file is passed; finishLinkForm still clears phoneLinkFile.
    val spot = linkSpot.value
    val editing = linkPins.value.find { it.id == editingLinkId.longValue }
    if (spot == null && editing == null) return
    scope.launch {
        withContext(Dispatchers.IO) {
            if (editing != null) PageLink.updateFromPath(context, editing, kind, targetBookId, title, targetPage, targetY, path)
            else if (spot != null) PageLink.addFromPath(context, spot, kind, targetBookId, title, targetPage, targetY, path, ownMarkId)
        }
        finishLinkForm(linkRev, linkForm, linkSpot, linkMenu, phoneLinkFile, editingLinkId)
    }
}

// After a save the pins reload (linkRev) and the form closes.
private fun finishLinkForm(
    linkRev: MutableIntState, linkForm: MutableState<String?>, linkSpot: MutableState<PageLink.Spot?>,
    linkMenu: MutableState<Boolean>, phoneLinkFile: MutableState<File?>, editingLinkId: MutableLongState,
) {
    // Bumping linkRev makes pin lists keyed on it reload; the remaining lines return the form,
    // spot, menu, phone file and editing id to their idle values.
    linkRev.intValue++
    linkForm.value = null
    linkSpot.value = null
    linkMenu.value = false
    phoneLinkFile.value = null
    editingLinkId.longValue = 0L
}

/** Comment editor, new comment: kept at the tapped place with the comment style, undoable. */
internal fun rememberComment(
    density: Density, bookId: Int, file: File, scope: CoroutineScope, commentSize: MutableFloatState,
    commentColor: MutableIntState, commentFont: MutableState<String>, historyMutex: Mutex, context: Context,
    undoStack: SnapshotStateList<DrawOp>, redoStack: SnapshotStateList<DrawOp>, bookmarkDb: BookmarkDatabase,
    tap: PageTap, text: String,
) {
    // A blank text or a tap with no page width is ignored. The blank check is on the raw text, and
    // the stored text is trimmed.
    if (text.isBlank() || tap.pageWidth <= 0f) return
    // The comment style is taken from the style states at call time, not when the save finishes.
    val item = PdfCommentEntity(
        bookId = bookId, fileName = file.name, pageIndex = tap.pageIndex, x = tap.x, y = tap.y, text = text.trim(),
        boxColor = commentColor.intValue, font = commentFont.value, size = commentSize.floatValue,
    )
    scope.launch {
        // The id returned by storage is put into the undo entry, so undo can find the stored row.
        val id = withContext(Dispatchers.IO) { pdfViewerRememberComment(bookmarkDb, item) }
        // The mutex serializes history changes with other coroutines. A new action clears the redo
        // stack, so redo only replays steps undone since the last action.
        historyMutex.withLock {
            undoStack.add(DrawOp.CommentNote(item.copy(id = id), added = true))
            redoStack.clear()
        }
    }
}

/** Comment editor, edited text of a stored comment. */
internal fun saveCommentText(
    scope: CoroutineScope, pageComments: State<List<PdfCommentEntity>>, bookmarkDb: BookmarkDatabase,
    context: Context, id: Long, text: String,
) {
    // Only a comment in the current page list can be edited; an unknown id does nothing. The text
    // is trimmed before it is written.
    if (pageComments.value.none { it.id == id }) return
    scope.launch(Dispatchers.IO) { bookmarkDb.pdfCommentDao().updateCommentText(id, text.trim()) }
}

/** Comment editor, delete: the stored comment goes (undoable) and the editor closes. */
internal fun deleteCommentDraft(
    draft: CommentDraft, pageComments: State<List<PdfCommentEntity>>, scope: CoroutineScope, historyMutex: Mutex,
    undoStack: SnapshotStateList<DrawOp>, redoStack: SnapshotStateList<DrawOp>, bookmarkDb: BookmarkDatabase,
    context: Context, commentPrompt: MutableState<CommentDraft?>,
) {
    // A draft without a stored comment, such as an unsaved one, deletes nothing, yet the editor
    // still closes.
    val comment = pageComments.value.find { it.id == draft.existingId }
    if (comment != null) scope.launch { addCommentNote(historyMutex, undoStack, comment, redoStack, bookmarkDb, context) }
    commentPrompt.value = null
}

@Composable
internal fun LockedCommentText(entity: PdfCommentEntity) {
    // A locked comment is shown as selectable text, so it can be copied but not edited here.
    SelectionContainer { AppText(entity.text) }
}

@Composable
internal fun LockedCommentCloseButton(lockedComment: MutableState<PdfCommentEntity?>) {
    // This button only clears lockedComment.
    TextButton(onClick = { lockedComment.value = null }) { Text("বন্ধ") }
}

@Composable
internal fun CopyTextTitle() {
    AppText("পাতার লেখা")
}

/** Copied text dialog, copy button: the translation when there is one, else the text, to the clipboard. */
@Composable
internal fun CopyTextConfirmButton(
    context: Context, translateSource: MutableState<String>, copyText: MutableState<String>,
    translateBangla: MutableState<String?>, copyBusy: MutableState<Boolean>, translateBusy: MutableState<Boolean>,
    copyCanSave: MutableState<Boolean>,
) {
    // The button is enabled only when copying is allowed and neither the fetch nor the translation
    // is running. With source "A" and translation "B", the clipboard gets "A", a blank line, then
    // "B"; a blank source leaves only "B", and no translation copies copyText.
    TextButton(
        enabled = copyCanSave.value && !copyBusy.value && !translateBusy.value,
        onClick = {
            val text = translateBangla.value?.takeIf { it.isNotBlank() }
                ?.let { bangla -> listOf(translateSource.value, bangla).filter { it.isNotBlank() }.joinToString("\n\n") }
                ?: copyText.value
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("pdf", text))
            Toast.makeText(context, "কপি হয়েছে", Toast.LENGTH_SHORT).show()
        },
    ) { Text("কপি") }
}

@Composable
internal fun CopyTextDismissButton(
    copyText: MutableState<String>, translateBangla: MutableState<String?>, copyBusy: MutableState<Boolean>,
    translateBusy: MutableState<Boolean>,
) {
    // Close clears the copied text and translation, and it is disabled while either job runs.
    TextButton(
        enabled = !copyBusy.value && !translateBusy.value,
        onClick = {
            copyText.value = ""
            translateBangla.value = null
        },
    ) { Text("বন্ধ") }
}

/** Copied text dialog body: a spinner while busy, else the text, its translation and the bill line. */
@Composable
internal fun CopyTextBody(
    copyBusy: MutableState<Boolean>, translateBusy: MutableState<Boolean>, copyText: MutableState<String>,
    translateBangla: MutableState<String?>, translateSource: MutableState<String>,
    translateBillLine: MutableState<String>, translateCostLine: MutableState<String>,
) {
    // The body is capped at 420 dp and scrolls, so long text does not stretch the dialog.
    Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
        // While either job runs, only a spinner and a message are shown; copyBusy's message wins
        // when both are busy.
        if (copyBusy.value || translateBusy.value) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1B6B43), strokeWidth = 3.dp)
                AppText(if (copyBusy.value) "লেখা আনা হচ্ছে…" else "বাংলায় অনুবাদ হচ্ছে…", Modifier.padding(start = 12.dp))
            }
            return@Column
        }
        // The source text is shown when it is non-blank; otherwise the copied text is.
        SelectionContainer { AppText(translateSource.value.ifBlank { copyText.value }) }
        translateBangla.value?.takeIf { it.isNotBlank() }?.let { bangla ->
            AppText("বাংলা অনুবাদ", Modifier.padding(top = 12.dp), color = Color(0xFF1565C0), fontSize = 13.sp)
            SelectionContainer { AppText(bangla) }
        }
        // The bill line is preferred and the cost line is the fallback; nothing is shown when both
        // are blank.
        val bill = translateBillLine.value.ifBlank { translateCostLine.value }
        if (bill.isNotBlank()) AppText(bill, Modifier.padding(top = 8.dp), color = Color(0xFF757575), fontSize = 12.sp)
    }
}

@Composable
internal fun TranslateModeTitle() {
    AppText("ব্যাখ্যার ধরন")
}

// The mode buttons of the body start the translation; the dialog has no confirm of its own.
@Composable
internal fun TranslateModeConfirmButton() {
}

@Composable
internal fun TranslateModeDismissButton(translateModeAsk: MutableState<Boolean>, translateBusy: MutableState<Boolean>) {
    // Cancel is disabled while a translation runs.
    TextButton(enabled = !translateBusy.value, onClick = { translateModeAsk.value = false }) { Text("বাতিল") }
}

@Composable
internal fun DeleteBookmarkConfirmButton(
    scope: CoroutineScope, bookmarkDb: BookmarkDatabase, bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
) {
    // let captures the bookmark into the IO job before the state is nulled below, so clearing
    // bookmarkToDelete does not cancel the delete.
    TextButton(onClick = {
        bookmarkToDelete.value?.let { item -> scope.launch(Dispatchers.IO) { deleteBookmarkRecursively(item, bookmarkDb) } }
        showDeleteConfirmDialog.value = false
        bookmarkToDelete.value = null
    }) { Text("মুছুন", color = Color(0xFFC62828)) }
}

@Composable
internal fun DeleteBookmarkDismissButton(showDeleteConfirmDialog: MutableState<Boolean>) {
    TextButton(onClick = { showDeleteConfirmDialog.value = false }) { Text("বাতিল") }
}

@Composable
internal fun DeleteBookmarkTitle() {
    AppText("বুকমার্ক মুছবেন?")
}

@Composable
internal fun DeleteBookmarkText(bookmarkToDelete: MutableState<BookmarkEntity?>) {
    // With no bookmark selected, nothing is shown.
    val item = bookmarkToDelete.value ?: return
    // A folder gets a message about its contents as well; a single bookmark gets a shorter one.
    AppText(if (item.isFolder) "'${item.title}' ফোল্ডার ও এর ভেতরের সব বুকমার্ক মুছে যাবে।" else "'${item.title}' মুছে যাবে।")
}

/**
 * The page tools' toolbar buttons (copy text, audio, video, link, image): each turns its tool on
 * alone or off again; a paid tool whose free uses are spent shows its lock (read again on
 * [toolLockTick]).
 */
internal fun pageToolItems(
    context: Context, toolLockTick: MutableIntState, highlightMode: MutableState<Boolean>, drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>, commentMode: MutableState<Boolean>, copyTextMode: MutableState<Boolean>,
    copySelect: MutableState<CopySelectBox?>, copySelectAsk: MutableState<Boolean>, ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>, videoMode: MutableState<Boolean>, linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>, hideVideoTool: Boolean,
): List<PdfToolbarItem> {
    // Reading the tick registers it when this is called during composition, so bumping
    // toolLockTick recomposes and re-checks each lock.
    toolLockTick.intValue
    // active is read when the list is built, but the onClick reads mode.value at click time and
    // passes its opposite, so clicking an active tool turns it off.
    fun item(tool: String, icon: ImageVector, label: String, mode: MutableState<Boolean>) = PdfToolbarItem(
        tool, icon, label, active = mode.value, locked = PdfToolPass.isLocked(context, tool),
    ) {
        applyMarkTool(
            context, highlightMode, drawMode, textMode, commentMode, copyTextMode, copySelect, copySelectAsk, ruleMode,
            audioMode, videoMode, linkMode, imageMode, tool, !mode.value,
        )
    }
    // listOfNotNull drops the video entry when hideVideoTool is set, giving four buttons instead
    // of five in a fixed order.
    return listOfNotNull(
        item("copy", Icons.Filled.ContentCopy, "লেখা কপি", copyTextMode),
        item("audio", Icons.Filled.Audiotrack, "অডিও", audioMode),
        if (hideVideoTool) null else item("video", Icons.Filled.VideoLibrary, "ভিডিও", videoMode),
        item("link", Icons.Filled.Link, "বুক লিংক", linkMode),
        item("image", Icons.Filled.Image, "ইমেজ", imageMode),
    )
}

/**
 * The page tools' own dialogs: the name of a new audio take or image clip, and the confirmation
 * before a clip or link pin is deleted (its file goes, the server hears of it, the list reloads).
 */
@Composable
internal fun PageToolDialogs(
    context: Context, scope: CoroutineScope, ownMarkId: Int,
    audioClips: MutableState<List<PageAudio.Clip>>, audioRev: MutableIntState, audioDeleteId: MutableState<Long?>,
    openAudioId: MutableLongState, audioNameAsk: MutableState<Boolean>, audioNameText: MutableState<String>,
    audioHeldId: MutableLongState, videoClips: MutableState<List<PageVideo.Clip>>, videoRev: MutableIntState,
    videoDeleteId: MutableState<Long?>, openVideoId: MutableLongState, linkPins: MutableState<List<PageLink.Pin>>,
    linkRev: MutableIntState, linkDeleteId: MutableState<Long?>, imageClips: MutableState<List<PageImage.Clip>>,
    imageRev: MutableIntState, imageDeleteId: MutableState<Long?>, openImageId: MutableLongState,
    imageNameAsk: MutableState<Boolean>, imageNameText: MutableState<String>, imageNameId: MutableLongState,
) {
    // The held clip is looked up by id; if it is gone from the list, the name dialog does not show
    // even while audioNameAsk is true.
    val audioHeld = audioClips.value.firstOrNull { it.id == audioHeldId.longValue }
    if (audioNameAsk.value && audioHeld != null) {
        NameDialog(audioNameText, { audioNameAsk.value = false }) {
            // The ask flag is cleared before the rename launches, and the typed name is read when
            // the coroutine starts.
            audioNameAsk.value = false
            scope.launch { renameAudioClip(audioNameText.value, context, audioHeld, ownMarkId, audioClips, audioHeld.id, audioRev) }
        }
    }
    val imageHeld = imageClips.value.firstOrNull { it.id == imageNameId.longValue }
    if (imageNameAsk.value && imageHeld != null) {
        NameDialog(imageNameText, { imageNameAsk.value = false }) {
            imageNameAsk.value = false
            scope.launch { renameImageClip(imageNameText.value, context, imageHeld, ownMarkId, imageRev, imageClips, imageHeld.id) }
        }
    }
    // A delete dialog shows whenever a clip matches the delete id; a null id matches no clip.
    audioClips.value.firstOrNull { it.id == audioDeleteId.value }?.let { clip ->
        DeleteDialog(clip.title, { audioDeleteId.value = null }) {
            // When the clip being deleted is the open one, the open id is reset to 0L first.
            if (openAudioId.longValue == clip.id) openAudioId.longValue = 0L
            forget(scope, context, "audio", ownMarkId, audioRev) { deleteAudioClip(context, clip) }
        }
    }
    videoClips.value.firstOrNull { it.id == videoDeleteId.value }?.let { clip ->
        DeleteDialog(clip.title, { videoDeleteId.value = null }) {
            if (openVideoId.longValue == clip.id) openVideoId.longValue = 0L
            forget(scope, context, "video", ownMarkId, videoRev) { deleteVideoClip(context, clip) }
        }
    }
    // Locked pins are excluded, so a delete id that points at a locked pin shows no dialog.
    linkPins.value.firstOrNull { it.id == linkDeleteId.value && !it.locked }?.let { pin ->
        DeleteDialog(pin.targetTitle, { linkDeleteId.value = null }) {
            forget(scope, context, "link", ownMarkId, linkRev) { deleteLinkPin(context, pin) }
        }
    }
    imageClips.value.firstOrNull { it.id == imageDeleteId.value }?.let { clip ->
        DeleteDialog(clip.title, { imageDeleteId.value = null }) {
            if (openImageId.longValue == clip.id) openImageId.longValue = 0L
            forget(scope, context, "image", ownMarkId, imageRev) { deleteImageClip(context, clip) }
        }
    }
}

// A deleted clip or pin: gone from its store, the server's tool count told, the list reloaded.
private fun forget(scope: CoroutineScope, context: Context, tool: String, ownMarkId: Int, rev: MutableIntState, delete: suspend () -> Unit) {
    // The order is: delete on IO, then tell PdfToolPass, then bump rev, so the reload runs only
    // after the deletion.
    scope.launch {
        withContext(Dispatchers.IO) { delete() }
        PdfToolPass.noteDelete(context, tool, ownMarkId)
        rev.intValue++
    }
}

@Composable
private fun NameDialog(name: MutableState<String>, onDismiss: () -> Unit, onSave: () -> Unit) {
    // The text field writes straight into the name state, and onSave reads it from there.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onSave) { Text("সেভ") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("পরে") } },
        title = { AppText("নাম দিন") },
        text = { androidx.compose.material3.OutlinedTextField(name.value, { name.value = it }, singleLine = true) },
    )
}

@Composable
private fun DeleteDialog(title: String, onDismiss: () -> Unit, onDelete: () -> Unit) {
    // Confirm calls onDelete and then onDismiss. The callers' onDismiss clears the delete id, so
    // the dialog closes without waiting for the deletion.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDelete()
                onDismiss()
            }) { Text("মুছুন", color = Color(0xFFC62828)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("বাতিল") } },
        title = { AppText("মুছবেন?") },
        text = { AppText("'$title' মুছে যাবে।") },
    )
}
