package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.prinetro.fununialibrary.AppText

internal fun applyPdfTheme(requestAutoTheme: () -> Unit, themePrefs: SharedPreferences, pdfThemeState: MutableState<String>, value: String) {
    // "auto" is never written here; the request callback handles it. Other values go under
    // "pdf_reader_theme" with an asynchronous write.
    if (value == "auto") {
        requestAutoTheme()
    } else {
        pdfThemeState.value = value
        themePrefs.edit().putString("pdf_reader_theme", value).apply()
    }
}

internal fun applyKeepOriginal(themePrefs: SharedPreferences, keepOriginalPdfState: MutableState<Boolean>, value: Boolean) {
    keepOriginalPdfState.value = value
    themePrefs.edit().putBoolean("pdf_keep_original", value).apply()
}
/** The reader themes in the order the dialog lists them, with their labels. */
internal val READER_THEMES = listOf("day" to "দিন", "night" to "রাত", "system" to "ফোনের থিম", "auto" to "স্বয়ংক্রিয় (সূর্যোদয়/সূর্যাস্ত)")

/**
 * True when pages are shown in night colours: "night" always, "system" and "auto" when the phone
 * is in dark mode ("auto" follows the phone until its sunrise/sunset times are joined).
 */
internal fun pdfThemeIsNight(theme: String, systemDark: Boolean): Boolean =
    theme == "night" || (theme == "system" || theme == "auto") && systemDark

/** Reader theme choice and whether the PDF's own colours are kept (no night inversion). */
@Composable
fun ReaderThemeDialog(
    theme: String,
    keepOriginal: Boolean,
    onTheme: (String) -> Unit,
    onKeepOriginal: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AppText("থিম") },
        text = {
            Column {
                READER_THEMES.forEach { (key, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onTheme(key) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = theme == key, onClick = { onTheme(key) })
                        AppText(label)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = keepOriginal, onCheckedChange = onKeepOriginal)
                    AppText("পিডিএফের আসল রং রাখুন")
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("ঠিক আছে") } },
    )
}
