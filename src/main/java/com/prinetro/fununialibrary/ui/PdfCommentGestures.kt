/*
 * Runs one pointer gesture over a layer of comment icons whose positions are stored as fractions
 * of the layer size. The first touch is hit-tested against regular icons, and against locked icons
 * when no regular icon matches. On a regular icon, a quick release waits for a second tap to open
 * it, while leaving the touch slop or holding past the long-press timeout starts a drag in comment
 * mode. While dragging, movingCommentId, movingX and movingY hold the live position. When the drag
 * ends, the new spot goes to commentHold and moveCommentNow, and the moving id is cleared.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.prinetro.fununialibrary.data.PdfCommentEntity

/**
 * Gesture handler for comment icons. A double tap on an icon opens it; dragging
 * in comment mode moves the icon. Locked icons from {@code lockedCommentsNow}
 * open with a single tap if there is no regular icon under the finger.
 */
suspend fun AwaitPointerEventScope.detectCommentGestures(
    grab: Float,
    commentMode: Boolean,
    lockedCommentsNow: State<List<PdfCommentEntity>>,
    commentsNow: State<List<PdfCommentEntity>>,
    movingCommentId: MutableState<Long?>,
    movingX: MutableFloatState,
    movingY: MutableFloatState,
    commentHold: MutableState<Map<Long, Offset>>,
    openLockedCommentNow: State<(PdfCommentEntity) -> Unit>,
    openCommentNow: State<(PdfCommentEntity, Boolean) -> Unit>,
    moveCommentNow: State<(Long, Float, Float) -> Unit>,
) {
    // Waits for a down that no other handler has consumed yet.
    val first = awaitFirstDown(requireUnconsumed = true)
    // The minimum of 1 keeps the drag divisions by w and h from dividing by zero on a zero-sized
    // layer.
    val w = size.width.toFloat().coerceAtLeast(1f)
    val h = size.height.toFloat().coerceAtLeast(1f)

    // Scans from the end of the list, so the last matching entry wins where icons overlap. For
    // example, with x=0.5, w=800 and grab=24, a touch hits when its x lies in 376..424.
    val lockedHit = lockedCommentsNow.value.asReversed().firstOrNull { c ->
        val cx = c.x * w; val cy = c.y * h
        first.position.x in (cx - grab)..(cx + grab) && first.position.y in (cy - grab)..(cy + grab)
    }
    // Regular icons are tested at the position from commentAnchor, which is also given the live
    // moving state and the held positions.
    val hit = commentsNow.value.asReversed().firstOrNull { c ->
        val pos = commentAnchor(movingCommentId, movingX, movingY, commentHold, c)
        val cx = pos.x * w; val cy = pos.y * h
        first.position.x in (cx - grab)..(cx + grab) && first.position.y in (cy - grab)..(cy + grab)
    }
    if (hit == null) {
        // A locked icon opens on a single tap but is not dragged.
        if (lockedHit == null) return
        first.consume()
        val startLocked = first.position
        val touchSlopLocked = viewConfiguration.touchSlop
        var lockedReleased = false
        var lockedMoved = false
        // Stops on release, on passing the slop, or when this pointer's change is missing; a
        // timeout leaves both flags false, so nothing opens.
        withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            while (true) {
                val ev = awaitPointerEvent()
                val c = ev.changes.firstOrNull { it.id == first.id } ?: return@withTimeoutOrNull
                c.consume()
                if (!c.pressed) { lockedReleased = true; return@withTimeoutOrNull }
                val dx = c.position.x - startLocked.x
                val dy = c.position.y - startLocked.y
                if (dx * dx + dy * dy > touchSlopLocked * touchSlopLocked) { lockedMoved = true; return@withTimeoutOrNull }
            }
        }
        if (lockedReleased && !lockedMoved) openLockedCommentNow.value(lockedHit)
        return
    }

    first.consume()
    val startPos = first.position
    // The base is taken at press time, so drag offsets are added to where the icon was when the
    // finger went down.
    val moveBase = commentAnchor(movingCommentId, movingX, movingY, commentHold, hit)
    val baseX = moveBase.x; val baseY = moveBase.y
    val touchSlop = viewConfiguration.touchSlop

    var released = false   // released before the long-press timeout
    var moved = false      // this is a drag
    withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        // Moving farther than the touch slop counts as a drag.
        while (true) {
            val ev = awaitPointerEvent()
            val c = ev.changes.firstOrNull { it.id == first.id } ?: return@withTimeoutOrNull
            c.consume()
            if (!c.pressed) { released = true; return@withTimeoutOrNull }
            val dx = c.position.x - startPos.x
            val dy = c.position.y - startPos.y
            if (dx * dx + dy * dy > touchSlop * touchSlop) { moved = true; return@withTimeoutOrNull }
        }
    }

    // Holding past the timeout, or moving beyond the slop, both lead to the drag path.
    if (!released || moved) {
        if (!commentMode) return // outside comment mode, icons are not moved

        movingCommentId.value = hit.id; movingX.floatValue = baseX; movingY.floatValue = baseY
        drag(first.id) { c ->
            c.consume()
            val dx = c.position.x - startPos.x
            val dy = c.position.y - startPos.y
            moved = true
            // Pixel offsets become fractions of the layer size: with base 0.5, dx=80 and w=800, x
            // becomes 0.6, clamped to 0..1.
            movingX.floatValue = (baseX + dx / w).coerceIn(0f, 1f)
            movingY.floatValue = (baseY + dy / h).coerceIn(0f, 1f)
        }
        if (moved) {
            // Only written if a drag event arrived; a hold without movement stores nothing.
            commentHold.value = commentHold.value + (hit.id to Offset(movingX.floatValue, movingY.floatValue))
            moveCommentNow.value(hit.id, movingX.floatValue, movingY.floatValue)
        }
        // Cleared whether or not the icon moved.
        movingCommentId.value = null
    } else {
        // The second tap must come within the double-tap timeout and land in the same ±grab box
        // around the icon's current anchor.
        val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) { awaitFirstDown() } ?: return
        val secondPos = commentAnchor(movingCommentId, movingX, movingY, commentHold, hit)
        val cx = secondPos.x * w; val cy = secondPos.y * h
        val onSecondComment = second.position.x in (cx - grab)..(cx + grab) && second.position.y in (cy - grab)..(cy + grab)
        if (!onSecondComment) return
        second.consume()
        openCommentNow.value(hit, !commentMode)
        // Consumes the rest of the second press until it lifts or its change disappears.
        while (true) {
            val ev = awaitPointerEvent()
            val c = ev.changes.firstOrNull { it.id == second.id } ?: break
            c.consume()
            if (!c.pressed) break
        }
    }
}
