/*
 * Draws a table of media kinds, with one header row of column titles and one data row for each
 * entry in rows. Each data row shows a serial number, the kind's label, a formatted byte size, an
 * item count and a switch. The row's id chooses which of the three shared Boolean states the
 * switch reads and writes, so rows with the same id share one toggle. While busy is true, every
 * switch is disabled. All state is held by the caller as MutableState, and this function only
 * reads it and writes the three toggles.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reading rows.value and the toggle states during composition means that replacing the list or
 * flipping a toggle redraws the table.
 */
@Composable
internal fun MediaSaveRowsContent(
    rows: MutableState<List<MediaVault.KindRow>>,
    audioOn: MutableState<Boolean>,
    videoOn: MutableState<Boolean>,
    imageOn: MutableState<Boolean>,
    context: Context,
    busy: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header widths (40 dp, weight 1, 68 dp, 48 dp, a 12 dp gap, 56 dp) must match the
        // data row below so that titles sit above their columns. Changing one side alone misaligns
        // them.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                stringResource(R.string.author_col_serial),
                modifier = Modifier.width(40.dp),
                color = Color(0xFF757575),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                stringResource(R.string.dbupdate_col_kind),
                modifier = Modifier.weight(1f),
                color = Color(0xFF757575),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                stringResource(R.string.db_size),
                modifier = Modifier.width(68.dp),
                color = Color(0xFF757575),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )
            AppText(
                stringResource(R.string.dbupdate_col_count),
                modifier = Modifier.width(48.dp),
                color = Color(0xFF757575),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )
            // This gap mirrors the spacer before the switch box in each data row.
            Spacer(Modifier.width(12.dp))
            AppText(
                stringResource(R.string.dbupdate_col_action),
                modifier = Modifier.width(56.dp),
                color = Color(0xFF757575),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        // A darker divider separates the header from the data rows. The dividers between data rows
        // use a lighter gray.
        HorizontalDivider(color = Color(0xFFE0E0E0))
        // The index only numbers rows for display. Serial numbers are one-based, so the third
        // entry shows "3".
        rows.value.forEachIndexed { index, row ->
            // Any kind other than audio or video is treated as image
            val isOn = when (row.id) {
                "audio" -> audioOn.value
                "video" -> videoOn.value
                else -> imageOn.value
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The serial column shows index + 1.
                AppText(
                    (index + 1).toString(),
                    modifier = Modifier.width(40.dp),
                    color = Color(0xFF616161),
                    fontSize = 13.sp
                )
                // The label comes from mediaKindLabel for the raw id, so the id string itself is
                // never shown here.
                AppText(
                    mediaKindLabel(row.id),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF212121),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The size text comes from localizedByteSize, using the passed context and the
                // row's byte total.
                AppText(
                    localizedByteSize(context, row.bytes),
                    modifier = Modifier.width(68.dp),
                    color = Color(0xFF616161),
                    fontSize = 12.sp,
                    textAlign = TextAlign.End
                )
                AppText(
                    row.count.toString(),
                    modifier = Modifier.width(48.dp),
                    color = Color(0xFF616161),
                    fontSize = 12.sp,
                    textAlign = TextAlign.End
                )
                Spacer(Modifier.width(12.dp))
                Box(
                    modifier = Modifier.width(56.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // onCheckedChange uses the same id mapping as isOn above, so a switch always
                    // writes the state it displays. An id such as "doc" both reads and sets
                    // imageOn. Keep the two when blocks in step, or a switch will show one state
                    // and change another.
                    Switch(
                        checked = isOn,
                        onCheckedChange = { v ->
                            when (row.id) {
                                "audio" -> audioOn.value = v
                                "video" -> videoOn.value = v
                                else -> imageOn.value = v
                            }
                        },
                        enabled = !busy.value,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = Color(0xFF2E7D32)
                        )
                    )
                }
            }
            // Dividers go only between rows. With three rows, lastIndex is 2, so dividers follow
            // indices 0 and 1 but not the last row. An empty list draws no data rows and no
            // dividers, leaving just the header.
            if (index < rows.value.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = Color(0xFFF0F0F0)
                )
            }
        }
    }
}
