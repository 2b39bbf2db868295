/*
 * Top-level callbacks that the PDF viewer's menus and dialogs call. Each one receives the Compose
 * state holders it touches and a coroutine scope. It changes UI flags right away and moves
 * storage, recording and scrolling work into launched coroutines. Saves report their results by
 * incrementing revision counters such as audioRevState and linkRevState. Before calling them, the
 * caller must set the state they read first: the audio save needs a chosen spot, and the link
 * saves need either a spot or an editing id that matches a pin.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Callbacks that the viewer's menus and dialogs hand to their controls; they update state
// and start coroutines.

internal fun audioRecordToggle(scope: CoroutineScope, audioSpotState: MutableState<PageAudio.Spot?>, recordingState: MutableState<Boolean>, recordPausedState: MutableState<Boolean>, context: Context, toolLockTickState: MutableIntState, highlightModeState: MutableState<Boolean>, drawModeState: MutableState<Boolean>, textModeState: MutableState<Boolean>, commentModeState: MutableState<Boolean>, copyTextModeState: MutableState<Boolean>, copySelectState: MutableState<Boolean>, copySelectAskState: MutableState<Boolean>, ruleModeState: MutableState<Boolean>, audioModeState: MutableState<Boolean>, videoModeState: MutableState<Boolean>, linkModeState: MutableState<Boolean>, imageModeState: MutableState<Boolean>, payToolState: MutableState<Boolean>, ownMarkId: Int, recordOpenState: MutableState<Boolean>, audioRevState: MutableIntState, audioHeldIdState: MutableLongState, audioNameAskState: MutableState<Boolean>, audioNameTextState: MutableState<String>) {
    // With no spot chosen, this returns without changing any state. The spot is copied into a
    // local here because the coroutine sets audioSpotState to null before it uses the page and y.
    val aSpot = audioSpotState.value ?: return
    // The recording flags drop before the coroutine starts, so the controls show the stopped state
    // while the stop and save are still pending.
    recordingState.value = false
    recordPausedState.value = false
    scope.launch {
        // Leave every tool mode before the recording is stored at the spot.
        toolLockTickState.intValue++
        highlightModeState.value  = false
        drawModeState.value       = false
        textModeState.value       = false
        commentModeState.value    = false
        copyTextModeState.value   = false
        copySelectState.value     = false
        copySelectAskState.value  = false
        ruleModeState.value       = false
        audioModeState.value      = false
        videoModeState.value      = false
        linkModeState.value       = false
        imageModeState.value      = false
        payToolState.value        = false
        recordingState.value = false
        // A null result means there is nothing to store, so only the dialogs and the spot are
        // reset. Otherwise the result is unpacked into the recorded file and its length in
        // seconds.
        val rS = PageAudio.stopRecord()
        recordOpenState.value = false
        audioSpotState.value = null
        if (rS != null) {
            val (rF, rSec) = rS
            // The id returned for the new clip is kept in audioHeldIdState, and the naming prompt
            // opens with empty text just below.
            audioHeldIdState.longValue = PageAudio.addClip(context, aSpot.page, aSpot.y, rF, rSec, ownMarkId)
            audioRevState.intValue++
            audioNameTextState.value = ""
            audioNameAskState.value = true
        }
    }
}

/**
 * The paused flag changes only when PageAudio reports success, so a failed pause or resume leaves
 * the button matching the recorder.
 */
internal fun audioRecordPauseResume(context: Context, recordPausedState: MutableState<Boolean>) {
    if (recordPausedState.value) {
        if (PageAudio.resumeRecord(context)) recordPausedState.value = false
    } else {
        if (PageAudio.pauseRecord(context)) recordPausedState.value = true
    }
}

/**
 * Passes the clip's page index and vertical position unchanged to the shared navigation callback.
 * The image and video variants below work the same way.
 */
internal fun audioClipGoToPage(goVideoPage: (Int, Float) -> Unit, audioClip: PageAudio.Clip) {
    goVideoPage(audioClip.pageIndex, audioClip.y)
}

/**
 * The list is updated first, so the new size shows at once, and the write then runs on the IO
 * dispatcher. Only the entry whose id matches is copied with the new width and height. If no entry
 * matches, the list stays as it was, but the update is still sent.
 */
internal fun imageClipUpdate(scope: CoroutineScope, imageClipsState: MutableState<List<PageImage.Clip>>, imageClip: PageImage.Clip, context: Context, w: Int, h: Int) {
    imageClipsState.value = imageClipsState.value.map {
        if (it.id == imageClip.id) it.copy(widthPx = w, heightPx = h) else it
    }
    scope.launch(Dispatchers.IO) {
        PageImage.update(context, imageClip.id, w, h)
    }
}

internal fun imageClipGoToPage(goVideoPage: (Int, Float) -> Unit, imageClip: PageImage.Clip) {
    goVideoPage(imageClip.pageIndex, imageClip.y)
}

internal fun videoClipGoToPage(goVideoPage: (Int, Float) -> Unit, fileClip: PageVideo.Clip) {
    goVideoPage(fileClip.pageIndex, fileClip.y)
}

/**
 * Editing takes priority over placing. If editingLinkIdState matches a pin, for example pin 5,
 * that pin is updated even when a spot is also set. It returns only when there is neither a spot
 * nor a matching pin.
 */
internal fun linkSave(scope: CoroutineScope, linkSpotState: MutableState<PageLink.Spot?>, phoneLinkFileState: MutableState<File?>, linkPinsState: MutableState<List<PageLink.Pin>>, editingLinkIdState: MutableLongState, context: Context, formKind: String, ownMarkId: Int, linkRevState: MutableIntState, linkFormState: MutableState<Boolean>, linkMenuState: MutableState<Boolean>, targetId: Int, title: String, page: Int, align: Float) {
    val aSpot = linkSpotState.value
    // The phone file is read before launch because the coroutine sets this state to null after
    // saving.
    val aPhone = phoneLinkFileState.value
    val aEdit = linkPinsState.value.find { it.id == editingLinkIdState.longValue }
    if (aSpot == null && aEdit == null) return
    scope.launch {
        // An existing pin is edited in place; otherwise a new link is placed at the spot.
        if (aEdit != null) {
            PageLink.update(context, aEdit, formKind, targetId, title, page, align, aPhone)
        } else if (aSpot != null) {
            PageLink.add(context, aSpot, formKind, targetId, title, page, align, aPhone, ownMarkId)
        }
        // After either save, the counter is incremented, the form closes, the link menu reopens,
        // and the spot, phone file and editing id are reset. The editing id goes back to 0L.
        linkRevState.intValue++
        linkFormState.value = false
        linkSpotState.value = null
        linkMenuState.value = true
        phoneLinkFileState.value = null
        editingLinkIdState.longValue = 0L
    }
}

/**
 * Same flow as linkSave, but the link target is given as a path string. It still clears the phone
 * file, so the next form starts empty.
 */
internal fun linkSaveFromPath(scope: CoroutineScope, linkSpotState: MutableState<PageLink.Spot?>, linkPinsState: MutableState<List<PageLink.Pin>>, editingLinkIdState: MutableLongState, context: Context, ownMarkId: Int, linkRevState: MutableIntState, linkFormState: MutableState<Boolean>, linkMenuState: MutableState<Boolean>, phoneLinkFileState: MutableState<File?>, mode: String, title: String, serverId: Int, path: String, page: Int, align: Float) {
    val aSpot = linkSpotState.value
    val aEdit = linkPinsState.value.find { it.id == editingLinkIdState.longValue }
    if (aSpot == null && aEdit == null) return
    scope.launch {
        if (aEdit != null) {
            PageLink.updateFromPath(context, aEdit, mode, serverId, title, page, align, path)
        } else if (aSpot != null) {
            PageLink.addFromPath(context, aSpot, mode, serverId, title, page, align, path, ownMarkId)
        }
        linkRevState.intValue++
        linkFormState.value = false
        linkSpotState.value = null
        linkMenuState.value = true
        phoneLinkFileState.value = null
        editingLinkIdState.longValue = 0L
    }
}

/**
 * A deletion happens only when the draft has an existing id that is also in the current page's
 * comments. The undo entry is pushed under historyMutex before the row is deleted, and the redo
 * stack is cleared because this is a new action.
 */
internal fun commentDeleteOrUndo(draft: CommentDraft, pageCommentsState: State<List<PdfCommentEntity>>, scope: CoroutineScope, historyMutex: Mutex, undoStack: SnapshotStateList<DrawOp>, redoStack: SnapshotStateList<DrawOp>, bookmarkDb: BookmarkDatabase, context: Context, commentPromptState: MutableState<CommentDraft?>) {
    draft.existingId?.let { id ->
        pageCommentsState.value.find { it.id == id }?.let { comment ->
            scope.launch {
                historyMutex.withLock {
                    undoStack.add(DrawOp.CommentNote(comment, false))
                    redoStack.clear()
                }
                bookmarkDb.pdfCommentDao().deleteCommentById(comment.id)
            }
        }
    }
    // The prompt closes in every case, even when nothing was deleted, and it does so before the
    // launched deletion runs.
    commentPromptState.value = null
}

/**
 * The dialog closes at once, and scrolling to page p happens later in the coroutine.
 */
internal fun jumpToPage(scope: CoroutineScope, listState: LazyListState, showJumpDialogState: MutableState<Boolean>, p: Int) {
    scope.launch { scrollToPdfPage(listState, p) }
    showJumpDialogState.value = false
}

internal fun shareConfirm(scope: CoroutineScope, shareBusyState: MutableState<Boolean>, showShareDialogState: MutableState<Boolean>, listState: LazyListState, context: Context, currentPageState: State<Int>, shareCaptureActionState: MutableState<String?>, shareCaptureTicketState: MutableIntState) {
    // While a capture is running, repeated confirms are ignored. The busy flag is set here and
    // passed into the capture flow, and nothing in this function clears it.
    if (shareBusyState.value) return
    shareBusyState.value = true
    showShareDialogState.value = false
    scope.launch {
        shareCaptureFlow(listState, context, currentPageState, shareCaptureActionState, shareCaptureTicketState, shareBusyState)
    }
}

internal fun shareConfirmAlt(scope: CoroutineScope, shareBusyState: MutableState<Boolean>, showShareDialogState: MutableState<Boolean>, listState: LazyListState, context: Context, currentPageState: State<Int>, shareCaptureActionState: MutableState<String?>, shareCaptureTicketState: MutableIntState) {
    // Uses the same busy guard as shareConfirm, but runs shareCaptureEffect instead of
    // shareCaptureFlow.
    if (shareBusyState.value) return
    shareBusyState.value = true
    showShareDialogState.value = false
    scope.launch {
        shareCaptureEffect(listState, context, currentPageState, shareCaptureActionState, shareCaptureTicketState, shareBusyState)
    }
}

internal fun bookmarkAdd(scope: CoroutineScope, bookmarkDb: BookmarkDatabase, file: File, bookmarkListState: State<List<BookmarkEntity>>, currentPageState: State<Int>, showAddBookmarkDialogState: MutableState<Boolean>, title: String, pId: Long, isFolder: Boolean) {
    // The insert runs on the IO dispatcher and reads the bookmark list and current page from their
    // state holders. The dialog closes without waiting for it to finish.
    scope.launch(Dispatchers.IO) {
        insertBookmarkTask(pId, bookmarkDb, file, title, isFolder, bookmarkListState, currentPageState)
    }
    showAddBookmarkDialogState.value = false
}

internal fun bookmarkRename(scope: CoroutineScope, bookmarkDb: BookmarkDatabase, bookmarkToEditState: MutableState<BookmarkEntity?>, showEditDialogState: MutableState<Boolean>, newTitle: String) {
    // The task reads the bookmark being edited from its state holder on the IO dispatcher, and the
    // dialog closes before the update completes.
    scope.launch(Dispatchers.IO) { updateBookmarkTitleTask(bookmarkDb, newTitle, bookmarkToEditState) }
    showEditDialogState.value = false
}
