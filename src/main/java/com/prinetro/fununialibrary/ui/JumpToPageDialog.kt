/*
 * Keeps the typed text in local state and works out the page number and its validity again on
 * every recomposition. The text field accepts only digits. The error outline shows once something
 * out of range has been typed, and the confirm button is enabled only for a valid page.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.prinetro.fununialibrary.AppText

/** Asks for a page number (1 to [maxPage]); only a page in range is passed to [onJump]. */
@Composable
fun JumpToPageDialog(maxPage: Int, onDismiss: () -> Unit, onJump: (Int) -> Unit) {
    var input by remember { mutableStateOf("") }
    // The field keeps at most six digits, so the largest possible input, 999999, fits in an Int
    // and toIntOrNull gives null only for empty text.
    val page = input.trim().toIntOrNull()
    // With maxPage 0 the range 1..0 is empty, so no input is ever valid; "0" and any number above
    // maxPage are rejected too. A valid result implies page is non-null, so the !! in the confirm
    // button cannot throw.
    val valid = page != null && page in 1..maxPage
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AppText("পৃষ্ঠায় যান") },
        text = {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it.filter(Char::isDigit).take(6) },
                label = { AppText("পৃষ্ঠা নম্বর (1 - $maxPage)") },
                singleLine = true,
                isError = input.isNotEmpty() && !valid,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        },
        confirmButton = {
            TextButton(onClick = { if (valid) onJump(page!!) }, enabled = valid) { Text("যান") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("বাতিল") } },
    )
}
