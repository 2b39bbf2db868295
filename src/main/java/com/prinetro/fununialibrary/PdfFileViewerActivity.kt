package com.prinetro.fununialibrary

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.File

/** Standalone native viewer for local PDF files. */
class PdfFileViewerActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Runs before super.attachBaseContext so the override acts on the incoming context.
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_FILE).orEmpty()
        val file = File(path)
        // A missing path or one that is not a file closes the activity before any content is set.
        if (!file.isFile) { finish(); return }
        // An absent or blank title falls back to the file name, e.g. "notes.pdf" shows "notes".
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            .ifBlank { file.nameWithoutExtension }
        setContent {
            PdfPageReader(file = file, title = title, onClose = { finish() })
        }
    }

    /**
     * Callers must put the file path and title under these extra keys.
     */
    companion object {
        const val EXTRA_FILE = "pdf_file"
        const val EXTRA_TITLE = "pdf_title"
    }
}
