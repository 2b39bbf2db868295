/*
 * Lists explanation modes with their lookup keys and Bengali labels.
 */
package com.prinetro.fununialibrary

enum class TranslateExplainMode(val key: String, val labelBn: String) {
    SARF("sarf", "ছরফী"),
    NAHW("nahw", "নাহবী"),
    BALAGHA("balagha", "বালাগাত"),
    QURAN("quran", "কুরআন"),
    HADITH("hadith", "হাদিস"),
    FIQH("fiqh", "ফিক্বহ"),
    ;

    companion object {
        /**
         * Matches keys ignoring case but without trimming, so " sarf" misses; null, like any
         * unknown key, gives null instead of a default.
         */
        fun fromKey(raw: String?): TranslateExplainMode? =
            entries.find { it.key.equals(raw.orEmpty(), ignoreCase = true) }
    }
}
