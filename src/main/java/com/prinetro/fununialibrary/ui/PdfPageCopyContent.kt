/*
 * Draws a small floating popup menu with two tappable rows, and each row calls one of the two
 * callbacks passed to the constructor. The class implements the composable function type, so an
 * instance can fill a `@Composable () -> Unit` slot and draws itself when invoked. It holds no
 * state of its own, and what a tap does is left entirely to the caller's lambdas. The modifier
 * order in each chain decides how the shadow, the clipping and the touch area appear.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText

private class PdfPageCopyContent(
    private val onCopyTranslate: () -> Unit,
    private val onCopySelectClose: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The shadow is applied before the clip, so it is drawn outside the rounded shape rather
        // than cut off by it. The menu width is fixed at 168dp whatever its labels need.
        Column(
            modifier = Modifier
                .width(168.dp)
                .shadow(8.dp, RoundedCornerShape(12.dp))
                .clip(RoundedCornerShape(12.dp))
                .background(androidx.compose.ui.graphics.Color.White)
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The clip comes before clickable so the press ripple stays inside the 8dp rounded
            // corners. The padding comes after clickable so the whole padded row responds to taps,
            // not just the icon and text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onCopyTranslate)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription keeps accessibility services from announcing the icon,
                // and the text beside it labels the row.
                Icon(
                    imageVector = Icons.Default.Translate,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF1B6B43),
                )
                Spacer(Modifier.width(8.dp))
                AppText("অনুবাদ", color = Color(0xFF212121), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            // This row has the same layout as the first, but a tap calls onCopySelectClose. Unlike
            // the first row, its label has no SemiBold weight.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onCopySelectClose)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFC62828),
                )
                Spacer(Modifier.width(8.dp))
                AppText("বন্ধ", color = Color(0xFF212121), fontSize = 14.sp)
            }
        }
    }
}
