package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable

/**
 * লাইব্রেরির প্রথম কমপোজ স্ক্রিন খোলার স্লট।
 */
object LibraryStartupSlot {
    /**
     * Null until assigned. The composable receives the content to show after it.
     */
    var open: (@Composable (@Composable () -> Unit) -> Unit)? = null
}
