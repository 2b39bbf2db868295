/*
 * Splits a string into styled runs for mixed-script display. Arabic-script runs are found first,
 * and the text between them goes to appendNonArabic, which splits it again into Latin, digit,
 * punctuation and whitespace runs and everything else. Arabic-script and Latin runs are drawn 2 sp
 * larger than the base size, and the remaining text uses the Bengali family at the base size. Font
 * families are read from AppFontPrefs on every call.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

object SmartTextFormatter {
    /**
     * The + makes a whole run of Arabic-script code points one match, so a single font choice
     * covers the whole word.
     */
    private val arabicRegex = Regex("""[\u0600-\u06FF\u0750-\u08FF\uFB50-\uFEFF]+""")
    /**
     * Because \s is included, even a lone space between two Bengali words is styled with the
     * English family at the larger size.
     */
    private val englishRegex = Regex("""[a-zA-Z0-9\s.,!?:;()'"\-]+""")
    /**
     * A run counts as Urdu if it contains any one of these letters.
     */
    private val urduMarkRegex = Regex("""[\u0679\u067E\u0686\u0688\u0691\u06BE\u06C1\u06D2\u06D3\u06AF\u0698]""")

    fun format(text: String, baseFontSize: Float, weight: FontWeight = FontWeight.Normal): AnnotatedString {
        if (text.isEmpty()) return AnnotatedString("")
        val bn = AppFontPrefs.bnFamily
        val en = AppFontPrefs.enFamily
        val ar = AppFontPrefs.arFamily
        val ur = AppFontPrefs.urFamily

        return buildAnnotatedString {
            var lastIndex = 0
            val arabicMatches = arabicRegex.findAll(text)

            // lastIndex marks the end of what has been appended; each match first appends the gap
            // before it, so every character is appended once, in order.
            arabicMatches.forEach { matchResult ->
                // নন-আরবি অংশ প্রসেস করা
                val nonArabicPart = text.substring(lastIndex, matchResult.range.first)
                if (nonArabicPart.isNotEmpty()) {
                    appendNonArabic(nonArabicPart, baseFontSize, weight, bn, en)
                }

                // আরবি বা উর্দু অংশ প্রসেস করা
                val word = matchResult.value
                // চেক করছি এটি উর্দু কি না (উর্দু নির্দিষ্ট লেটার থাকলে উর্দু স্টাইল প্রয়োগ হবে)
                val isUrdu = urduMarkRegex.containsMatchIn(word)
                val targetFont = if (isUrdu) ur else ar

                withStyle(SpanStyle(
                    fontSize = (baseFontSize + 2).sp,
                    fontWeight = weight,
                    fontFamily = targetFont
                )) {
                    append(word)
                }
                // range.last is inclusive, hence the +1.
                lastIndex = matchResult.range.last + 1
            }

            // টেক্সটের শেষ অংশ প্রসেস করা
            if (lastIndex < text.length) {
                // Appends the tail after the last Arabic-script run, or the whole text when there
                // is none.
                appendNonArabic(text.substring(lastIndex), baseFontSize, weight, bn, en)
            }
        }
    }

    private fun AnnotatedString.Builder.appendNonArabic(
        text: String,
        baseFontSize: Float,
        weight: FontWeight,
        bn: androidx.compose.ui.text.font.FontFamily,
        en: androidx.compose.ui.text.font.FontFamily
    ) {
        var currentIdx = 0
        // Example: "বই ABC ১" gives "বই" in bn at the base size, " ABC " in en at +2 sp, and "১"
        // in bn, since Bengali digits are not matched.
        englishRegex.findAll(text).forEach { match ->
            // সাধারণ বাংলা/হিন্দি টেক্সট (ডিফল্ট বাংলা ফন্ট)
            val plain = text.substring(currentIdx, match.range.first)
            if (plain.isNotEmpty()) {
                withStyle(SpanStyle(fontSize = baseFontSize.sp, fontWeight = weight, fontFamily = bn)) {
                    append(plain)
                }
            }
            // ইংরেজি বা সংখ্যার অংশ
            withStyle(SpanStyle(
                fontSize = (baseFontSize + 2).sp,
                fontWeight = weight,
                fontFamily = en
            )) {
                append(match.value)
            }
            currentIdx = match.range.last + 1
        }
        // বাকি অংশ (যদি কিছু থাকে)
        if (currentIdx < text.length) {
            // Appends text after the last English match, or all of it when nothing matched.
            withStyle(SpanStyle(fontSize = baseFontSize.sp, fontWeight = weight, fontFamily = bn)) {
                append(text.substring(currentIdx))
            }
        }
    }
}
