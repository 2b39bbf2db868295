/*
 * Adapts an (Int) -> Unit callback to open a PDF document picker. It records the requested count
 * in phoneTarget first, then launches the picker.
 */
package com.prinetro.fununialibrary

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState

private class SubscriptionScreenPhonePickerCallback(
    private val phonePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val phoneTarget: MutableIntState
) : (Int) -> Unit {
    override operator fun invoke(count: Int) {
        phoneTarget.intValue = count
        phonePicker.launch(arrayOf("application/pdf"))
    }
}
