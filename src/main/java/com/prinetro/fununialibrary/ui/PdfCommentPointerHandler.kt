/*
 * Connects a Compose pointer-input block to detectCommentGestures. invoke first works out a grab
 * radius in pixels from the density. Then, for each gesture, it passes that radius on with the
 * comment lists, the moving-comment state, the hold map and the three callbacks. The callbacks
 * come wrapped in State, so their current value can be read when a gesture acts, not only when the
 * handler is built. The handler keeps no state of its own.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.PdfCommentEntity

/**
 * Every constructor value except density goes to detectCommentGestures unchanged, in the same
 * order. Density is used only to turn the grab radius into pixels.
 */
internal class PdfCommentPointerHandler(
    private val density: Density,
    private val commentMode: Boolean,
    private val lockedCommentsNow: State<List<PdfCommentEntity>>,
    private val commentsNow: State<List<PdfCommentEntity>>,
    private val movingCommentId: MutableState<Long?>,
    private val movingX: MutableFloatState,
    private val movingY: MutableFloatState,
    private val commentHold: MutableState<Map<Long, Offset>>,
    private val openLockedCommentNow: State<(PdfCommentEntity) -> Unit>,
    private val openCommentNow: State<(PdfCommentEntity, Boolean) -> Unit>,
    private val moveCommentNow: State<(Long, Float, Float) -> Unit>,
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        // Touch radius around a comment marker that still counts as grabbing it.
        val grab = with(density) { 26.dp.toPx() / 2f + 14.dp.toPx() }
        // Each gesture runs detectCommentGestures, and the next one starts only after all
        // pointers lift.
        awaitEachGesture {
            detectCommentGestures(
                grab,
                commentMode,
                lockedCommentsNow,
                commentsNow,
                movingCommentId,
                movingX,
                movingY,
                commentHold,
                openLockedCommentNow,
                openCommentNow,
                moveCommentNow,
            )
        }
    }
}
