/*
 * Renders a horizontally scrollable list of save files as a composable: a header, a divider, then
 * one numbered line for each row. When there are no rows it shows a single message, and its text
 * depends on onDrive. Each line does not select or delete anything itself. It only writes into the
 * shared selected and pendingDelete states, which the caller owns and acts on.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FileListContent(
    private val fileRows: List<SaveFileRow>,
    private val onDrive: MutableState<Boolean>,
    private val selected: MutableState<String?>,
    private val pendingDelete: MutableState<SaveFileRow?>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        val h=rememberScrollState()
        val f=Modifier
            .horizontalScroll(h)
            .padding(horizontal = 12.dp, vertical = 10.dp)
        Column(f) {


            SaveFileHeader()
            HorizontalDivider(
                modifier = Modifier.padding(bottom = 4.dp),
                color = Color(0xFFE6E1D6)
            )
            if (fileRows.isEmpty()) {
                Text(
                    if (onDrive.value) "এখনো সেভ নেই।" else "এই ফোল্ডারে কোনো ডাটা সেভ নেই।",
                    color = Color(0xFF5C6F64),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
            // Rows are numbered from 1
            fileRows.forEachIndexed { idx, file ->
                val onSelect = remember(file) { { selected.value = file.key } }
                // Both lambdas are keyed on file, so each row keeps the same instances across
                // recompositions until its SaveFileRow changes.
                val onDelete = remember(file) { { pendingDelete.value = file } }
                // A line shows as selected when its key equals the shared selected key. While
                // selected is null, no line matches.
                SaveFileLine(idx + 1,fr = file,selected = selected.value == file.key,onSelect=onSelect,onDelete=onDelete)
            }
        }
    }
}
