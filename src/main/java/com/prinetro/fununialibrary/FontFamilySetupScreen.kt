/*
 * A Compose settings screen where the user picks a font for each language from AppFontPrefs and
 * sees a live preview. Two pieces of state drive it: `selectedLang` chooses the tab, and `picked`
 * maps each language to its chosen font id, loaded from storage with AppFontPrefs.readId. Tapping
 * an option saves it with saveId, replaces `picked` so the preview and check marks recompose, and
 * asks LibraryWidgetUpdater to refresh. The tab row, preview card and option list all read these
 * same two values, so they stay in step.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FontFamilySetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The screen opens on "bn". `picked.getValue` below throws if the selected code is not in
    // AppFontPrefs.languages, so the start value and every tab key must come from that list.
    var selectedLang by remember { mutableStateOf("bn") }
    // `remember` has no keys, so stored ids are read only once, when the screen enters
    // composition. Changes saved elsewhere show only after the screen is recreated.
    var picked by remember {
        mutableStateOf(AppFontPrefs.languages.associateWith { lang -> AppFontPrefs.readId(context, lang) })
    }
    // Only "en" and "ar" get their own sample text. Every other code, including the default "bn",
    // falls through to the else branch.
    val sample = when (selectedLang) {
        "en" -> "The quick brown fox jumps — Fununia Library"
        "ar" -> "\u0628\u0633\u0645 \u0627\u0644\u0644\u0647 \u0627\u0644\u0631\u062d\u0645\u0646 \u0627\u0644\u0631\u062d\u064a\u0645 \u2014 \u0627\u0644\u0633\u0644\u0627\u0645 \u0639\u0644\u06cc\u06a9\u0645"
        else -> "\u09b8\u09b9\u099c\u09c7 \u09aa\u09a1\u09bc\u09c1\u09a8, \u0986\u09b2\u09cd\u09b2\u09be\u09b9\u0995\u09c7 \u09ad\u09be\u09b2\u09cb\u09ac\u09be\u09b8\u09c1\u09a8 \u2014 \u09ab\u09c1\u09a8\u09c1\u09a8\u09bf\u09df\u09be \u09b2\u09be\u0987\u09ac\u09cd\u09b0\u09c7\u09b0\u09c0"
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { SettingsListTitle(stringResource(R.string.settings_topbar_font_setup)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1B6B43)),
            )
        },
        containerColor = Color(0xFFF4F7F5),
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // The hint text is placed above the language tabs.
            AppText(
                text = stringResource(R.string.settings_font_setup_hint),
                fontSize = 14.sp,
                color = Color(0xFF5D6B63),
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The labels are keyed by the same codes as AppFontPrefs.languages. If a code has
                // no entry here, `getValue` throws while the tab is drawn, so a new language also
                // needs a label.
                val langLabel = mapOf(
                    "bn" to stringResource(R.string.lang_bn),
                    "en" to stringResource(R.string.lang_en),
                    "ar" to stringResource(R.string.settings_font_ar_ur),
                )
                // Each tab takes weight(1f), so the tabs share the row width equally, whatever
                // their label lengths.
                AppFontPrefs.languages.forEach { lang ->
                    val on = selectedLang == lang
                    // The clip comes before `clickable`, so the touch ripple stays inside the
                    // rounded shape.
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { selectedLang = lang },
                        color = if (on) Color(0xFF1B6B43) else Color.White,
                        shadowElevation = 1.dp,
                    ) {
                        AppText(
                            text = langLabel.getValue(lang),
                            modifier = Modifier.padding(vertical = 10.dp),
                            color = if (on) Color.White else Color(0xFF0F3B2B),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            AppText(
                text = stringResource(R.string.settings_font_preview),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF1B6B43),
            )
            Spacer(Modifier.height(8.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                shadowElevation = 1.dp,
            ) {
                // The preview uses the font saved for the selected language, so it changes at once
                // when an option is tapped.
                AppText(
                    text = sample,
                    modifier = Modifier.padding(14.dp),
                    fontFamily = AppFontPrefs.familyOf(picked.getValue(selectedLang)),
                    fontSize = 17.sp,
                    color = Color(0xFF1A2E22),
                    lineHeight = 24.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The "ar" tab gets its own list heading. Every other language uses the generic
            // font-list heading.
            AppText(
                text = if (selectedLang == "ar") stringResource(R.string.settings_font_ar_ur_title) else stringResource(R.string.settings_font_list),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF1A1A1A),
            )
            Spacer(Modifier.height(8.dp))
            // `current` is read once per composition, and every row compares its own id against
            // it.
            val current = picked.getValue(selectedLang)
            // The options depend on the selected tab, so switching tabs rebuilds the whole list.
            AppFontPrefs.options(selectedLang).forEach { opt ->
                val on = current == opt.id
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .border(if (on) 2.dp else 1.dp, if (on) Color(0xFF1B6B43) else Color(0xFFD5DDD8), RoundedCornerShape(12.dp))
                        .background(if (on) Color(0xFFE7F6EF) else Color.White)
                        .clickable {
                            // The choice is saved before local state changes, so even if the later
                            // steps fail, the stored value already matches the tap.
                            AppFontPrefs.saveId(context, selectedLang, opt.id)
                            // A new map is built instead of changing the old one in place. Only
                            // assigning a new value to `picked` tells Compose the state changed,
                            // which triggers recomposition.
                            picked = picked.toMutableMap().apply { put(selectedLang, opt.id) }
                            // `runCatching` swallows any error from the widget refresh, so a
                            // failure there never crashes the screen. The font choice has already
                            // been saved and shown.
                            runCatching { LibraryWidgetUpdater.requestUpdate(context.applicationContext) }
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // `defTag` is added only to the option whose id equals `defaultId` for
                        // this language. For example, that option's label becomes its label, then
                        // "  ·  ", then the localized default word.
                        val defTag = if (opt.id == AppFontPrefs.defaultId(selectedLang)) {
                            "  ·  ${stringResource(R.string.settings_font_default)}"
                        } else {
                            ""
                        }
                        // The option's label is drawn in the option's own font, so the name also
                        // works as a preview.
                        Text(
                            text = opt.label + defTag,
                            fontFamily = AppFontPrefs.familyOf(opt.id),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color(0xFF1A1A1A),
                        )
                        Spacer(Modifier.height(4.dp))
                        // The sample is shown again in the option's font, cut to one line, so
                        // every row stays the same height.
                        Text(
                            text = sample,
                            fontFamily = AppFontPrefs.familyOf(opt.id),
                            fontSize = 14.sp,
                            color = Color(0xFF5D6B63),
                            maxLines = 1,
                        )
                    }
                    // Only the selected row gets the check icon. Unselected rows leave that space
                    // empty.
                    if (on) {
                        Icon(Icons.Default.CheckCircle, null, Modifier.size(22.dp), tint = Color(0xFF1B6B43))
                    }
                }
            }
        }
    }
}
