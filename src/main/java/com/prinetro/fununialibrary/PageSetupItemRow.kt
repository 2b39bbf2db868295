/*
 * Renders one row of a reorderable home-page setup list: an icon tile, the point's label, a
 * visibility switch and a drag handle. Toggling the switch writes a new list into the shared items
 * state, changing only the entry whose id matches this row. Dragging is handed to a
 * DragReorderHandler built from the same items, dragY, draggingId and live holders, so every row
 * built with the same holders reads and writes one drag state.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class PageSetupItemRow(
    private val point: HomePoint,
    private val held: Boolean,
    private val live: State<List<HomePoint>>,
    private val swapAt: Float,
    private val adminSource: MutableState<Boolean>,
    private val items: MutableState<List<HomePoint>>,
    private val dragY: MutableFloatState,
    private val draggingId: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFE8F5E9)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(point.icon, null, Modifier.size(20.dp), tint = Color(0xFF1B6B43))
            }
            Spacer(Modifier.width(10.dp))
            // A held row gets a bold green label, any other a medium near-black one; weight(1f)
            // gives the label all leftover width, pushing the switch and handle to the end.
            AppText(
                homePointLabel(point),
                Modifier.weight(1f),
                fontWeight = if (held) FontWeight.Bold else FontWeight.Medium,
                color = if (held) Color(0xFF1B6B43) else Color(0xFF1A1A1A),
            )
            // remember(point) keeps one lambda until the point value changes; the adminSource
            // check runs again at toggle time, because enabled only reflects the value at the last
            // composition.
            Switch(
                checked = point.shown,
                onCheckedChange = remember(point) {
                    { checked: Boolean ->
                        if (!adminSource.value) {
                            // map keeps order and length and replaces only matching ids, so
                            // toggling x off in [a, x, b] gives [a, x with shown false, b]; every
                            // entry sharing that id would change.
                            items.value = items.value.map { item ->
                                if (item.id == point.id) item.copy(shown = checked) else item
                            }
                        }
                    }
                },
                enabled = !adminSource.value,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = Color(0xFF2E7D32),
                    uncheckedTrackColor = Color(0xFFD0D5D2),
                    checkedThumbColor = Color.White,
                    uncheckedThumbColor = Color.White,
                    uncheckedBorderColor = Color(0xFFD0D5D2),
                ),
            )
            // pointerInput restarts its gesture handling whenever point.id or adminSource.value
            // changes; the remembered handler is rebuilt only when point, live or swapAt change.
            Icon(
                Icons.Default.DragHandle,
                contentDescription = stringResource(R.string.settings_page_reorder),
                modifier = Modifier.padding(start = 4.dp).pointerInput(
                    point.id,
                    adminSource.value,
                    remember(point, live, swapAt) {
                        // The handler receives the state holders themselves rather than their
                        // current values, so it reads the latest drag offset and list while a
                        // gesture runs.
                        DragReorderHandler(
                            adminSource = adminSource,
                            point = point,
                            dragY = dragY,
                            draggingId = draggingId,
                            live = live,
                            swapAt = swapAt,
                            items = items,
                        )
                    },
                ),
                tint = Color(0xFF8A938E),
            )
        }
    }
}
