/*
 * Supplies Resources for a chosen locale. When the primary locale's language differs, it copies
 * the configuration, sets the locale, layout direction and a one-entry locale list, then writes
 * that into the shared Resources.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import java.util.Locale

class LocaleResources(base: Context, private val locale: Locale) : ContextWrapper(base) {
    override fun getResources(): Resources {
        val res = super.getResources()
        val cfg = res.configuration
        // Only the language is compared, so en-US against en-GB leaves the configuration
        // unchanged.
        if (cfg.locales[0].language != locale.language) {
            val newCfg = Configuration(cfg).apply {
                setLocale(locale)
                setLayoutDirection(locale)
                setLocales(LocaleList(locale))
            }
            @Suppress("DEPRECATION")
            res.updateConfiguration(newCfg, res.displayMetrics)
        }
        return res
    }
}
