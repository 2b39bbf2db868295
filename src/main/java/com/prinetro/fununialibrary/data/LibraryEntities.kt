package com.prinetro.fununialibrary.data

import kotlin.text.Regex

/**
 * Light language heuristic: Bengali script gives "bn", Arabic script gives "ar", anything else "en".
 */
fun detectLanguage(input: String): String {
    return when {
        // Bengali is checked first, so text with both Bengali and Arabic letters returns "bn".
        Regex("[\u0980-\u09FF]+").containsMatchIn(input) -> "bn"
        Regex("[\u0600-\u06FF]+").containsMatchIn(input) -> "ar"
        else -> "en"
    }
}
