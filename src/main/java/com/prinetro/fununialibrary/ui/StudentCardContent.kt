/*
 * Draws one student's row inside a caller's column: a 52 dp rounded thumbnail, three text lines
 * and an optional check mark. The photo is loaded from a local file path on the student record,
 * with a person icon as fallback. The code and class labels are filled into string resources.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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

// Card body for one student in the routine student picker: photo, name, code, class and a check mark when selected.
@Composable
private fun ColumnScope.StudentCardContent(
    student: RoutineStudentEntity,
    selected: Boolean
) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val imagePath = student.imagePath
        // Fixed 52 dp square clipped to 8 dp corners; the soft green fill shows behind the
        // fallback icon.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(RoutineGreenSoft),
            contentAlignment = Alignment.Center
        ) {
            // A blank path, or a file no longer on disk, shows the icon instead of giving the
            // loader a missing file.
            if (imagePath.isNotBlank() && File(imagePath).exists()) {
                // Crop fills the whole square, cutting the longer side of non-square photos.
                AsyncImage(
                    model = File(imagePath),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(Icons.Default.Person, contentDescription = null, tint = RoutineGreen)
            }
        }
        // Weight 1f gives the text all width left after the thumbnail, keeping the check mark at
        // the row's end.
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
            AppText(student.studentName, fontWeight = FontWeight.SemiBold)
            // Code and class are inserted into formatted resource strings, so label wording comes
            // from the resources.
            AppText(stringResource(R.string.routine_id_line, student.studentCode), color = Color.Gray, fontSize = 12.sp)
            AppText(stringResource(R.string.routine_class_line, student.className), color = Color.Gray, fontSize = 12.sp)
        }
        // Unselected cards omit the icon rather than reserving its space, so the text column
        // widens.
        if (selected) Icon(Icons.Default.Check, contentDescription = null, tint = RoutineGreen)
    }
}
