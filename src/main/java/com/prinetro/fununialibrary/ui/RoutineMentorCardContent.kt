/*
 * Draws one mentor's card row: a serial label, a photo or placeholder icon, a column of contact
 * details with a permission status, and edit and delete buttons. The status comes from matching
 * the mentor's gmail against the observed creatorTrusts list, so the card redraws whenever that
 * state changes. Edit passes only the mentor id to onEdit. Delete removes nothing itself; it
 * stores the mentor in confirmDelete for whoever observes that state.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.RoutineMentorEntity
import java.io.File

/**
 * The index is zero-based. Although the receiver is ColumnScope, all content sits in one Row that
 * fills the available width.
 */
@Composable
internal fun ColumnScope.RoutineMentorCardContent(
    mentor: RoutineMentorEntity,
    onEdit: (Long) -> Unit,
    index: Int,
    creatorTrusts: State<List<ReadingRoutineSync.CreatorTrust>>,
    confirmDelete: MutableState<RoutineMentorEntity?>
) {
    // Fall back to the 1-based position when no serial number is set.
    val serialIndex = index + 1
    // For example, index 0 with a serialNo of "" or "  " shows "1", because ifBlank also treats
    // whitespace-only text as blank.
    val serial = mentor.serialNo.ifBlank { serialIndex.toString() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        AppText(
            text = serial,
            color = RoutineGreen,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(end = 8.dp, top = 4.dp)
        )
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(RoutineGreenSoft),
            contentAlignment = Alignment.Center
        ) {
            val path = mentor.imagePath
            // The file is checked for existence on every recomposition, so a stale or deleted path
            // shows the School icon instead of an empty image slot.
            if (path.isNotBlank() && File(path).exists()) {
                AsyncImage(
                    model = File(path),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    Icons.Default.School,
                    null,
                    Modifier.size(32.dp),
                    tint = RoutineGreen
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(mentor.name, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // The comparison ignores case, so "Guardian" also matches. Any other value, including
            // an empty one, gets the teacher label.
            val rel = if (mentor.relation.equals(
                    "guardian",
                    true
                )
            ) stringResource(R.string.routine_relation_guardian) else stringResource(
                R.string.routine_relation_teacher
            )
            AppText(rel, color = RoutineGreen, fontSize = 13.sp)
            // Each contact line appears only when its field is non-blank. The gmail line is cut to
            // one line and the address to two, both with an ellipsis, while the mobile line has no
            // line limit.
            if (mentor.gmail.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_gmail_line, mentor.gmail),
                    fontSize = 12.sp,
                    color = Color.Gray,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (mentor.mobile.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_mobile_line, mentor.mobile),
                    fontSize = 12.sp,
                    color = Color.Gray
                )
            }
            if (mentor.address.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_address_line, mentor.address),
                    fontSize = 12.sp,
                    color = Color.Gray,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            val trusted = creatorTrusts.value.any {
                it.creatorEmail.equals(mentor.gmail, true) && it.status.equals(
                    "accepted",
                    true
                )
            }
            // Untrusted mentors get the inactive text in red, so the status can be read by colour
            // as well as by wording.
            AppText(
                text = if (trusted) stringResource(R.string.routine_perm_active) else stringResource(
                    R.string.routine_perm_inactive
                ),
                fontSize = 12.sp,
                color = if (trusted) RoutineGreen else Color(0xFFE53935),
                fontWeight = FontWeight.Medium
            )
        }

        // The click lambda is rebuilt only when onEdit or mentor changes, so a new mentor object
        // always sends its own id.
        IconButton(onClick = remember(onEdit, mentor) { {onEdit(mentor.id)} }) { androidx.compose.material3.Icon(
            Icons.Default.Edit,
            null,
            tint = RoutineGreen
        ) }
        // Keyed on mentor, so a click always stores the current entity and never a stale one.
        // Setting the value only asks for confirmation and starts no deletion here.
        IconButton(onClick = remember(mentor) { {confirmDelete.value = mentor} }) { androidx.compose.material3.Icon(
            Icons.Default.Delete,
            null
        ) }
    }
}
