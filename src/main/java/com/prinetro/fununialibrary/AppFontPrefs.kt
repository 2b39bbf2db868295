/*
 * Keeps per-language font choices for Bengali, English and Arabic in the "app_settings" shared
 * preferences and turns them into Compose font families and Android typefaces. Urdu has no stored
 * choice of its own: lookups map "ur" to "ar", and saving an Arabic choice also writes the Urdu
 * key. Each stored id is checked against its language's options list, so an unknown or stale id
 * falls back to that language's default. saveId commits and then calls reload, which rebuilds the
 * cached families and bumps a Compose state counter so composables reading revision recompose.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.Typeface

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat

import kotlin.jvm.Volatile

object AppFontPrefs {
    private const val PREFS = "app_settings"
    val languages = listOf("bn", "en", "ar")

    const val DEFAULT_BN = "solaimanlipi"
    const val DEFAULT_EN = "sansserifbook"
    const val DEFAULT_AR = "traditional_light"
    const val DEFAULT_UR = "traditional_light"

    const val KEY_BN = "font_bn"
    const val KEY_EN = "font_en"
    const val KEY_AR = "font_ar"
    const val KEY_UR = "font_ur"

    /**
     * This is Compose snapshot state, so a composable that reads revision is invalidated when
     * reload increments it, and that is how new cached families reach the UI.
     */
    private var revisionState = mutableIntStateOf(0)
    val revision: Int get() = revisionState.intValue

    @Volatile var bnFamily: FontFamily = FontFamily(Font(R.font.solaimanlipi, FontWeight.Normal))
        private set
    @Volatile var enFamily: FontFamily = FontFamily(Font(R.font.sansserifbook, FontWeight.Normal))
        private set
    @Volatile var arFamily: FontFamily = FontFamily(Font(R.font.traditional_light, FontWeight.Normal))
        private set
    @Volatile var urFamily: FontFamily = FontFamily(Font(R.font.notonastaliqurdu, FontWeight.Normal))
        private set

    /**
     * Any unrecognised code falls to Bengali, and keyFor, options and langTitle follow the same
     * rule.
     */
    fun defaultId(lang: String) = when (lang) {
        "en" -> DEFAULT_EN
        "ar" -> DEFAULT_AR
        "ur" -> DEFAULT_UR
        else -> DEFAULT_BN
    }

    fun keyFor(lang: String) = when (lang) {
        "en" -> KEY_EN
        "ar" -> KEY_AR
        "ur" -> KEY_UR
        else -> KEY_BN
    }

    fun options(lang: String): List<AppFontOption> = when (lang) {
        "en" -> listOf(
            AppFontOption("sansserifbook", "Sans Serif Book"),
            AppFontOption("roboto", "Roboto"),
            AppFontOption("opensans", "Open Sans"),
            AppFontOption("eduqldhand", "Edu QLD Hand"),
            AppFontOption("caveat", "Caveat"),
            AppFontOption("playwrite", "Playwrite"),
            AppFontOption("monospace", "Monospace"),
        )
        "ar", "ur" -> listOf(
            AppFontOption("traditional_light", "Traditional Light"),
            AppFontOption("traditional_arabic", "Traditional Arabic"),
            AppFontOption("traditional_bold", "Traditional Bold"),
            AppFontOption("amiri", "Amiri"),
            AppFontOption("scheherazade", "Scheherazade"),
            AppFontOption("lateef", "Lateef"),
            AppFontOption("rakkas", "Rakkas"),
            AppFontOption("notonastaliqurdu", "Noto Nastaliq Urdu"),
            AppFontOption("urduruqaa", "Urdu Ruqaa"),
            AppFontOption("gulzar", "Gulzar"),
        )
        else -> listOf(
            AppFontOption("solaimanlipi", "SolaimanLipi"),
            AppFontOption("kalpurush", "Kalpurush"),
            AppFontOption("aitijjhya", "Aitijjhya"),
            AppFontOption("badhon", "Badhon"),
            AppFontOption("chitrok", "Chitrok"),
            AppFontOption("isometra", "Isometra"),
            AppFontOption("dascript", "DA Script"),
        )
    }

    fun langTitle(lang: String) = when (lang) {
        "en" -> "English"
        "ar" -> "العربية"
        "ur" -> "اردو"
        else -> "বাংলা"
    }

    fun readId(context: Context, lang: String): String {
        val storedLang = if (lang == "ur") "ar" else lang
        val allowed = options(storedLang).map { it.id }.toSet()
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(keyFor(storedLang), defaultId(storedLang))
            .orEmpty()
        // A saved id that is no longer in the options list is replaced by the default rather than
        // returned.
        return if (saved in allowed) saved else defaultId(storedLang)
    }

    fun saveId(context: Context, lang: String, id: String) {
        val storedLang = if (lang == "ur") "ar" else lang
        val allowed = options(storedLang).map { it.id }.toSet()
        // An id outside the list is dropped silently, so nothing is written and no reload happens.
        if (id !in allowed) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(keyFor(storedLang), id)
            .also { if (storedLang == "ar") it.putString(KEY_UR, id) }
            .commit()
        reload(context)
    }

    fun resId(fontId: String): Int = when (fontId) {
        "traditional_bold" -> R.font.traditional_bold
        "playwrite" -> R.font.playwrite
        "traditional_light" -> R.font.traditional_light
        "scheherazade" -> R.font.scheherazade
        "sansserifbook" -> R.font.sansserifbook
        "monospace" -> R.font.monospace
        "badhon" -> R.font.badhon
        "caveat" -> R.font.caveat
        "notonastaliqurdu" -> R.font.notonastaliqurdu
        "gulzar" -> R.font.gulzar
        "lateef" -> R.font.lateef
        "rakkas" -> R.font.rakkas
        "roboto" -> R.font.roboto
        "eduqldhand" -> R.font.eduqldhand
        "opensans" -> R.font.opensans
        "amiri" -> R.font.amiri
        "isometra" -> R.font.isometra
        "chitrok" -> R.font.chitrok
        "traditional_arabic" -> R.font.traditional_arabic
        "dascript" -> R.font.dascript
        "kalpurush" -> R.font.kalpurush
        "aitijjhya" -> R.font.aitijjhya
        "urduruqaa" -> R.font.urduruqaa
        else -> R.font.solaimanlipi
    }

    fun familyOf(fontId: String): FontFamily =
        FontFamily(Font(resId(fontId), FontWeight.Normal))

    fun typefaceForLang(context: Context, lang: String): Typeface {
        val persianLang = if (lang == "ur") "ar" else lang
        val fontId = readId(context, persianLang)
        // getFont may return null when the font cannot be loaded, and the platform default is used
        // in that case.
        return ResourcesCompat.getFont(context, resId(fontId)) ?: Typeface.DEFAULT
    }

    fun reload(context: Context) {
        bnFamily = familyOf(readId(context, "bn"))
        enFamily = familyOf(readId(context, "en"))
        arFamily = familyOf(readId(context, "ar"))
        // Urdu reads the Arabic choice, so after the first reload urFamily no longer holds its
        // initial Nastaliq font unless that font is chosen for Arabic.
        urFamily = familyOf(readId(context, "ar"))
        revisionState.intValue++
    }

    /**
     * This reads preferences on each call, unlike familyForLangCode, which returns the families
     * cached by the last reload.
     */
    fun familyForLang(context: Context, lang: String): FontFamily =
        familyOf(readId(context, lang))

    fun familyForLangCode(lang: String): FontFamily = when (lang) {
        "en" -> enFamily
        "ar" -> arFamily
        "ur" -> urFamily
        else -> bnFamily
    }
}

/** One font choice of the font settings: its id (a font resource name) and the name shown. */
data class AppFontOption(val id: String, val label: String)
