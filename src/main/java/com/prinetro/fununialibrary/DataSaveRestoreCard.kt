/*
 * Draws the data save and restore area as a white card with rounded corners and a thin border,
 * filled with the screen content. The card keeps no state of its own: every flag, text and counter
 * is a MutableState (plus one AtomicBoolean) owned by the caller and passed through unchanged, so
 * the content reads and writes the same objects the caller sees.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

@Composable
fun DataSaveRestoreCard(
    restoreTitle: MutableState<String>,
    restoreRows: MutableState<List<SaveKindRow>>,
    restoreHint: MutableState<String>,
    saveHalt: AtomicBoolean,
    scope: CoroutineScope,
    context: Context,
    restorePlain: MutableState<File?>,
    restoreOpen: MutableState<Boolean>,
    copying: MutableState<Boolean>,
    copyDetails: MutableState<Boolean>,
    copyStarted: MutableState<Long>,
    copySeen: MutableState<Long>,
    copyPercent: MutableState<Int>,
    copyTitle: MutableState<String>,
    copySummary: MutableState<String>,
    copyName: MutableState<String>,
    copySpeed: MutableState<String>,
    copyTime: MutableState<String>,
    copyLeft: MutableState<String>,
    note: MutableState<String>,
    copyStage: MutableState<String>,
    driveMail: MutableState<String>,
    onDrive: MutableState<Boolean>,
    doneMessage: MutableState<String>
) {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE6E1D6))
    ) {
        // The value DataSaveScreenContent returns is invoked at once with no arguments. Arguments
        // go by position and many share the type MutableState<String>, so their order must match
        // its parameter list exactly, because a swap would still compile.
        DataSaveScreenContent(
            restoreTitle, restoreRows, restoreHint, saveHalt, scope, context,
            restorePlain, restoreOpen, copying, copyDetails, copyStarted, copySeen,
            copyPercent, copyTitle, copySummary, copyName, copySpeed, copyTime,
            copyLeft, note, copyStage, driveMail, onDrive, doneMessage
        )()
    }
}
