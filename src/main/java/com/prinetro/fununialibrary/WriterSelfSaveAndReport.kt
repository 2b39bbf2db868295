/*
 * Saves the writer profile off the main thread, then reports the server reply in a long toast.
 * Only a reply with ok set, and without moved, calls writerDone with the returned writer id.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writerSelfSaveAndReport(
    context: Context,
    writerDone: (Int) -> Unit,
    email: String,
    existing: Int,
    writerLang: MutableState<String>,
    writerType: MutableState<String>,
    writerName: MutableState<String>,
    selectedPhoto: MutableState<ByteArray?>,
    selectedPhotoName: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // json is null when the save yields no reply, and then every check below falls through to the
    // failure toast.
    val json = withContext(Dispatchers.IO) {
        writerSelfSaveJson(
            email,
            context,
            existing,
            writerLang,
            writerType,
            writerName,
            selectedPhoto,
            selectedPhotoName
        )
    }
    // busy is cleared before the reply is inspected, so it resets on success, on failure and on a
    // null reply.
    busy.value = false
    // The error text wins over the message text. When both are missing or blank the result is
    // empty, so the ifBlank defaults below take over.
    val message = json?.optString("error").orEmpty()
        .ifBlank { json?.optString("message").orEmpty() }
    when {
        // moved is checked first, so it wins even when ok is also true; it shows fixed text and
        // does not call writerDone.
        json?.optBoolean("moved") == true -> Toast.makeText(
            context,
            "\u098f\u0987 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u0985\u09a8\u09cd\u09af \u09ab\u09cb\u09a8\u09c7 \u099a\u09be\u09b2\u09c1 \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
            Toast.LENGTH_LONG
        ).show()

        json?.optBoolean("ok") == true -> {
            Toast.makeText(
                context,
                message.ifBlank { "\u09b2\u09c7\u0996\u0995 \u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7" },
                Toast.LENGTH_LONG
            ).show()
            // optInt gives 0 when writerId is missing or not a number.
            writerDone(json.optInt("writerId"))
        }

        else -> Toast.makeText(
            context,
            message.ifBlank { "\u09b2\u09c7\u0996\u0995 \u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf" },
            Toast.LENGTH_LONG
        ).show()
    }
}
