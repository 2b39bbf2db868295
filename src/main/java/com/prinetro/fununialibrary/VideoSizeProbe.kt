/*
 * Wraps PageVideo.probeMp4 on the typed string as a suspending block.
 */
package com.prinetro.fununialibrary

import kotlinx.coroutines.CoroutineScope

fun videoSizeProbe(typed: String): suspend CoroutineScope.() -> Long = {
    PageVideo.probeMp4(typed)
}
