/*
 * Handles one pointer gesture on a PDF page, from the first press to the release, for highlight
 * boxes and ink strokes whose coordinates are fractions (0..1) of the page size. It hit-tests the
 * marks against the press and tries the resize handles of the picked mark first. Otherwise it
 * deselects on an empty press, selects on a double tap, or drags an already-picked mark. While a
 * drag runs, the edited copy lives in movingBox or movingInk. On release, commitBox or commitInk
 * moves it into boxHold or inkHold, clears the live state and calls the move callback read from
 * its State at that moment.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import kotlin.math.hypot
import kotlin.math.min

/** Gestures on a PDF page for highlight boxes and ink strokes: select, move, resize. */
internal suspend fun AwaitPointerEventScope.pdfPageGestures(
    highlightMode: Boolean, inkEdit: Boolean,
    highlightsNow: State<List<HighlightEntity>>,
    movingBox: MutableState<HighlightEntity?>, boxHold: MutableState<HighlightEntity?>,
    strokesNow: State<List<InkStrokeEntity>>, drawMode: Boolean, ruleMode: Boolean,
    movingInk: MutableState<InkStrokeEntity?>, inkHold: MutableState<InkStrokeEntity?>,
    pickedMark: MutableState<PickedMark?>, density: Density,
    moveHighlightNow: State<(Long, Float, Float, Float, Float) -> Unit>,
    moveStrokeNow: State<(Long, String, Float) -> Unit>
) {
    // Only an unconsumed press starts this gesture; the whole function handles exactly one press
    // sequence and then returns.
    val down = awaitFirstDown(requireUnconsumed = true)
    // The floor of 1 keeps every later division by w and h finite when the layout has zero size.
    val w = size.width.toFloat().coerceAtLeast(1f)
    val h = size.height.toFloat().coerceAtLeast(1f)

    // boxHold takes the edited box before the callback runs, so it still holds the result after
    // movingBox is cleared; with no live edit, this only resets movingBox.
    fun commitBox() {
        val s = movingBox.value
        if (s != null) { boxHold.value = s; moveHighlightNow.value(s.id, s.left, s.top, s.right, s.bottom) }
        movingBox.value = null
    }
    fun commitInk() {
        val s = movingInk.value
        if (s != null) { inkHold.value = s; moveStrokeNow.value(s.id, s.points, s.thickness) }
        movingInk.value = null
    }
    // The second press of a double tap selects only if it lands on the same mark as the first.
    // Exactly one of hitBox or hitStroke must be non-null, or the !! throws.
    suspend fun AwaitPointerEventScope.pressAgain(
        second: PointerInputChange?, hitBox: HighlightEntity?, hitStroke: InkStrokeEntity?
    ) {
        if (second == null) return
        val samePress = if (hitBox != null)
            hitBox(second.position, shownBox(movingBox, boxHold, hitBox), w, h)
        else hitStroke(second.position, shownInk(movingInk, inkHold, hitStroke!!), w, h)
        if (!samePress) return
        second.consume()
        pickedMark.value = if (hitBox != null) PickedMark.Box(hitBox.id)
            else PickedMark.Ink(hitStroke!!.id)
        // This consumes every event of the second pointer until it lifts or stops appearing in
        // events, so nothing underneath reacts to it.
        while (true) {
            val ev = awaitPointerEvent()
            val ch = ev.changes.firstOrNull { it.id == second.id } ?: break
            ch.consume()
            if (!ch.pressed) break
        }
    }

    // The list is reversed, so when marks overlap, the one later in the list wins.
    val hitBox: HighlightEntity? = if (highlightMode)
        highlightsNow.value.asReversed().firstOrNull {
            hitBox(down.position, shownBox(movingBox, boxHold, it), w, h)
        } else null
    // Strokes are tested only when no box was hit. In drawMode only non-rule strokes count, in
    // ruleMode only rule strokes, and in neither mode none.
    val hitStroke: InkStrokeEntity? = if (inkEdit && hitBox == null)
        strokesNow.value.asReversed().firstOrNull { s ->
            (if (drawMode) !isRuleInk(s)
             else if (ruleMode) isRuleInk(s) else false) &&
                hitStroke(down.position, shownInk(movingInk, inkHold, s), w, h)
        } else null

    // Resize handles are checked before plain hits, so a press on a handle resizes even when it
    // also lies on another mark.
    if (highlightMode && hitsBoxResize(
            density, highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold,
            down.position, pickedMark.value, w, h
        )
    ) {
        // The picked box is looked up in the current list; if it is gone, pb is null and the press
        // falls through to the normal hit logic.
        val pb = (pickedMark.value as? PickedMark.Box)
            ?.let { box -> highlightsNow.value.firstOrNull { it.id == box.id } }
        if (pb != null) {
            down.consume()
            val base = shownBox(movingBox, boxHold, pb)
            val start = down.position
            movingBox.value = base
            // Only right and bottom follow the finger, keeping the box at least 0.02 wide and
            // within 1. Example: left 0.5, right 0.7, a drag of -0.3·w gives 0.4, clamped to 0.52.
            drag(down.id) { ev ->
                ev.consume()
                val dx = (ev.position.x - start.x) / w
                val dy = (ev.position.y - start.y) / h
                movingBox.value = base.copy(
                    right = (base.right + dx).coerceIn(
                        (base.left + 0.02f).coerceAtMost(1f), 1f
                    ),
                    bottom = (base.bottom + dy).coerceIn(
                        (base.top + 0.02f).coerceAtMost(1f), 1f
                    )
                )
            }
            commitBox()
            return
        }
    }

    if (inkEdit && hitsInkResize(
            density, highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold,
            down.position, pickedMark.value, w, h
        )
    ) {
        // A picked stroke is resized only if it belongs to the current mode, rule or non-rule.
        val pin = (pickedMark.value as? PickedMark.Ink)
            ?.let { ink -> strokesNow.value.firstOrNull { it.id == ink.id } }
            ?.takeIf { (drawMode && !isRuleInk(it)) || (ruleMode && isRuleInk(it)) }
        if (pin != null) {
            down.consume()
            val base = shownInk(movingInk, inkHold, pin)
            val pts = parseInkPoints(base.points)
            movingInk.value = base
            if (pts.isNotEmpty()) {
                val left = pts.minOf { it.x }
                val top = pts.minOf { it.y }
                val rawW = pts.maxOf { it.x } - left
                val rawH = pts.maxOf { it.y } - top
                // The 0.004 floor keeps a stroke with no width or height from dividing by zero.
                val pw = rawW.coerceAtLeast(0.004f)
                val ph = rawH.coerceAtLeast(0.004f)
                // A stroke counts as a horizontal line when its height is at most 20% of its
                // width. Example: width 0.3, height 0.05 gives 0.05 ≤ 0.06, so lineH.
                val lineH = rawH <= rawW * 0.2f
                val lineV = rawW <= rawH * 0.2f && rawH > rawW
                val ox = left * w; val oy = top * h
                // d0 is the stroke's pixel diagonal, at least 8, used as the unit for free
                // scaling.
                val d0 = hypot(pw * w, ph * h).coerceAtLeast(8f)
                // maxScale stops scaling from the top-left corner at the right or bottom page
                // edge. Example: left 0.2, pw 0.4 gives 0.8/0.4 = 2. A side under 0.01 allows up
                // to 12.
                val maxScale = when {
                    lineH -> ((1f - left) / pw.coerceAtLeast(0.02f))
                    lineV -> ((1f - top) / ph.coerceAtLeast(0.02f))
                    else -> min(
                        if (pw < 0.01f) 12f else (1f - left) / pw.coerceAtLeast(0.004f),
                        if (ph < 0.01f) 12f else (1f - top) / ph.coerceAtLeast(0.004f)
                    )
                }
                drag(down.id) { ev ->
                    ev.consume()
                    // Scale is the finger's distance from the top-left corner over the original
                    // size, clamped to 0.25..maxScale.
                    val scale = (
                        when {
                            lineH -> hypot(
                                (ev.position.x / w - left).coerceAtLeast(0.02f),
                                (ev.position.y / h - top).coerceAtLeast(0f)
                            ) / pw.coerceAtLeast(0.02f)
                            lineV -> hypot(
                                (ev.position.x / w - left).coerceAtLeast(0f),
                                (ev.position.y / h - top).coerceAtLeast(0.02f)
                            ) / ph.coerceAtLeast(0.02f)
                            else -> hypot(ev.position.x - ox, ev.position.y - oy) / d0
                        }
                        ).coerceIn(0.25f, maxScale.coerceAtLeast(0.25f))
                    // Stroke thickness scales with the points, kept within 0.0015..0.2.
                    movingInk.value = base.copy(
                        points = scaleInkPoints(pts, left, top, scale),
                        thickness = (base.thickness * scale).coerceIn(0.0015f, 0.2f)
                    )
                }
            }
            // This commits even when the stroke had no points, in which case the unchanged base is
            // saved.
            commitInk()
            return
        }
    }

    // Returning here leaves the press unconsumed.
    if (hitBox == null && hitStroke == null) {
        // A touch that hits no mark — the event is not consumed. Deselects unless the touch is on the X mark or a resize handle.
        if (pickedMark.value != null &&
            !hitsMarkCross(density, highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold, down.position, pickedMark.value, w, h) &&
            !hitsBoxResize(density, highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold, down.position, pickedMark.value, w, h) &&
            !hitsInkResize(density, highlightsNow, movingBox, boxHold, strokesNow, movingInk, inkHold, down.position, pickedMark.value, w, h)
        ) pickedMark.value = null
        return
    }

    // This is true when the hit mark is already the picked one.
    val already = if (hitBox != null) {
        (pickedMark.value as? PickedMark.Box)?.id == hitBox.id
    } else {
        (pickedMark.value as? PickedMark.Ink)?.id == hitStroke!!.id
    }

    if (!already) {
        // Not selected yet: a double tap selects; a swipe still passes through.
        val start = down.position
        val slop = viewConfiguration.touchSlop
        var lifted = false
        var moved = false
        // Waiting up to the long-press timeout ends with a lift, a move past touch slop, or a
        // timeout. The press stays unconsumed, so a swipe still reaches other handlers.
        withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            while (true) {
                val ch = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                if (!ch.pressed) { lifted = true; break }
                if ((ch.position - start).getDistance() > slop) { moved = true; break }
            }
        }
        // Only a quick tap without movement can go on to select.
        if (moved || !lifted) return
        // The second tap must land within the double-tap timeout; otherwise second is null and
        // pressAgain does nothing.
        val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
            awaitFirstDown()
        }
        pressAgain(second, hitBox, hitStroke)
        return
    }

    // Already selected: a drag moves it; a tap-and-release still needs 2 taps.
    down.consume()
    // The press was consumed above, so a drag on a picked mark no longer reaches other handlers.
    val start = down.position
    val slop = viewConfiguration.touchSlop
    var lifted = false
    var moved = false
    withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        while (true) {
            val ch = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
            if (!ch.pressed) { lifted = true; break }
            if ((ch.position - start).getDistance() > slop) { moved = true; break }
        }
    }
    when {
        // A quick tap on the picked stroke runs the double-tap check again.
        hitBox == null && lifted && !moved -> {
            val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                awaitFirstDown()
            }
            pressAgain(second, null, hitStroke)
        }
        // A move or a long hold on the picked stroke drags it.
        hitBox == null -> {
            val base = shownInk(movingInk, inkHold, hitStroke!!)
            val isPicked = (pickedMark.value as? PickedMark.Ink)?.id == hitStroke.id
            if (isPicked) {
                val pts0 = parseInkPoints(base.points)
                movingInk.value = base
                val origin = down.position
                drag(down.id) { ev ->
                    ev.consume()
                    // Without points, the stroke stays where it was, but commitInk still runs
                    // after release.
                    if (pts0.isEmpty()) return@drag
                    val rdx = (ev.position.x - origin.x) / w
                    val rdy = (ev.position.y - origin.y) / h
                    val minL = pts0.minOf { it.x }
                    val maxL = pts0.maxOf { it.x }
                    val maxT = pts0.maxOf { it.y }
                    val minT = pts0.minOf { it.y }
                    // The shift is clamped so that every point stays within 0..1. Example: points
                    // spanning x 0.1..0.6 and rdx -0.3 give dx -0.1.
                    val dx = rdx.coerceIn(-minL, 1f - maxL)
                    val dy = rdy.coerceIn(-minT, 1f - maxT)
                    movingInk.value = base.copy(points = shiftInkPoints(pts0, dx, dy))
                }
                commitInk()
            }
        }
        // A quick tap on the picked box runs the double-tap check again.
        lifted && !moved -> {
            val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                awaitFirstDown()
            }
            pressAgain(second, hitBox, null)
        }
        else -> {
            val base = shownBox(movingBox, boxHold, hitBox)
            val isPicked = (pickedMark.value as? PickedMark.Box)?.id == hitBox.id
            if (isPicked) {
                // Width and height are fixed before the drag, at least 0.01, so moving never
                // resizes the box.
                val bw = (base.right - base.left).coerceAtLeast(0.01f)
                val bh = (base.bottom - base.top).coerceAtLeast(0.01f)
                movingBox.value = base
                val origin = down.position
                drag(down.id) { ev ->
                    ev.consume()
                    val dx = (ev.position.x - origin.x) / w
                    val dy = (ev.position.y - origin.y) / h
                    // Left is clamped so the box stays on the page. Example: width 0.3 and left
                    // 0.8 give at most 0.7.
                    val left = (base.left + dx).coerceIn(0f, 1f - bw)
                    val top = (base.top + dy).coerceIn(0f, 1f - bh)
                    movingBox.value = base.copy(
                        left = left, top = top, right = left + bw, bottom = top + bh
                    )
                }
                commitBox()
            }
        }
    }
}
