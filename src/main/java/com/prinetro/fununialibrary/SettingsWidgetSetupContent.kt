/*
 * Renders the widget look settings as Compose content and writes each choice both to
 * caller-supplied state holders and to LibraryWidgetPrefs. The four state objects come from the
 * caller, so this class only reads and mutates them, and the caller sets their starting values.
 * Background color, corner and book count share one pattern: a row of three equal-width filter
 * chips, each with a remembered click handler that updates state first and then persists.
 * Transparency instead updates state on every drag step and persists once, when the drag ends.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Inner content of the "Widget look" subsection:
 * background color, transparency, corner radius and number of books.
 * Each choice is saved to [LibraryWidgetPrefs] right away.
 */
internal class SettingsWidgetSetupContent(
    private val context: Context,
    private val bgColor: MutableState<LibraryWidgetPrefs.BgColor>,
    private val bgAlpha: MutableFloatState,
    private val corner: MutableState<LibraryWidgetPrefs.Corner>,
    /** How many books to show on the widget. */
    private val slotCount: MutableState<LibraryWidgetPrefs.SlotCount>,
) {
    /**
     * Has no layout container of its own, so its texts, spacers and rows are placed by whatever
     * layout the caller invokes it in.
     */
    @Composable
    operator fun invoke() {
        AppText(
            stringResource(R.string.settings_widget_look_hint),
            color = Color(0xFF607D8B),
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))

        // Background color — a segment of three "buttons".
        AppText(
            stringResource(R.string.settings_widget_bg_color),
            color = Color(0xFF1B5E20),
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        // selectableGroup marks the three chips as one group for accessibility, and spacedBy puts
        // 8.dp between them. Each chip's weight(1f), available because it sits in this RowScope,
        // splits the remaining width equally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each option pairs a preference value with its label resource. A chip shows as
            // selected only while bgColor holds that exact value, so clicking the selected chip
            // just writes the same value again.
            listOf(
                LibraryWidgetPrefs.BgColor.Green  to R.string.settings_widget_bg_green,
                LibraryWidgetPrefs.BgColor.Cream  to R.string.settings_widget_bg_cream,
                LibraryWidgetPrefs.BgColor.Black  to R.string.settings_widget_bg_black,
            ).forEach { (color, textId) ->
                val onClick: () -> Unit = remember(color, context) {
                    {
                        // State is set before saving, so the highlight moves on the next
                        // recomposition. remember keys on color and context, so a new lambda is
                        // built only when one of them changes.
                        bgColor.value = color
                        LibraryWidgetPrefs.setBgColor(context, color)
                    }
                }
                FilterChip(
                    selected = bgColor.value == color,
                    onClick = onClick,
                    label = { AppText(stringResource(textId)) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // Background transparency
        AppText(
            stringResource(R.string.settings_widget_bg_alpha),
            color = Color(0xFF1B5E20),
            fontWeight = FontWeight.SemiBold,
        )
        // toInt truncates, so a slider value of 47.8 is shown as 47 and saved as 47 by
        // onValueChangeFinished.
        AppText(
            stringResource(
                R.string.settings_widget_bg_alpha_value,
                bgAlpha.floatValue.toInt(),
            ),
            color = Color(0xFF607D8B),
            fontSize = 13.sp,
        )
        // Remembered with no keys, so one lambda is kept while this call stays in the composition.
        // It writes only the in-memory state, which moves the thumb and the label during a drag.
        val onValueChange: (Float) -> Unit = remember {
            { v: Float -> bgAlpha.floatValue = v }
        }
        // Save the value only after the slider is released
        val onValueChangeFinished: () -> Unit = remember(context) {
            { LibraryWidgetPrefs.setBgAlphaPercent(context, bgAlpha.floatValue.toInt()) }
        }
        // With steps = 11 the slider snaps to 13 evenly spaced positions: both ends of the
        // ALPHA_MIN..ALPHA_MAX range plus 11 between them.
        Slider(
            value = bgAlpha.floatValue,
            onValueChange = onValueChange,
            valueRange = LibraryWidgetPrefs.ALPHA_MIN.toFloat()..LibraryWidgetPrefs.ALPHA_MAX.toFloat(),
            steps = 11,
            onValueChangeFinished = onValueChangeFinished,
            colors = SliderDefaults.colors(
                thumbColor = Color(0xFF2E7D32),
                activeTrackColor = Color(0xFF2E7D32),
            ),
        )

        Spacer(Modifier.height(8.dp))

        // Corner radius — 3 "buttons" in a segmented row
        AppText(
            stringResource(R.string.settings_widget_corner),
            color = Color(0xFF1B5E20),
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Uses the same chip pattern as the background color. Here `it` is the destructured
            // option value, not the implicit lambda parameter.
            listOf(
                LibraryWidgetPrefs.Corner.Small  to R.string.settings_widget_corner_small,
                LibraryWidgetPrefs.Corner.Medium to R.string.settings_widget_corner_medium,
                LibraryWidgetPrefs.Corner.Large  to R.string.settings_widget_corner_large,
            ).forEach { (it, textId) ->
                val onClick: () -> Unit = remember(it, context) {
                    {
                        corner.value = it
                        LibraryWidgetPrefs.setCorner(context, it)
                    }
                }
                FilterChip(
                    selected = corner.value == it,
                    onClick = onClick,
                    label = { AppText(stringResource(textId)) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // How many books to show on the widget
        AppText(
            stringResource(R.string.settings_widget_book_count),
            color = Color(0xFF1B5E20),
            fontWeight = FontWeight.SemiBold,
        )
        AppText(
            stringResource(R.string.settings_widget_book_count_hint),
            color = Color(0xFF607D8B),
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection compares slotCount with each of these three values, so a stored value
            // outside this list would leave no chip selected.
            listOf(
                LibraryWidgetPrefs.SlotCount.Three   to R.string.settings_widget_book_count_3,
                LibraryWidgetPrefs.SlotCount.Seven   to R.string.settings_widget_book_count_7,
                LibraryWidgetPrefs.SlotCount.Eleven  to R.string.settings_widget_book_count_11,
            ).forEach { (it, textId) ->
                val onClick: () -> Unit = remember(it, context) {
                    {
                        // Saved the same way as color and corner: state first, then
                        // LibraryWidgetPrefs.setSlotCount.
                        slotCount.value = it
                        LibraryWidgetPrefs.setSlotCount(context, it)
                    }
                }
                FilterChip(
                    selected = slotCount.value == it,
                    onClick = onClick,
                    label = { AppText(stringResource(textId)) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

    }
}
