/*
 * Reads the app language saved under "apps_lang" (default "bn") and applies it as a Locale to
 * activities, contexts and Resources. Each entry point sets AppLanguage.code and the JVM default
 * locale, then copies the current configuration with the locale, layout direction and locale list
 * replaced.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import java.util.Locale

fun appLanguageCode(context: Context): String =
    context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        .getString("apps_lang", "bn") ?: "bn"

/**
 * Only "bn" and "ar" get their own locales, and any other code maps to English, so "ur" gives
 * Locale.ENGLISH.
 */
fun appLocaleFor(languageCode: String): Locale = when (languageCode) {
    "bn" -> Locale("bn", "BD")
    "ar" -> Locale("ar")
    else -> Locale.ENGLISH
}

const val EXTRA_LANGUAGE_CHANGED = "language_changed"

/** Applies the saved app language to [activity] as its override configuration. */
fun applyAppLocaleOverride(activity: Activity, newBase: Context) {
    val code = appLanguageCode(newBase)
    AppLanguage.code = code
    val locale = appLocaleFor(code)
    Locale.setDefault(locale)
    val config = Configuration(newBase.resources.configuration).apply {
        setLocale(locale)
        setLayoutDirection(locale)
        setLocales(LocaleList(locale))
    }
    // Android accepts applyOverrideConfiguration only before the activity's resources are first
    // used, so this has to run while the base context is being attached.
    activity.applyOverrideConfiguration(config)
}

/** Force [Resources] to the app-selected language. */
fun Resources.withAppLanguage(): Resources {
    val locale = appLocaleFor(AppLanguage.code)
    val current = configuration.locales[0]
    // Only the language is compared, so a matching language with another country is left as is;
    // otherwise the Resources object is changed in place.
    if (current.language == locale.language) return this
    val config = Configuration(configuration).apply {
        setLocale(locale)
        setLayoutDirection(locale)
        setLocales(LocaleList(locale))
    }
    updateConfiguration(config, displayMetrics)
    return this
}

fun wrapAppLocale(context: Context): Context {
    val code = appLanguageCode(context)
    AppLanguage.code = code
    val locale = appLocaleFor(code)
    Locale.setDefault(locale)
    val config = Configuration(context.resources.configuration).apply {
        setLocale(locale)
        setLayoutDirection(locale)
        setLocales(LocaleList(locale))
    }
    val localized = context.createConfigurationContext(config)
    return LocaleResources(localized, locale)
}

fun updateAppLocale(context: Context, languageCode: String) {
    AppLanguage.code = languageCode
    val locale = appLocaleFor(languageCode)
    Locale.setDefault(locale)

    val appContext = context.applicationContext
    val config = Configuration(appContext.resources.configuration)
    config.setLocale(locale)
    config.setLayoutDirection(locale)
    config.setLocales(LocaleList(locale))
    @Suppress("DEPRECATION")
    appContext.resources.updateConfiguration(config, appContext.resources.displayMetrics)

    // Failures from AppCompat are ignored, and the Resources update above has already been applied
    // by then.
    runCatching {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageCode))
    }
}
