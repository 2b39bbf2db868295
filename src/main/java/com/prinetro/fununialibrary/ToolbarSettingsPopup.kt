/*
 * Shows the floating toolbar's two sliders, for length and for icon size. Each slider move sends a
 * copy of `placement` with just that one field replaced to `onPlacementChange`. The caller stores
 * it and passes the new values back in.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * The floating toolbar's settings: its length and its icon size. Each change goes to
 * [onPlacementChange] at once; the toolbar keeps the result inside its host.
 */
@Composable
internal fun ToolbarSettingsPopup(
    placement: ToolbarPlacement,
    lengthFrac: Float,
    iconScale: Float,
    parentW: Float,
    parentH: Float,
    density: Density,
    onPlacementChange: (ToolbarPlacement) -> Unit,
) {
    Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFF263238), shadowElevation = 6.dp) {
        Column(Modifier.width(240.dp).padding(12.dp)) {
            Text("দৈর্ঘ্য", color = Color.White)
            // Length is a fraction from 0.35 to 1.
            Slider(
                value = lengthFrac,
                onValueChange = { onPlacementChange(placement.copy(lengthFrac = it)) },
                valueRange = 0.35f..1f,
            )
            Text("আইকনের আকার", color = Color.White)
            // Icon scale runs from 0.55 to 1.25.
            Slider(
                value = iconScale,
                onValueChange = { onPlacementChange(placement.copy(iconScale = it)) },
                valueRange = 0.55f..1.25f,
            )
        }
    }
}
