/*
 * Prepares a picked image on the IO dispatcher and routes the three possible outcomes of
 * prepareOwnerPhoto into Compose state. A ready photo fills the bytes, name and preview bitmap, a
 * too-big photo raises the size popup flag, and a bad one shows a toast. The busy flag is cleared
 * on every outcome.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pickPublisherPhoto(
    context: Context,
    uri: Uri,
    photoBusyState: MutableState<Boolean>,
    photoState: MutableState<ByteArray>,
    photoNameState: MutableState<String>,
    photoBitmapState: MutableState<Bitmap?>,
    sizePopupState: MutableState<Boolean>
) {
    // Only the preparation runs on the IO dispatcher, and the state writes below happen after it
    // returns to the caller's context.
    when (val picked = withContext(Dispatchers.IO) { prepareOwnerPhoto(context, uri) }) {
        is OwnerPhotoPick.Ready -> {
            photoBusyState.value = false
            photoState.value = picked.bytes
            photoNameState.value = picked.name
            // The preview is decoded from the same bytes that are stored, and decodeByteArray
            // yields null for undecodable data, which leaves the preview empty.
            photoBitmapState.value = android.graphics.BitmapFactory.decodeByteArray(picked.bytes, 0, picked.bytes.size)
        }
        OwnerPhotoPick.TooBig -> {
            photoBusyState.value = false
            sizePopupState.value = true
        }
        OwnerPhotoPick.Bad -> {
            photoBusyState.value = false
            Toast.makeText(context, "ছবি JPG বা PNG দিন", Toast.LENGTH_SHORT).show()
        }
    }
}
