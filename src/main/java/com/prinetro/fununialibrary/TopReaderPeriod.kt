/*
 * Maps leaderboard periods to API values, Bengali labels and home-screen titles.
 */
package com.prinetro.fununialibrary

enum class TopReaderPeriod(val api: String, val labelBn: String) {
    MONTH("month", "মাসিক"),
    YEAR("year", "বাৎসরিক"),
    ALL("all", "সবসময\u09bc"),
    ;

    val homeTitleBn: String get() = when (this) {
        MONTH -> "এই মাসে সেরা পাঠক"
        YEAR -> "এই বছরে সেরা পাঠক"
        ALL -> "সবসম\u09dfের সেরা পাঠক"
    }

    val popularAuthorsHomeTitleBn: String get() = when (this) {
        MONTH -> "এই মাসে সর্বাধিক পঠিত বই\u09dfের লেখক"
        YEAR -> "এই বছরে সর্বাধিক পঠিত বই\u09dfের লেখক"
        ALL -> "সর্বাধিক পঠিত বই\u09dfের লেখক"
    }

    companion object {
        /**
         * Trims and lowercases the input, so " Year " gives YEAR; null, blank or unknown values
         * all fall back to MONTH.
         */
        fun fromApi(value: String?): TopReaderPeriod =
            entries.find { it.api == value?.trim()?.lowercase() } ?: MONTH
    }
}
