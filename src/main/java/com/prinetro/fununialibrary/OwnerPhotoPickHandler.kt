/*
 * Loads a picked image on the IO dispatcher and applies the outcome to Compose state. A ready pick
 * stores its bytes, its name and a decoded preview bitmap, a too-big pick opens the size popup,
 * and a bad pick shows a toast. photoBusyState is cleared once loading returns, whatever the
 * result.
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

internal class OwnerPhotoPickHandler(
    private val context: Context,
    private val uri: Uri,
    private val photoBusyState: MutableState<Boolean>,
    private val photoState: MutableState<ByteArray?>,
    private val photoNameState: MutableState<String>,
    private val photoBitmapState: MutableState<Bitmap?>,
    private val sizePopupState: MutableState<Boolean>,
) {
    suspend fun compute() {
        val picked = withContext(Dispatchers.IO) {
            OwnerPhotoPickLoader(context, uri).compute()
        }
        photoBusyState.value = false
        when (picked) {
            is OwnerPhotoPick.Ready -> {
                photoState.value = picked.bytes
                photoNameState.value = picked.name
                // decodeByteArray returns null for bytes it cannot decode, leaving the preview
                // empty while the bytes and name stay stored.
                photoBitmapState.value = BitmapFactory.decodeByteArray(picked.bytes, 0, picked.bytes.size)
            }
            OwnerPhotoPick.TooBig -> {
                sizePopupState.value = true
            }
            OwnerPhotoPick.Bad -> {
                Toast.makeText(context, "ছবি JPG বা PNG দিন", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
