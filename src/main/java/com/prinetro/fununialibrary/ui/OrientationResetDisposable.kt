/*
 * Compose dispose hook that drops any orientation lock on the host activity when the effect leaves
 * composition.
 */
package com.prinetro.fununialibrary.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

/**
 * Reading ended — unlocks the screen orientation, resetting it to [ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED].
 */
internal class OrientationResetDisposable(
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        // When the context is not an Activity, the cast gives null and the reset is skipped.
        val activity = context as? Activity
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
