package com.prinetro.fununialibrary

import kotlin.jvm.Volatile

/** Current app UI language code. */
object AppLanguage {
    /**
     * Volatile so a change on one thread is seen on others; stays "bn" until a locale function
     * sets it.
     */
    @Volatile var code: String = "bn"
}
