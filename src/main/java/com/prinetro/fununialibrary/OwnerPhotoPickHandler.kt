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
    private val photoBusyDelegate: MutableState<Boolean>,
    private val photoDelegate: MutableState<ByteArray?>,
    private val photoNameDelegate: MutableState<String>,
    private val photoBitmapDelegate: MutableState<Bitmap?>,
    private val sizePopupDelegate: MutableState<Boolean>,
) {
    suspend fun compute() {
        val picked = withContext(Dispatchers.IO) {
            OwnerPhotoPickLoader(context, uri).compute()
        }
        // Cleared before branching, so every outcome ends the busy state.
        photoBusyDelegate.value = false
        when (picked) {
            is OwnerPhotoPick.Ready -> {
                photoDelegate.value = picked.bytes
                photoNameDelegate.value = picked.name
                // decodeByteArray returns null for undecodable bytes. The bytes and name stay
                // stored even then.
                photoBitmapDelegate.value = BitmapFactory.decodeByteArray(picked.bytes, 0, picked.bytes.size)
            }
            // TooBig and Bad leave the previously chosen photo untouched.
            OwnerPhotoPick.TooBig -> {
                sizePopupDelegate.value = true
            }
            OwnerPhotoPick.Bad -> {
                Toast.makeText(context, "ছবি JPG বা PNG দিন", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
