package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

// History icon, tinted while the request form is shown
@Composable
internal fun PdfRequestScreen4_1_1_2_4(showForm: MutableState<Boolean>) = Icon(
    Icons.Default.History,
    stringResource(R.string.pdfreq_cd_history),
    tint = if (showForm.value) Color(0xFFB2DFDB) else Color.White
)
