/*
 * Renders a fixed-width panel for a Google Drive save, with a bold heading, the name of the item
 * being saved, a progress bar and a whole-number percentage. The bar and the percentage both read
 * the same MutableFloatState, so setting its floatValue from elsewhere moves them together. The
 * value is used as a fraction from 0 to 1.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GoogleDriveSavingContent(
    activeName: String,
    progress: MutableFloatState,
) {
    Column(
        modifier = Modifier
            .padding(20.dp)
            .width(280.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            stringResource(R.string.gdrive_saving),
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Long names are cut to two lines with an ellipsis, so the panel keeps its 280 dp width
        // and limited height.
        AppText(
            text = activeName,
            color = Color(0xFF5D6B63),
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(16.dp))
        LinearProgressIndicator(
            progress = { progress.floatValue },
            modifier = Modifier.fillMaxWidth(),
            color = DriveGreen,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // toInt truncates, so 0.999 shows as 99% and only exactly 1.0 shows as 100%.
        AppText(
            text = "${(progress.floatValue * 100).toInt()}%",
            fontSize = 12.sp,
            color = Color.Gray,
        )
    }
}
