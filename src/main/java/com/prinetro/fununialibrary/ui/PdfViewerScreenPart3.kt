/*
 * Small callbacks for the PDF viewer screen's lambdas, each a thin wrapper over Compose state
 * holders or a call into another screen function. The read and write pair for the media anchor
 * tick share one MutableIntState, and the video page jump passes that same holder on, so a tick
 * written in one place is seen by every reader. The editor page list emits one lazy item per PDF
 * page and forwards all screen state unchanged to the per page builder, with the card index first.
 * The read time helpers each change one MutableLongState: one adds a delta and two overwrite. The
 * last callback turns a video clip into a jump to its page and vertical position.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Density
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// Helper functions that the lambdas of the PDF viewer screen call: media anchor tick,
// the video page jump, the editor page list and the reading time updates.
private class PdfViewerScreenPart3 {

    /**
     * Every member lives in the companion object, so callers use them without creating an instance
     * of the enclosing private class.
     */
    companion object {

        private fun invoke_lambda_134_lambda_5(mediaAnchorTickState: MutableIntState): Int {
            // The delegate reads intValue through the imported getValue, so a read made during
            // composition or inside a snapshot observer is recorded, and that caller is refreshed
            // when the tick changes.
            val mediaAnchorTick by mediaAnchorTickState
            // Returns the current tick as is, with no copy or reset, so repeated calls between
            // writes give the same number.
            return mediaAnchorTick
        }

        /**
         * it is the new tick and is stored unchanged, with no range check and no increment, so the
         * caller decides whether the value counts up, wraps or repeats.
         */
        private fun invoke_lambda_134_lambda_6(mediaAnchorTickState: MutableIntState, it: Int) {
            // Writing intValue notifies every reader of mediaAnchorTickState. This includes the
            // page jump, which receives the same holder.
            mediaAnchorTickState.intValue = it
        }

        /**
         * The parameters arrive in a different order from the one pdfViewerScreenGoVideoPage
         * takes, so reordering either list needs care. For example, cardIndex 3 and hitFraction
         * 0.5f reach the jump unchanged as its third and fourth arguments.
         */
        private fun invoke_lambda_134_lambda_8_lambda_7(
            scope: CoroutineScope,
            pdfPageCount: Int,
            listState: LazyListState,
            mediaAnchorTick: MutableIntState,
            cardIndex: Int,
            hitFraction: Float
        ) {
            // The launch returns at once and the jump runs later in scope. If scope has already
            // been cancelled, the new coroutine starts cancelled and the jump does not take place.
            scope.launch {
                // The same mediaAnchorTick holder that the two accessors above read and write is
                // passed in here, not its current value.
                pdfViewerScreenGoVideoPage(listState, pdfPageCount, cardIndex, hitFraction, mediaAnchorTick)
            }
        }

        /**
         * Every argument is passed straight through to pdfViewerScreenEditorPageItem. Many of them
         * share a type, such as MutableState<*>, MutableIntState or MutableFloatState, so the
         * compiler cannot catch two swapped positions, and the order here must match the order
         * that function declares.
         */
        private fun invoke_lambda_134_lambda_12_lambda_11(
            pdfPageCount: Int,
            listState: LazyListState,
            openedPdf: OpenPdf,
            highlightsByPage: Map<Int, List<BookmarkDatabase.Highlight>>,
            inkByPage: Map<Int, List<PageInk.Stroke>>,
            lockedBoxByPage: Map<Int, List<PageHighlights.Block>>,
            lockedInkByPage: Map<Int, List<PageInk.Stroke>>,
            lockedTextByPage: Map<Int, List<PageTexts.Item>>,
            lockedCommentByPage: Map<Int, List<PageComments.Item>>,
            textsByPage: Map<Int, List<PageTexts.Item>>,
            commentsByPage: Map<Int, List<PageComments.Item>>,
            audioDeck: PageAudio.Deck?,
            pageFrame: Int,
            pageSlotW: Float,
            pageSlotH: Float,
            bookId: Int,
            file: File,
            scope: CoroutineScope,
            historyMutex: Mutex,
            context: Context,
            highlights: State<Map<Int, List<BookmarkDatabase.Highlight>>>,
            pageTexts: State<Map<Int, List<PageTexts.Item>>>,
            density: Density,
            pageComments: State<Map<Int, List<PageComments.Item>>>,
            inkStrokes: State<List<PageInk.Stroke>>,
            invertPage: Boolean,
            pdfMutex: Mutex,
            audioPicker: ManagedActivityResultLauncher<*, *>,
            micPermission: ManagedActivityResultLauncher<*, *>,
            ownMarkId: Int,
            videoPicker: ManagedActivityResultLauncher<*, *>,
            videoPermission: ManagedActivityResultLauncher<*, *>,
            goVideoPage: (Int, Float) -> Unit,
            onNeedLoadMoney: () -> Unit,
            phonePdfPicker: ManagedActivityResultLauncher<*, *>,
            onOpenLinkedBook: (Any?, Any?, Any?, Any?, Any?) -> Unit,
            imageFilePicker: ManagedActivityResultLauncher<*, *>,
            imageCameraPermission: ManagedActivityResultLauncher<*, *>,
            bookTitle: String,
            scale: MutableState<Float>,
            highlightMode: MutableState<Boolean>,
            drawMode: MutableState<Boolean>,
            inkTool: MutableState<*>,
            inkColor: MutableIntState,
            inkThickness: MutableFloatState,
            inkOpacity: MutableFloatState,
            ruleMode: MutableState<Boolean>,
            ruleMethod: MutableState<*>,
            ruleColor: MutableIntState,
            ruleThickness: MutableFloatState,
            ruleOpacity: MutableFloatState,
            boxColor: MutableIntState,
            boxOpacity: MutableFloatState,
            textMode: MutableState<Boolean>,
            textFont: MutableState<*>,
            textSize: MutableFloatState,
            textColor: MutableIntState,
            textOpacity: MutableFloatState,
            commentMode: MutableState<Boolean>,
            copyTextMode: MutableState<Boolean>,
            copySelect: MutableState<*>,
            copySelectAsk: MutableState<*>,
            audioMode: MutableState<Boolean>,
            audioClips: MutableState<*>,
            audioSpot: MutableState<*>,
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
            audioTipPlace: MutableState<*>,
            audioTipOpacity: MutableFloatState,
            audioHeldId: MutableLongState,
            videoMode: MutableState<Boolean>,
            videoClips: MutableState<*>,
            videoSpot: MutableState<*>,
            videoForm: MutableState<*>,
            videoEdit: MutableState<*>,
            openVideoId: MutableLongState,
            pickedVideoId: MutableLongState,
            videoBoxColor: MutableIntState,
            videoBoxOpacity: MutableFloatState,
            videoIconColor: MutableIntState,
            videoTipColor: MutableIntState,
            videoTipPlace: MutableState<*>,
            videoTipOpacity: MutableFloatState,
            videoOpacity: MutableFloatState,
            linkMode: MutableState<Boolean>,
            linkPins: MutableState<*>,
            linkMenu: MutableState<*>,
            linkSpot: MutableState<*>,
            editingLinkId: MutableLongState,
            pickedLinkId: MutableLongState,
            linkIconColor: MutableIntState,
            linkTipColor: MutableIntState,
            linkTipPlace: MutableState<*>,
            linkTipOpacity: MutableFloatState,
            linkMarkOpacity: MutableFloatState,
            imageMode: MutableState<Boolean>,
            imageClips: MutableState<*>,
            imageSpot: MutableState<*>,
            imageForm: MutableState<*>,
            openImageId: MutableLongState,
            pickedImageId: MutableLongState,
            imageIconColor: MutableIntState,
            imageOpacity: MutableFloatState,
            imageTipColor: MutableIntState,
            imageTipPlace: MutableState<*>,
            imageTipOpacity: MutableFloatState,
            shareCaptureTicket: MutableIntState,
            shareBusy: MutableState<Boolean>,
            shareCaptureAction: MutableState<*>,
            currentPage: State<Int>,
            undoStack: SnapshotStateList<PdfUndo.Action>,
            redoStack: SnapshotStateList<PdfUndo.Action>,
            bookmarkDb: BookmarkDatabase?,
            commentPrompt: MutableState<CommentAsk?>,
            lockedComment: MutableState<BookmarkDatabase.Comment?>,
            copyBusy: MutableState<Boolean>,
            copyCanSave: MutableState<Boolean>,
            copyText: MutableState<*>,
            copyLastJpeg: MutableState<*>,
            translateBangla: MutableState<*>,
            translateSource: MutableState<*>,
            translateCostLine: MutableState<*>,
            translateBillLine: MutableState<*>,
            copyThenTranslate: MutableState<*>,
            translateBusy: MutableState<Boolean>,
            translateModeAsk: MutableState<*>,
            pendingTranslateMode: MutableState<*>,
            audioNameAsk: MutableState<*>,
            toolLockTick: MutableIntState,
            payTool: MutableState<*>,
            audioRev: MutableIntState,
            audioNameText: MutableState<*>,
            audioDeleteId: MutableState<*>,
            linkNameMode: MutableState<*>,
            videoNameText: MutableState<*>,
            linkNameKind: MutableState<*>,
            linkNameUrl: MutableState<*>,
            recordNameFile: MutableState<*>,
            videoRev: MutableIntState,
            videoDeleteId: MutableState<*>,
            linkForm: MutableState<*>,
            phoneLinkFile: MutableState<*>,
            linkDeleteId: MutableState<*>,
            imageDesign: MutableState<*>,
            imageSizePreset: MutableState<*>,
            imageRev: MutableIntState,
            imageNameId: MutableLongState,
            imageNameText: MutableState<*>,
            imageNameAsk: MutableState<*>,
            imageDeleteId: MutableState<*>,
            editorPageList: LazyListScope
        ) {
            // items(pdfPageCount) gives indices from 0 up to pdfPageCount minus one, so 5 pages
            // give cardIndex 0 to 4 and a count of 0 gives an empty list. The lambda runs lazily,
            // only for items the list lays out. pdfPageCount is used twice here: once as the item
            // count and again inside the argument list, right after onOpenLinkedBook.
            editorPageList.items(pdfPageCount) { cardIndex ->
                pdfViewerScreenEditorPageItem(
                    cardIndex, listState, openedPdf, highlightsByPage, inkByPage, lockedBoxByPage, lockedInkByPage, lockedTextByPage, lockedCommentByPage, textsByPage, commentsByPage, audioDeck, pageFrame, pageSlotW, pageSlotH, bookId, file, scope, historyMutex, context, highlights, pageTexts, density, pageComments, inkStrokes, invertPage, pdfMutex, audioPicker, micPermission, ownMarkId, videoPicker, videoPermission, goVideoPage, onNeedLoadMoney, phonePdfPicker, onOpenLinkedBook, pdfPageCount, imageFilePicker, imageCameraPermission, bookTitle, scale, highlightMode, drawMode, inkTool, inkColor, inkThickness, inkOpacity, ruleMode, ruleMethod, ruleColor, ruleThickness, ruleOpacity, boxColor, boxOpacity, textMode, textFont, textSize, textColor, textOpacity, commentMode, copyTextMode, copySelect, copySelectAsk, audioMode, audioClips, audioSpot, recordOpen, recording, recordPaused, recordSeconds, openAudioId, pickedAudioId, audioBoxColor, audioIconColor, audioOpacity, audioBoxOpacity, audioTipColor, audioTipPlace, audioTipOpacity, audioHeldId, videoMode, videoClips, videoSpot, videoForm, videoEdit, openVideoId, pickedVideoId, videoBoxColor, videoBoxOpacity, videoIconColor, videoTipColor, videoTipPlace, videoTipOpacity, videoOpacity, linkMode, linkPins, linkMenu, linkSpot, editingLinkId, pickedLinkId, linkIconColor, linkTipColor, linkTipPlace, linkTipOpacity, linkMarkOpacity, imageMode, imageClips, imageSpot, imageForm, openImageId, pickedImageId, imageIconColor, imageOpacity, imageTipColor, imageTipPlace, imageTipOpacity, shareCaptureTicket, shareBusy, shareCaptureAction, currentPage, undoStack, redoStack, bookmarkDb, commentPrompt, lockedComment, copyBusy, copyCanSave, copyText, copyLastJpeg, translateBangla, translateSource, translateCostLine, translateBillLine, copyThenTranslate, translateBusy, translateModeAsk, pendingTranslateMode, audioNameAsk, toolLockTick, payTool, audioRev, audioNameText, audioDeleteId, linkNameMode, videoNameText, linkNameKind, linkNameUrl, recordNameFile, videoRev, videoDeleteId, linkForm, phoneLinkFile, linkDeleteId, imageDesign, imageSizePreset, imageRev, imageNameId, imageNameText, imageNameAsk, imageDeleteId
                )
            }
        }

        // Adds the bump to the read time counted by the server.
        private fun invoke_lambda_134_lambda_17_lambda_16(deltaMs: Long, readServerMs: MutableLongState) {
            // The delta is added to the stored total, not written over it. For example, 60000 plus
            // 1500 gives 61500. A negative deltaMs lowers the total, and the plain Long sum has no
            // overflow check.
            val newValue = readServerMs.longValue + deltaMs
            // The value is read and written in two separate steps on snapshot state, so two bumps
            // interleaved between these lines would count only one of them.
            readServerMs.longValue = newValue
        }

        /**
         * Unlike the read time bump, this overwrites the old value. A pendingMs of 4200 replaces a
         * stored 3000 with 4200, and it does not give 7200.
         */
        private fun invoke_lambda_134_lambda_19_lambda_18(pendingMs: Long, lastPendingMs: MutableLongState) {
            // After this write, lastPendingMs holds the latest pending amount the caller reported,
            // and any earlier amount is lost.
            lastPendingMs.longValue = pendingMs
        }

        /**
         * shownRead replaces the floor outright. No comparison with the old value is made, so a
         * smaller shownRead lowers the floor as readily as a larger one raises it.
         */
        private fun invoke_lambda_134_lambda_21_lambda_20(shownRead: Long, readFloorMs: MutableLongState) {
            // Readers of readFloorMs observe the new value through the snapshot system once this
            // write is applied.
            readFloorMs.longValue = shownRead
        }

        /**
         * Adapts a PageVideo.Clip to the plain (Int, Float) callback, so code that holds only
         * goVideoPage can jump to a clip without knowing the clip type.
         */
        private fun invoke_lambda_134_lambda_28_lambda_27(goVideoPage: (Int, Float) -> Unit, clip: PageVideo.Clip) {
            // The clip's pageIndex becomes the first argument and its y the second. A clip on page
            // 7 at y 0.25f calls goVideoPage(7, 0.25f) with both values unchanged.
            goVideoPage(clip.pageIndex, clip.y)
        }
    }
}
