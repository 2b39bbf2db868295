/*
 * Disposal result for a Compose effect. When disposed, it cancels autofill and restores the view's
 * earlier importantForAutofill value, passed in as prev.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.autofill.AutofillManager

class SuppressPasswordAutofillDisposable(
    private val composeAutofill: AutofillManager?,
    private val context: Context,
    private val view: View,
    private val prev: Int
) : DisposableEffectResult {
    /**
     * A null Compose AutofillManager skips only its own cancel, and the other two steps still run.
     */
    override fun dispose() {
        composeAutofill?.cancel()
        cancelPasswordAutofill(context)
        view.importantForAutofill = prev
    }
}
