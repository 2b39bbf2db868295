/*
 * Draws one student's routine entry as a card row: a photo or placeholder, text lines from the
 * entity, and trailing controls. There are two forms. The detailed ColumnScope extension adds edit
 * and delete buttons, and the compact class, rendered through its invoke operator, shows only the
 * name, the code and a check mark when selected. Both load the photo only when imagePath is
 * non-blank and the file exists. The detailed form never edits or deletes by itself: it passes the
 * id to onEdit and writes the student into the caller-owned confirmDelete state.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.prinetro.fununialibrary.data.RoutineStudentEntity

import java.io.File
import androidx.compose.material.icons.filled.Check

/**
 * The detailed card. The confirmDelete state is shared with the caller, so whatever reads that
 * state decides what happens after the delete button is pressed; this function only writes to it.
 */
@Composable
private fun ColumnScope.RoutineStudentCardContent(
    student: RoutineStudentEntity,
    onEdit: (Long) -> Unit,
    confirmDelete: MutableState<RoutineStudentEntity?>
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The modifier order matters: size, then clip, then background. This makes the soft green
        // fill and the cropped photo take the 10dp rounded shape. Putting background before clip
        // would paint square corners behind the image.
        Box(
            Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(RoutineGreenSoft),
            contentAlignment = Alignment.Center
        ) {
            // Show the stored photo only when the file is still on disk, otherwise a placeholder icon
            if (student.imagePath.isNotBlank() && File(student.imagePath).exists()) {
                // Coil loads the File off the main thread. Crop fills the full 64dp square and
                // trims any overflow, so photos of any aspect ratio keep the same card layout.
                AsyncImage(
                    model = File(student.imagePath),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = RoutineGreen
                )
            }
        }
        // This RowScope weight gives the text column all the width left after the 64dp box and the
        // two icon buttons. That keeps the buttons pinned to the right edge even when the text is
        // long.
        Column(
            Modifier
                .weight(1f)
                .padding(start = 12.dp)
        ) {
            AppText(
                student.studentName,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
            AppText(
                stringResource(R.string.routine_id_line, student.studentCode),
                color = Color.Gray,
                fontSize = 13.sp
            )
            AppText(
                stringResource(R.string.routine_class_line, student.className),
                color = Color.Gray,
                fontSize = 13.sp
            )
            // The match ignores case, so "Guardian" or "GUARDIAN" selects the guardian label. Any
            // other value, including an empty string, falls through to the teacher label.
            AppText(
                text = if (student.routineSetterRole.equals("guardian", ignoreCase = true)) {
                    stringResource(R.string.routine_setter_guardian)
                } else {
                    stringResource(R.string.routine_setter_teacher)
                },
                color = RoutineGreen,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            // Blank fields (empty or whitespace only) are skipped entirely, so cards vary in
            // height. The ellipsis limits of 1, 2 and 3 lines cap how tall the gmail, address and
            // lessons lines can grow.
            if (student.gmail.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_gmail_line, student.gmail),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (student.address.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_address_line, student.address),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (student.bookTitles.isNotBlank()) {
                AppText(
                    stringResource(R.string.routine_lessons_line, student.bookTitles),
                    color = RoutineGreen,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 4.dp),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Only the id is handed out, so the caller must look the record up again to edit it.
        IconButton(
            onClick = { onEdit(student.id) },
            content = { Icon(Icons.Default.Edit, contentDescription = null, tint = RoutineGreen) }
        )
        // Pressing delete only stores this student as a non-null value in the shared state. No
        // record is removed here.
        IconButton(
            onClick = { confirmDelete.value = student },
            content = { Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) }
        )
    }
}

/**
 * The compact form holds the entity and a selection flag given at construction. Because invoke is
 * a member extension on ColumnScope, it must be called with both the instance and a ColumnScope
 * receiver in scope.
 */
private class RoutineStudentCardContent(
    private val student: RoutineStudentEntity,
    private val isSelected: Boolean,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The path is read once and reused for both the existence check and the image model,
            // so both refer to the same value.
            val imagePath = student.imagePath
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(RoutineGreenSoft),
                contentAlignment = Alignment.Center,
            ) {
                // A path that is set but whose file has been removed still falls back to the
                // person icon rather than a broken image.
                if (imagePath.isNotBlank() && File(imagePath).exists()) {
                    AsyncImage(
                        model = File(imagePath),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = null,
                        tint = RoutineGreen,
                    )
                }
            }
            // With weight(1f), the name column takes the leftover width, so the optional check
            // icon sits at the far end.
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                AppText(
                    text = student.studentName,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = stringResource(R.string.routine_id_line, student.studentCode),
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
            }
            // When the card is not selected, nothing is drawn and no space is reserved, so the
            // text column widens to the row's end.
            if (isSelected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = RoutineGreen,
                )
            }
        }
    }
}
