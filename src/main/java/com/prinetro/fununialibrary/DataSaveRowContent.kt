/*
 * Shows where backups go and, when not on Drive, lets the user pick a local folder. Reading
 * onDrive and folderLabel from the caller's MutableState redraws the row whenever either changes.
 * With onDrive true the fixed Drive path appears and the picker button is hidden; otherwise the
 * stored folder label and the button show. The button only starts the picker, and the chosen Uri
 * goes to whatever callback registered the launcher.
 */
package com.prinetro.fununialibrary

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Save path row: shows the backup folder, and a folder picker button when not saving to Drive.
@Composable
internal fun DataSaveRowContent(
    folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    onDrive: MutableState<Boolean>,
    folderLabel: MutableState<String>,
) {
    Row(
        modifier =
            androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment =
            Alignment.CenterVertically,
    ) {
        // Weight 1 gives the text column all width the button leaves free, so a long path wraps
        // instead of pushing the button out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "সেভের পাথ",
                color = androidx.compose.ui.graphics.Color(0xFF0E7A45),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text =
                    if (onDrive.value) {
                        "FununiaLibrary/Backup"
                    } else {
                        // Shown as stored, so the caller decides how the picked folder is worded.
                        folderLabel.value
                    },
                modifier =
                    androidx.compose.ui.Modifier.padding(
                        top = 6.dp,
                    ),
                color = androidx.compose.ui.graphics.Color(
                    0xFF3E5348,
                ),
                fontSize = 14.sp,
            )
        }
        // Spacer and button are added together, so the Drive case has no trailing gap.
        if (!onDrive.value) {
            Spacer(modifier = androidx.compose.ui.Modifier.width(12.dp))
            // The null is the launcher's input, so the picker opens with no starting location.
            Button(
                onClick = { folderPicker.launch(null) },
                shape = RoundedCornerShape(10.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = androidx.compose.ui.graphics.Color(
                            0xFF1B6B43,
                        ),
                    ),
            ) {
                Text(
                    text = "ফোল্ডার",
                )
            }
        }
    }
}
