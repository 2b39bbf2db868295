/*
 * Draws a popup body that lists the given roles as numbered, bordered cards inside a scrolling
 * column with a height cap, then shows a button that closes the popup. The close happens only
 * through the shared showRolesPopup state, which the button sets to false. Each card's serial is
 * 1-based and follows the app language.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The order of roleList sets the serial on each row. The context goes to the language check and to
 * every row.
 */
internal class ProfileRolesContent(
    private val roleList: List<String>,
    private val context: Context,
    private val showRolesPopup: MutableState<Boolean>
) {
    /**
     * Because this is an operator invoke, an instance is drawn by calling it like a function
     * inside a composable scope.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = stringResource(R.string.profile_roles_title),
                color = Color(0xFF1A1A1A),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            AppText(
                text = stringResource(R.string.profile_roles_order),
                modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
                color = ProfileMuted,
                fontSize = 12.sp
            )

            // heightIn keeps a short list at its natural height and lets a longer one scroll past
            // 360dp. rememberScrollState keeps the scroll offset across recompositions. An empty
            // roleList leaves this column with no children.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The language is checked again for each role. The serial is index + 1, so the
                // third role (index 2) gets 3, or toBengali(3) when the code is "bn".
                roleList.forEachIndexed { index, role ->
                    val roleNumber = if (appLanguageCode(context) == "bn") {
                        toBengali(index + 1)
                    } else {
                        (index + 1).toString()
                    }

                    // Each role gets its own rounded, bordered card, and spacedBy(8.dp) on the
                    // parent puts the gaps between cards.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF4FBF8),
                        border = BorderStroke(1.dp, Color(0xFFD8EEE4))
                    ) {
                        // The row gets the serial already formatted as a string, so it does no
                        // numbering itself.
                        ProfileScreenRoleRow(
                            context = context,
                            role = role,
                            serial = roleNumber
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // This only writes false to the shared state. The popup closes only if the caller
            // reads showRolesPopup.
            Button(
                onClick = { showRolesPopup.value = false },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ProfileGreen,
                    contentColor = Color.White
                )
            ) {
                AppText(
                    text = stringResource(R.string.profile_roles_ok),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
