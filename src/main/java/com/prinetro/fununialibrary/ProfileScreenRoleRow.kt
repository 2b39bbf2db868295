/*
 * Draws one profile row: a round green badge showing the serial, a 12 dp gap, then the role label.
 * The label comes from accessRoleLabel, and the context is used only for that lookup. The serial
 * is shown exactly as passed.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProfileScreenRoleRow(context: Context, role: String, serial: String) {
    // The row fills the width with 12 dp padding on every side. Children are centred vertically,
    // so the 28 dp badge lines up with a label of one or two lines.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before background, so the green fill is cut to the circle rather than drawn
        // as a square.
        Box(
            modifier =
                Modifier.size(28.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF0B7D5B)),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = serial,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the label all the width left after the badge and the spacer. A longer
        // label wraps onto a second line, then ends in an ellipsis.
        AppText(
            text = accessRoleLabel(context, role),
            modifier = Modifier.weight(1f),
            color = Color(0xFF1F2933),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
