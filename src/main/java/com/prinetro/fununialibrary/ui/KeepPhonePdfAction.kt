/*
 * Wraps UserOwnBook.keepFile, posting each progress fraction to the main looper into phoneProgress
 * and passing phoneStop's current value as the stop check.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableFloatState
import com.prinetro.fununialibrary.UserOwnBook
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** Keeps the copied PDF as the user's own book and returns its status */
internal suspend fun keepPhonePdf(
    context: Context,
    copied: File,
    label: String,
    phoneProgress: MutableFloatState,
    phoneStop: AtomicBoolean
): UserOwnBook.Kept? {
    // The result is passed back unchanged: null or a Kept whose status the caller inspects.
    return UserOwnBook.keepFile(
        context,
        copied,
        label,
        { fraction ->
            Handler(Looper.getMainLooper()).post {
                // Negative fractions are ignored, leaving the previous progress value shown.
                if (fraction >= 0f) phoneProgress.floatValue = fraction
            }
        },
        { phoneStop.get() }
    )
}
