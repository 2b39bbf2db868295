/*
 * Draws one compact row of a profile that names a user's primary access role as a small round dot
 * and a label, followed by a "+N" count when other roles exist. The label comes from
 * accessRoleLabel, given the context and the primary role string. The dot and both texts use one
 * color, so the row reads as a single badge.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProfileRoleRow(
    private val context: Context,
    private val primaryRole: String,
    private val otherRoles: List<String>,
) {
    @Suppress("NonSkippableComposable")
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 7 dp square is clipped to a circle and placed before the label with a 6 dp gap.
            Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(Color(0xFF0B7D5B)))
            Spacer(modifier = Modifier.width(6.dp))
            // The label is capped at 260 dp wide and two lines so that a long role name cannot
            // push the count out of the row, and any overflow ends in an ellipsis.
            AppText(
                text = accessRoleLabel(context, primaryRole),
                modifier = Modifier.widthIn(max = 260.dp),
                color = Color(0xFF0B7D5B),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Count of the remaining roles beside the primary one
            if (otherRoles.isNotEmpty()) {
                Spacer(modifier = Modifier.width(4.dp))
                // For example, with three entries in otherRoles this shows "+3". The primary role
                // is held apart from otherRoles, so it is not counted here.
                AppText(text = "+${otherRoles.size}", color = Color(0xFF0B7D5B), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
