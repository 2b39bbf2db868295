package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val BookGreen = Color(0xFF1B6B43)

// A labelled button showing the current choice; tapping it opens a dialog listing the options.
@Composable
private fun IdPick(label: String, value: Int, options: List<Pair<Int, String>>, onPick: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // The first option whose id equals value supplies the label. If nothing matches, including
    // value 0 when no option has id 0, the fallback text is shown.
    val selectedLabel = options.firstOrNull { it.first == value }
        ?.let { "${it.first} · ${it.second.ifBlank { "নাম নেই" }}" } ?: "বাছাই নেই"
    Column(horizontalAlignment = Alignment.Start) {
        Text(label, fontWeight = FontWeight.Bold, color = BookGreen)
        TextButton(onClick = { open = true }) { Text(selectedLabel) }
    }
    if (open) {
        // confirmButton is left empty because tapping any row already picks and closes.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {},
            dismissButton = { TextButton({ open = false }) { Text("বাতিল") } },
            text = {
                // Bounded height so the list scrolls when the options overflow.
                Column(
                    modifier = Modifier
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // This always passes 0, whatever the options are, and closes the dialog.
                    TextButton({ onPick(0); open = false }) { Text("এন্ট্রি করা হবে না") }
                    // With an empty list, the 0 choice still appears above this notice.
                    if (options.isEmpty()) {
                        Text(
                            "এই জিমেইলে কিছু নেই",
                            color = Color(0xFF5D6B63)
                        )
                    }
                    // Blank names get the same fallback text as the button label.
                    options.forEach { (id, name) ->
                        TextButton({ onPick(id); open = false }) { Text("$id · ${name.ifBlank { "নাম নেই" }}") }
                    }
                }
            }
        )
    }
}
