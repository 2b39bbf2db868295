/*
 * Renders one complaint as a card: a numbered header with its status label, an optional creation
 * time, subject, book and detail lines, an optional admin note and, while the complaint is
 * pending, edit and delete buttons. The class holds the row together with state objects passed in
 * by the caller, and invoke reads the row to build the layout. Pressing edit passes those states
 * and the row to editRow. Pressing delete stores the row in deleteTarget for the caller to act on.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * number is the position shown in the header, not a field of row; the MutableState arguments
 * belong to the caller, so any value set here is visible there.
 */
private class ComplaintRowContent(private val row: ComplaintRow,        private val context: Context,        private val number: Int,        private val editingId: MutableState<Int?>, private val kind: MutableState<String>,        private val bookName: MutableState<String>, private val detail: MutableState<String>,        private val showForm: MutableState<Boolean>, private val deleteTarget: MutableState<ComplaintRow?>        ) {
        @Composable operator fun invoke()        {
            Column(Modifier.padding(14.dp),verticalArrangement=Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment=Alignment.CenterVertically) {
                    // The weight makes the title fill the free width, which pushes the status
                    // label to the right edge.
                    AppText(stringResource(R.string.complain_number, number),Modifier.weight(1f),color=ComplaintTeal,fontSize=16.sp,fontWeight=FontWeight.Bold)
                    AppText(complaintStatusLabel(context,row.status),color=complaintStatusColor(row.status),fontSize=13.sp,fontWeight=FontWeight.Bold)
                }
                // A blank creation time skips the line rather than leaving an empty gap.
                if(row.createdAt.isNotBlank())
                    AppText(row.createdAt,color=Color(0xFF8A8F93),fontSize=12.sp)
                // Only the kind goes through a context lookup for a readable label; book name and
                // detail are shown as stored.
                ComplaintLine(1,Icons.Filled.Report,stringResource(R.string.complain_subject),complaintKindLabel(context,row.kind))
                ComplaintLine(2,Icons.Filled.MenuBook,stringResource(R.string.complain_book),row.bookName)
                ComplaintLine(3,Icons.Filled.Notes,stringResource(R.string.complain_detail),row.detail)
                if(row.adminNote.isNotBlank())
                    AppText(stringResource(R.string.complain_admin,row.adminNote),color=Color(0xFF145C38),fontSize=13.sp)
                // Buttons appear only for pending complaints; any other status leaves the card
                // read-only.
                if(complaintIsPending(row.status)) {
                    Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.End,verticalAlignment=Alignment.CenterVertically) {
                        TextButton({editRow(editingId,kind,bookName,detail,showForm,row)}){Text(stringResource(R.string.edit))}
                        // Nothing is deleted here; the row is only recorded in deleteTarget.
                        TextButton({deleteTarget.value=row}){Text(stringResource(R.string.delete))}
                    }
                }
            }
        }
    }
