/*
 * Draws a green toolbar that floats over a host area at a position the caller stores. It is laid
 * out as a row or column of icon buttons, with a menu handle that moves the bar when dragged and
 * opens a settings popup when tapped. The caller owns the placement: FloatingPdfToolbar reads it,
 * reports each live change through onPlacementChange and each finished action through
 * onPlacementCommit. During a drag the bar keeps local live coordinates and freezes its measured
 * size, so moving toward an edge does not shrink it. At drag end it computes a length fraction
 * that reproduces that size from the new position, and clampToolbarPlacement keeps position,
 * length and icon scale in bounds.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Bounds for the length fraction, the share of the room from the bar's start edge to the host's
 * far edge that the long side takes.
 */
private const val TOOLBAR_LENGTH_MIN = 0.35f
private const val TOOLBAR_LENGTH_MAX = 1f
/**
 * Bounds for the icon scale, which multiplies the 48 dp strip thickness and every icon and handle
 * size below.
 */
private const val TOOLBAR_SCALE_MIN = 0.55f
private const val TOOLBAR_SCALE_MAX = 1.25f

/**
 * Returns a copy of placement with x and y kept so a bar of barW by barH lies inside the parent,
 * and lengthFrac and iconScale forced into their ranges; other fields are copied unchanged.
 */
fun clampToolbarPlacement(
    placement: ToolbarPlacement,
    parentW: Float,
    parentH: Float,
    barW: Float,
    barH: Float,
): ToolbarPlacement {
    // A bar larger than the parent gives a max of 0 instead of a negative one, so coerceIn gets a
    // valid range and pins the bar to the top or left edge. Example: parentW 1000 and barW 300
    // give maxX 700, so x 850 becomes 700; barW 1200 gives maxX 0 and x becomes 0.
    val maxX = (parentW - barW).coerceAtLeast(0f)
    val maxY = (parentH - barH).coerceAtLeast(0f)
    return placement.copy(
        x = placement.x.coerceIn(0f, maxX),
        y = placement.y.coerceIn(0f, maxY),
        lengthFrac = placement.lengthFrac.coerceIn(TOOLBAR_LENGTH_MIN, TOOLBAR_LENGTH_MAX),
        iconScale = placement.iconScale.coerceIn(TOOLBAR_SCALE_MIN, TOOLBAR_SCALE_MAX),
    )
}

/**
 * With the default onPlacementCommit, a caller passing only onPlacementChange receives each
 * finished placement twice in a row, once per callback.
 */
@Composable
fun FloatingPdfToolbar(
    items: List<PdfToolbarItem>,
    placement: ToolbarPlacement,
    onPlacementChange: (ToolbarPlacement) -> Unit,
    onPlacementCommit: (ToolbarPlacement) -> Unit = onPlacementChange,
    readTimeOpen: Boolean = false,
    onReadTime: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Root position of the host box; openSettings subtracts it from the button's root position to
    // get an offset inside this box.
    var hostRoot by remember { mutableStateOf(Offset.Zero) }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { hostRoot = it.positionInRoot() },
    ) {
        // Host size in px, at least 1 px so a zero-size host still yields positive extents for the
        // span and clamp maths.
        val parentW = constraints.maxWidth.toFloat().coerceAtLeast(1f)
        val parentH = constraints.maxHeight.toFloat().coerceAtLeast(1f)
        val density = LocalDensity.current

        // Clamped again here so sizing and drawing stay in range even before the clamp effect
        // below has written a corrected placement back.
        val lengthFrac = placement.lengthFrac.coerceIn(TOOLBAR_LENGTH_MIN, TOOLBAR_LENGTH_MAX)
        val iconScale = placement.iconScale.coerceIn(TOOLBAR_SCALE_MIN, TOOLBAR_SCALE_MAX)
        // Strip thickness in px; toggleOrientation uses it as the cross size and three times it as
        // the shortest allowed length.
        val minCrossPx = with(density) { (48.dp * iconScale).toPx() }

        // dragging switches sizing and position to the local live values; the settings button root
        // and size are written by layout callbacks and combined in openSettings.
        var dragging by remember { mutableStateOf(false) }
        var settingsOpen by remember { mutableStateOf(false) }
        var settingsAnchorOffset by remember { mutableStateOf(IntOffset.Zero) }
        var settingsBtnRoot by remember { mutableStateOf(Offset.Zero) }
        var settingsBtnSize by remember { mutableStateOf(IntSize.Zero) }

        // Position followed during a drag, seeded from placement at each drag start and by the
        // effect below otherwise.
        var liveX by remember { mutableFloatStateOf(placement.x) }
        var liveY by remember { mutableFloatStateOf(placement.y) }
        // Bar size frozen at drag start; 0 means nothing is frozen and the computed span is used.
        var committedBarW by remember { mutableFloatStateOf(0f) }
        var committedBarH by remember { mutableFloatStateOf(0f) }

        // For a horizontal bar the width is len times the room from x to the right edge, never
        // under three strip thicknesses; a vertical bar is one strip wide. Example with a 48 px
        // strip, parentW 1000, x 200 and len 0.5: room 800, width 400. At x 950 the room is lifted
        // to 144 and the width is 144 for any len.
        fun spanW(x: Float, len: Float, scale: Float): Float {
            val crossPx = with(density) { (48.dp * scale).toPx() }
            return if (placement.horizontal) {
                val maxSpan = (parentW - x).coerceAtLeast(crossPx * 3f)
                (maxSpan * len).coerceIn(crossPx * 3f, maxSpan)
            } else {
                crossPx
            }
        }

        // Height counterpart of spanW: a vertical bar takes len of the room below y with the same
        // three-strip floor, a horizontal bar is one strip high.
        fun spanH(y: Float, len: Float, scale: Float): Float {
            val crossPx = with(density) { (48.dp * scale).toPx() }
            return if (placement.horizontal) {
                crossPx
            } else {
                val maxSpan = (parentH - y).coerceAtLeast(crossPx * 3f)
                (maxSpan * len).coerceIn(crossPx * 3f, maxSpan)
            }
        }

        // Length fraction that keeps the bar at the size it had when the drag started.
        fun lengthFracForLockedSize(
            x: Float,
            y: Float,
            lockedW: Float,
            lockedH: Float,
            scale: Float,
        ): Float {
            // Inverts spanW or spanH by dividing the frozen size by the room from the drop point.
            // Example: horizontal, lockedW 400, host 1000 px wide: dropped at x 500 the room is
            // 500 and the fraction 0.8; dropped at x 0 it is 0.4. The result is clamped to 0.35 to
            // 1, so if the room is smaller than the frozen size the fraction caps at 1 and the bar
            // comes out shorter.
            val crossPx = with(density) { (48.dp * scale).toPx() }
            return if (placement.horizontal) {
                val maxSpan = (parentW - x).coerceAtLeast(crossPx * 3f)
                (lockedW / maxSpan).coerceIn(TOOLBAR_LENGTH_MIN, TOOLBAR_LENGTH_MAX)
            } else {
                val maxSpan = (parentH - y).coerceAtLeast(crossPx * 3f)
                (lockedH / maxSpan).coerceIn(TOOLBAR_LENGTH_MIN, TOOLBAR_LENGTH_MAX)
            }
        }

        // During a drag the size frozen at drag start wins, so the bar keeps its length while the
        // room toward the edge changes; otherwise it follows from the live or stored position.
        val barW = when {
            dragging && committedBarW > 0f -> committedBarW
            else -> spanW(
                x = if (dragging) liveX else placement.x,
                len = lengthFrac,
                scale = iconScale,
            )
        }
        val barH = when {
            dragging && committedBarH > 0f -> committedBarH
            else -> spanH(
                y = if (dragging) liveY else placement.y,
                len = lengthFrac,
                scale = iconScale,
            )
        }

        // Called once the handle passes touch slop. It closes the settings popup and freezes the
        // size; barW and barH read here still come from a non-drag composition, so they are the
        // size the user saw.
        fun beginDrag() {
            if (settingsOpen) {
                settingsOpen = false
            }
            dragging = true
            committedBarW = barW
            committedBarH = barH
            liveX = placement.x
            liveY = placement.y
        }

        // Adds the pointer delta to the live position and clamps it against the frozen size so the
        // bar cannot leave the host. Each step is reported; only x and y change, lengthFrac keeps
        // its old value until endDrag.
        fun moveDrag(dx: Float, dy: Float) {
            val nextPlacement = placement.copy(
                x = liveX + dx,
                y = liveY + dy,
            )
            val lockedW = committedBarW.takeIf { it > 0f } ?: barW
            val lockedH = committedBarH.takeIf { it > 0f } ?: barH
            val clamped = clampToolbarPlacement(nextPlacement, parentW, parentH, lockedW, lockedH)
            liveX = clamped.x
            liveY = clamped.y
            onPlacementChange(clamped)
        }

        // Turns the drag into a stored placement: a lengthFrac that reproduces the frozen size at
        // the drop point, clamped, then reported through both callbacks, change first.
        fun endDrag() {
            val lockedW = committedBarW.takeIf { it > 0f } ?: barW
            val lockedH = committedBarH.takeIf { it > 0f } ?: barH
            val newFrac = lengthFracForLockedSize(
                x = liveX,
                y = liveY,
                lockedW = lockedW,
                lockedH = lockedH,
                scale = iconScale,
            )
            val finalPlacement = clampToolbarPlacement(
                placement.copy(
                    x = liveX,
                    y = liveY,
                    lengthFrac = newFrac,
                ),
                parentW,
                parentH,
                lockedW,
                lockedH,
            )
            // Drag state is cleared before reporting, so the next composition sizes the bar from
            // the new placement rather than the frozen values.
            dragging = false
            committedBarW = 0f
            committedBarH = 0f
            onPlacementChange(finalPlacement)
            onPlacementCommit(finalPlacement)
        }

        // Flips orientation keeping lengthFrac, sizing the new long side from the current position
        // by the spanW/spanH rule, so the clamp pulls the bar back inside if that side would stick
        // out. Example: horizontal bar at y 900 in a 1000 px high host, 48 px strip, lengthFrac
        // 0.5: the room below is 100, lifted to 144, new height 144, so y is clamped to 856.
        fun toggleOrientation() {
            val next = if (placement.horizontal) {
                val maxSpanH = (parentH - placement.y).coerceAtLeast(minCrossPx * 3f)
                val newH = (maxSpanH * lengthFrac).coerceIn(minCrossPx * 3f, maxSpanH)
                clampToolbarPlacement(
                    placement.copy(horizontal = false),
                    parentW,
                    parentH,
                    minCrossPx,
                    newH,
                )
            } else {
                val maxSpanW = (parentW - placement.x).coerceAtLeast(minCrossPx * 3f)
                val newW = (maxSpanW * lengthFrac).coerceIn(minCrossPx * 3f, maxSpanW)
                clampToolbarPlacement(
                    placement.copy(horizontal = true),
                    parentW,
                    parentH,
                    newW,
                    minCrossPx,
                )
            }
            // Both callbacks fire because a toggle is a single finished action rather than a live
            // stream like a drag.
            onPlacementChange(next)
            onPlacementCommit(next)
        }

        // Anchors the popup just below the settings button, relative to this host.
        fun openSettings() {
            // Example: button at root (30, 420), host at root (0, 400), button 44 px tall gives an
            // offset of (30, 64).
            settingsAnchorOffset = IntOffset(
                x = (settingsBtnRoot.x - hostRoot.x).roundToInt(),
                y = (settingsBtnRoot.y - hostRoot.y + settingsBtnSize.height).roundToInt(),
            )
            settingsOpen = true
        }

        // Follow outside placement changes while no drag is running.
        LaunchedEffect(placement.x, placement.y) {
            // Placement updates during a drag, including the ones moveDrag reports, do not touch
            // the live values; beginDrag seeds them instead.
            if (!dragging) {
                liveX = placement.x
                liveY = placement.y
            }
        }

        // Keep the stored placement inside the host when sizes or orientation change.
        LaunchedEffect(
            placement.horizontal,
            placement.lengthFrac,
            placement.iconScale,
            parentW,
            parentH,
            barW,
            barH,
            dragging,
        ) {
            // Skipped while dragging, when the bar uses its frozen size and live position;
            // dragging is a key, so the check runs again right after the drag ends.
            if (dragging) return@LaunchedEffect
            val clamped = clampToolbarPlacement(
                placement = placement,
                parentW = parentW,
                parentH = parentH,
                barW = barW,
                barH = barH,
            )
            // Only reports when clamping changed something, so a placement already in range does
            // not cause a callback and recomposition loop.
            if (clamped != placement) {
                onPlacementChange(clamped)
            }
        }

        // The drawn position is clamped again so a placement the caller has not yet corrected is
        // still drawn inside the host.
        val drawX = if (dragging) liveX else placement.x
        val drawY = if (dragging) liveY else placement.y
        val drawPlacement = clampToolbarPlacement(
            placement.copy(x = drawX, y = drawY),
            parentW,
            parentH,
            barW,
            barH,
        )

        // All sizes scale with iconScale. iconSize is passed to the buttons below as their button
        // size and droplet as their icon size; the handle's touch target is 40 dp across a
        // horizontal bar and 44 dp along a vertical one.
        val stripSize = 48.dp * iconScale
        val iconSize = 34.dp * iconScale
        val droplet = 20.dp * iconScale
        val handleTouch = if (placement.horizontal) 40.dp * iconScale else 44.dp * iconScale

        // The long side is the px span converted to dp; the short side is the strip thickness.
        Surface(
            modifier = Modifier
                .offset { IntOffset(drawPlacement.x.roundToInt(), drawPlacement.y.roundToInt()) }
                .then(
                    if (placement.horizontal) {
                        Modifier
                            .width(with(density) { barW.toDp() })
                            .height(stripSize)
                    } else {
                        Modifier
                            .width(stripSize)
                            .height(with(density) { barH.toDp() })
                    },
                ),
            color = Color(0xFF2E7D32),
            shadowElevation = 6.dp,
        ) {
            if (placement.horizontal) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The handle's root position and size are recorded here so openSettings can
                    // anchor the popup just under it.
                    Box(
                        modifier = Modifier.onGloballyPositioned { coords ->
                            settingsBtnRoot = coords.positionInRoot()
                            settingsBtnSize = coords.size
                        },
                    ) {
                        MenuDragHandle(
                            buttonSize = handleTouch,
                            iconSize = droplet,
                            onClick = { openSettings() },
                            onDragStart = { beginDrag() },
                            onDrag = { dx, dy -> moveDrag(dx, dy) },
                            onDragEnd = { endDrag() },
                        )
                    }

                    // The buttons take the length left after the handle and scroll sideways when
                    // they need more; the read-time button always comes first.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ReadTimeButton(iconSize, droplet, readTimeOpen, onReadTime)
                        items.forEach { item ->
                            ToolbarIconButton(item, iconSize, droplet)
                        }
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier.onGloballyPositioned { coords ->
                            settingsBtnRoot = coords.positionInRoot()
                            settingsBtnSize = coords.size
                        },
                    ) {
                        MenuDragHandle(
                            buttonSize = handleTouch,
                            iconSize = droplet,
                            onClick = { openSettings() },
                            onDragStart = { beginDrag() },
                            onDrag = { dx, dy -> moveDrag(dx, dy) },
                            onDragEnd = { endDrag() },
                        )
                    }

                    // Vertical counterpart: the same buttons stacked, centered, scrolling
                    // vertically when the bar is too short.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        ReadTimeButton(iconSize, droplet, readTimeOpen, onReadTime)
                        items.forEach { item ->
                            ToolbarIconButton(item, iconSize, droplet)
                        }
                    }
                }
            }
        }

        // Popup edits go only through onPlacementChange; dismissing the popup commits the
        // placement as it then stands. The popup is focusable.
        if (settingsOpen) {
            Popup(
                alignment = Alignment.TopStart,
                offset = settingsAnchorOffset,
                onDismissRequest = {
                    settingsOpen = false
                    onPlacementCommit(placement)
                },
                properties = PopupProperties(focusable = true),
            ) {
                // Gets the already clamped length and scale plus the host size and density.
                ToolbarSettingsPopup(
                    placement = placement,
                    lengthFrac = lengthFrac,
                    iconScale = iconScale,
                    parentW = parentW,
                    parentH = parentH,
                    density = density,
                    onPlacementChange = onPlacementChange,
                )
            }
        }
    }
}

/** Menu button: a tap calls [onClick], a drag past the touch slop moves the toolbar. */
@Composable
private fun MenuDragHandle(
    buttonSize: Dp,
    iconSize: Dp,
    onDragStart: () -> Unit,
    onDrag: (Float, Float) -> Unit,
    onDragEnd: () -> Unit,
    onClick: () -> Unit,
) {
    // pointerInput(Unit) starts its block once and does not restart, so it reads callbacks through
    // these holders to call the latest ones, whose closures see the current sizes and placement.
    val currentOnDrag = rememberUpdatedState(onDrag)
    val currentOnDragStart = rememberUpdatedState(onDragStart)
    val currentOnDragEnd = rememberUpdatedState(onDragEnd)
    val currentOnMenuClick = rememberUpdatedState(onClick)

    Box(
        modifier = Modifier
            .size(buttonSize)
            .pointerInput(Unit) {
                // Each gesture follows only the first pointer down: released before the summed
                // movement passes slop on either axis, it is a tap; otherwise it is a drag.
                awaitEachGesture {
                    val slopPx = viewConfiguration.touchSlop
                    // requireUnconsumed = false lets the handle react even when another handler
                    // already consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val pointerId = down.id
                    var accumulated = Offset.Zero
                    var dragStarted = false
                    try {
                        while (true) {
                            val event = awaitPointerEvent()
                            // If the tracked pointer is missing from an event, the loop ends with
                            // no click; the finally block still ends a started drag.
                            val change = event.changes.firstOrNull { it.id == pointerId }
                                ?: break
                            if (!change.pressed) {
                                if (!dragStarted) {
                                    currentOnMenuClick.value()
                                }
                                break
                            }
                            val delta = change.positionChange()
                            if (delta != Offset.Zero) {
                                accumulated += delta
                                // Slop is tested per axis on the summed movement. Example: with
                                // slop 8 px, moves of 5 px then 4 px on x sum to 9 and start the
                                // drag; the 4 px move that crossed slop goes to onDrag, the
                                // earlier 5 px does not.
                                if (!dragStarted &&
                                    (abs(accumulated.x) > slopPx || abs(accumulated.y) > slopPx)
                                ) {
                                    dragStarted = true
                                    currentOnDragStart.value()
                                }
                                if (dragStarted) {
                                    currentOnDrag.value(delta.x, delta.y)
                                    // Consuming drag moves keeps parent scroll or gesture handlers
                                    // from also acting on them; moves before slop stay unconsumed.
                                    change.consume()
                                }
                            }
                        }
                    } finally {
                        // Reports the end of a drag once, also when the gesture is cancelled.
                        if (dragStarted) {
                            currentOnDragEnd.value()
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "সরান / ঘোরান",
            modifier = Modifier.size(iconSize),
            tint = Color.White,
        )
    }
}

@Composable
private fun SixDotDragHandle(
    handleSize: Dp,
    onDragStart: () -> Unit,
    onDrag: (Float, Float) -> Unit,
    onDragEnd: () -> Unit,
) {
    val currentOnDrag = rememberUpdatedState(onDrag)
    val currentOnDragStart = rememberUpdatedState(onDragStart)
    val currentOnDragEnd = rememberUpdatedState(onDragEnd)

    Box(
        modifier = Modifier
            .size(handleSize)
            .pointerInput(Unit) {
                detectDragGestures(
                    onDragStart = { currentOnDragStart.value() },
                    onDragEnd = { currentOnDragEnd.value() },
                    onDragCancel = { currentOnDragEnd.value() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        currentOnDrag.value(dragAmount.x, dragAmount.y)
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(handleSize * 0.45f, handleSize * 0.55f)) {
            val dotR = size.minDimension * 0.12f
            val colGap = size.width / 3f
            val rowGap = size.height / 4f
            val left = size.width / 2f - colGap / 2f
            val top = size.height / 2f - rowGap
            repeat(3) { row ->
                repeat(2) { col ->
                    drawCircle(
                        color = Color.White,
                        radius = dotR,
                        center = Offset(left + col * colGap, top + row * rowGap),
                    )
                }
            }
        }
    }
}

/**
 * Clock button drawn first in the bar; its icon turns yellow while open is true, white otherwise.
 */
@Composable
private fun ReadTimeButton(
    buttonSize: Dp,
    iconSize: Dp,
    open: Boolean,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(buttonSize),
    ) {
        Icon(
            imageVector = Icons.Default.AccessTime,
            contentDescription = "পড়ার সময়",
            modifier = Modifier.size(iconSize),
            tint = if (open) Color(0xFFFFEB3B) else Color.White,
        )
    }
}

/**
 * Draws one caller item. Tint precedence: a disabled item is white at 35% alpha even when active,
 * an active enabled item uses its activeTint, any other is white.
 */
@Composable
private fun ToolbarIconButton(item: PdfToolbarItem, buttonSize: Dp, iconSize: Dp) {
    IconButton(
        onClick = item.onClick,
        modifier = Modifier.size(buttonSize),
        enabled = item.enabled,
    ) {
        Box(
            modifier = Modifier.size(buttonSize),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = item.description,
                modifier = Modifier.size(iconSize),
                tint = when {
                    !item.enabled -> Color.White.copy(alpha = 0.35f)
                    item.active -> item.activeTint
                    else -> Color.White
                },
            )
            // Locked items get an amber lock badge in the bottom-end corner, 42% of the icon size
            // but at least 8 dp; a 20 dp icon gives 8.4 dp, a 12 dp icon gives 8 dp.
            if (item.locked) {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = "লক",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 2.dp, bottom = 2.dp)
                        .size((iconSize * 0.42f).coerceAtLeast(8.dp)),
                    tint = Color(0xFFFFC107),
                )
            }
        }
    }
}
