/*
 * Loads a picked image off the main thread and writes the outcome into Compose state. Accepted
 * bytes become the selected photo, its name and a decoded preview. An oversized pick opens the
 * size dialog, and a rejected one shows a short toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handlePickedPhoto(
    context: Context,
    uri: Uri,
    photoBusy: MutableState<Boolean>,
    selectedPhoto: MutableState<ByteArray?>,
    selectedPhotoName: MutableState<String?>,
    previewPhoto: MutableState<Bitmap?>,
    showSizeDialog: MutableState<Boolean>
) {
    // preparePickedPhoto runs on Dispatchers.IO, and the state writes below run only after
    // withContext returns, back on the caller's dispatcher.
    when (val pick = withContext(Dispatchers.IO) { preparePickedPhoto(context, uri) }) {
        is OwnerPhotoPick.Ready -> {
            // Each branch clears photoBusy itself, so the busy flag is reset whichever result
            // comes back.
            photoBusy.value = false
            selectedPhoto.value = pick.bytes
            selectedPhotoName.value = pick.name
            // decodeByteArray returns null for bytes it cannot decode, which leaves no preview
            // even though the bytes are kept.
            previewPhoto.value =
                BitmapFactory.decodeByteArray(
                    pick.bytes,
                    0,
                    pick.bytes.size
                )
        }

        OwnerPhotoPick.TooBig -> {
            photoBusy.value = false
            showSizeDialog.value = true
        }

        OwnerPhotoPick.Bad -> {
            photoBusy.value = false
            Toast.makeText(context, "\u099b\u09ac\u09bf JPG \u09ac\u09be PNG \u09a6\u09bf\u09a8", Toast.LENGTH_SHORT).show()
        }
    }
}
