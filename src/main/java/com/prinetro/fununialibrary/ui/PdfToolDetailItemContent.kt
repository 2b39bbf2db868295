/*
 * Draws one row of a list of PDF tool detail entries. The row shows a numbered name, the size and
 * the page number. One button passes the row's page index to onGo, and a delete button passes the
 * row id to onDelete. The class implements the (LazyItemScope, Int) item-content function type.
 * items supplies the entry at each index, while rows supplies the numbering.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText

class PdfToolDetailItemContent(
    private val items: List<Any>,
    private val rows: List<PdfToolDetailRow>,
    private val onGo: (Int) -> Unit,
    private val onDelete: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, itemIndex: Int) {
        // items must hold a PdfToolDetailRow at every index drawn here, because any other type
        // makes this cast throw ClassCastException.
        val row = items[itemIndex] as PdfToolDetailRow
        // 1-based position of this row within the full list
        val i = rows.indexOfFirst { it.id == row.id } + 1
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The number comes from the row's place in rows, not from itemIndex, so it stays the
            // same when items is a subset or reordering of rows. If the id is missing from rows,
            // indexOfFirst returns -1 and the row shows as 0.
            AppText("${i}. ${row.name}", modifier = Modifier.weight(1.4f), fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
            AppText(row.size, modifier = Modifier.weight(0.7f), color = Color(0xFF5D6B63), fontSize = 11.sp, maxLines = 1)
            // pageIndex is 0-based, so a pageIndex of 4 shows as page 5.
            AppText("পৃ." + (row.pageIndex + 1), modifier = Modifier.weight(0.55f), color = Color(0xFF1B6B43), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = { onGo(row.pageIndex) }, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Default.Folder, "ট্যাবে যাও", tint = Color(0xFF0E3A7B))
            }
            // The canDelete check inside onClick matches enabled, so onDelete runs only for
            // deletable rows, and those rows are the only ones drawn with the red tint.
            IconButton(
                onClick = { if (row.canDelete) onDelete(row.id) },
                modifier = Modifier.size(36.dp),
                enabled = row.canDelete,
            ) {
                Icon(
                    Icons.Default.Delete,
                    "ডিলিট",
                    tint = if (row.canDelete) Color(0xFFC62828) else Color.LightGray,
                )
            }
        }
        HorizontalDivider(color = Color(0xFFEEF3EF))
    }
}
