package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.data.RoutineStudentEntity
import java.io.File

/**
 * Row body for a student card: thumbnail, name with code, and a check when selected.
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
            // Read once so the check and the image model use the same path.
            val imagePath = student.imagePath
            // A fixed 48dp rounded square, so every card stays the same height whether it shows a
            // photo or the icon.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(RoutineGreenSoft),
                contentAlignment = Alignment.Center,
            ) {
                // A blank path skips the file lookup, and a path whose file no longer exists shows
                // the Person icon instead of an image.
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
            // weight(1f) lets the text take the leftover width, which keeps the check icon pinned
            // at the row's end.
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
