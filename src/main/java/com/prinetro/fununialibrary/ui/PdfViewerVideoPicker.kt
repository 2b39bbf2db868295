/*
 * Copies a picked video off the main thread. If the copy fails, it shows an error toast; otherwise
 * it stores the file and moves the form to its name step.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import com.prinetro.fununialibrary.PageVideo
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickVideoFile(
    context: Context,
    uri: Uri,
    videoNameText: MutableState<String>,
    videoNameFile: MutableState<File?>,
    videoForm: MutableState<String?>
) {
    // A null result means the copy failed.
    val file = withContext(Dispatchers.IO) {
        PageVideo.copyIn(context, uri)
    }

    // On failure, none of the three states change.
    if (file == null) {
        Toast.makeText(
            context,
            "ভিডিও নেওয়া যায়নি। ১০০০ জিবি মধ্যে রাখুন।",
            Toast.LENGTH_LONG
        ).show()
        return
    }

    // Clears any earlier name so naming starts empty.
    videoNameText.value = ""
    videoNameFile.value = file
    videoForm.value = "name"
}
