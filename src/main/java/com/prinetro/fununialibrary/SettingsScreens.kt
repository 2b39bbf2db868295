/*
 * Builds the settings pages in Compose, each on SettingsPage, a scaffold with a green top bar and
 * a scrolling column. The hub pages only pass fixed route strings to onOpen. The leaf pages read
 * their current values once into remembered state and, on each tap, update that state and write
 * the new value back at once. PrefChoices handles plain string keys in the app_settings
 * preferences. The card, last-page and widget pages use ContinueCardStyle, LastPagePrefs and
 * LibraryWidgetPrefs instead. A change of app language also restarts MainActivity so the new
 * locale takes effect.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Title text of the settings pages' top bars. */
@Composable
fun SettingsListTitle(text: String) {
    // White bold text, sized for the green top bar that SettingsPage sets.
    AppText(text, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
}

/** Back arrow of the settings pages' top bars. */
@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "ফিরে যান", tint = Color.White)
    }
}

/**
 * The scaffold's inner padding is applied before verticalScroll, so content starts below the top
 * bar. The 16dp padding comes after the scroll, so that margin scrolls with the content.
 */
@Composable
private fun SettingsPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { SettingsListTitle(title) },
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
        ) { content() }
    }
}

/**
 * Padding comes before clickable, so the 4dp gap between cards is not part of the touch area.
 */
@Composable
private fun SettingsLinkRow(label: String, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the label take the free width, which pushes the arrow to the row's
            // end.
            AppText(label, modifier = Modifier.weight(1f), fontSize = 16.sp, color = Color(0xFF1A1A1A))
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color(0xFF1B6B43))
        }
    }
}

@Composable
private fun SettingsChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // Here clickable comes before padding, so the 6dp vertical padding counts as part of the touch
    // area.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button and the row call the same onClick, so tapping either the button or the
        // label selects the option.
        RadioButton(selected = selected, onClick = onClick)
        AppText(label, fontSize = 15.sp, color = Color(0xFF1A1A1A))
    }
}

@Composable
private fun SettingsHeading(text: String) {
    // Adds space above each heading to separate the groups on a page.
    Spacer(Modifier.height(8.dp))
    AppText(text, color = Color(0xFF1B5E20), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
}

/**
 * All PrefChoices keys share this one preferences file.
 */
private fun settingsPrefs(context: Context) = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

/** One app_settings string key edited by a radio list. */
@Composable
private fun PrefChoices(key: String, default: String, options: List<Pair<String, String>>, onSaved: (String) -> Unit = {}) {
    val context = LocalContext.current
    // Read once when the row group enters composition; a null from getString falls back to
    // default. Later changes made elsewhere are not shown until the page is recomposed from
    // scratch.
    var current by remember { mutableStateOf(settingsPrefs(context).getString(key, default) ?: default) }
    options.forEach { (value, label) ->
        SettingsChoiceRow(label, current == value) {
            // Local state changes first so the radio selection moves at once.
            current = value
            // commit writes before it returns, so onSaved, which for the app language restarts
            // MainActivity, runs after the value is stored.
            settingsPrefs(context).edit().putString(key, value).commit()
            // Runs on every tap, even when the tapped value is already selected.
            onSaved(value)
        }
    }
}

/** Route `settings`: the settings hub; [onOpen] gets the page route. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    // onOpen receives exactly these strings; for example, tapping the widget row calls
    // onOpen("widget_setup").
    SettingsPage("সেটিংস", onBack) {
        SettingsLinkRow("ভাষা") { onOpen("language_setup") }
        SettingsLinkRow("ফন্ট") { onOpen("font_setup") }
        SettingsLinkRow("হোম পেজ সাজান") { onOpen("page_setup") }
        SettingsLinkRow("অ্যাপের গঠন") { onOpen("apps_structure_setup") }
        SettingsLinkRow("পিডিএফের ধরন") { onOpen("pdf_kind_setup") }
        SettingsLinkRow("পিডিএফ দেখানো") { onOpen("pdf_show_setup") }
        SettingsLinkRow("সর্বশেষ পড়া কার্ড") { onOpen("last_read_setup") }
        SettingsLinkRow("সর্বশেষ পাতা") { onOpen("last_page_setup") }
        SettingsLinkRow("উইজেট") { onOpen("widget_setup") }
    }
}

/**
 * Pairs of stored code and shown label; both language keys use this one list.
 */
private val settingsLanguages = listOf("bn" to "বাংলা", "en" to "English", "ar" to "العربية")

/** Route `language_setup`: app language (`apps_lang`) and book-data language (`db_lang`). */
@Composable
fun LanguageSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    SettingsPage("ভাষা", onBack) {
        SettingsHeading("অ্যাপের ভাষা")
        // Choosing English, for example, stores apps_lang="en", calls updateAppLocale with "en",
        // then brings MainActivity forward with EXTRA_LANGUAGE_CHANGED set.
        PrefChoices("apps_lang", "bn", settingsLanguages) { code ->
            updateAppLocale(context, code)
            // MainActivity recreates itself on this extra; CLEAR_TOP closes this page above it.
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_LANGUAGE_CHANGED, true)
            )
        }
        SettingsHeading("বইয়ের তথ্যের ভাষা")
        // The book-data language is only saved; nothing reloads here.
        PrefChoices("db_lang", "bn", settingsLanguages)
    }
}

/** Route `apps_structure_setup`: list size and reading-time kind. */
@Composable
fun AppsStructureSetupScreen(onBack: () -> Unit) {
    SettingsPage("অ্যাপের গঠন", onBack) {
        SettingsHeading("বইয়ের তালিকা")
        // The first value of each pair is what gets stored, e.g. "large" for the big list; the
        // second is only the label.
        PrefChoices("search_list_type", "small", listOf("small" to "ছোট তালিকা", "large" to "বড় তালিকা"))
        SettingsHeading("পড়ার সময়ের হিসাব")
        PrefChoices("pdf_time_kind", "best", listOf("best" to "সেরা পাঠক", "routine" to "রুটিন"))
    }
}

/** Route `pdf_kind_setup`: `pdf_view_mode` editor | viewer | bookmarks. */
@Composable
fun PdfKindSetupScreen(onBack: () -> Unit) {
    SettingsPage("পিডিএফের ধরন", onBack) {
        PrefChoices("pdf_view_mode", "editor", listOf("editor" to "এডিটর (সব টুল)", "viewer" to "সাধারণ ভিউয়ার", "bookmarks" to "বুকমার্ক ভিউয়ার"))
    }
}

/** Route `pdf_show_setup`: `pdf_task_mode` same | separate. */
@Composable
fun PdfShowSetupScreen(onBack: () -> Unit) {
    SettingsPage("পিডিএফ দেখানো", onBack) {
        PrefChoices("pdf_task_mode", "same", listOf("same" to "অ্যাপের ভিতরে", "separate" to "আলাদা উইন্ডোতে"))
    }
}

/** Route `last_read_setup`: the continue-reading card design. */
@Composable
fun LastReadSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // After a save the value is read back rather than set to id, so the selection shows whatever
    // ContinueCardStyle.read returns.
    var current by remember { mutableStateOf(ContinueCardStyle.read(context)) }
    SettingsPage("সর্বশেষ পড়া কার্ড", onBack) {
        ContinueCardStyle.all.forEach { id ->
            SettingsChoiceRow(stringResource(ContinueCardStyle.titleRes(id)), current == id) {
                ContinueCardStyle.save(context, id)
                current = ContinueCardStyle.read(context)
            }
        }
    }
}

/** Route `last_page_setup`: reopen the last screen or PDF on start. */
@Composable
fun LastPageSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // One boolean drives both rows, so exactly one of the two is selected at any time.
    var save by remember { mutableStateOf(LastPagePrefs.isSaveEnabled(context)) }
    SettingsPage("সর্বশেষ পাতা", onBack) {
        // Each row sets local state and saves right away; there is no separate save step.
        SettingsChoiceRow("শেষ পাতা মনে রাখুন", save) { save = true; LastPagePrefs.setSaveEnabled(context, true) }
        SettingsChoiceRow("মনে রাখবেন না", !save) { save = false; LastPagePrefs.setSaveEnabled(context, false) }
    }
}

/** Route `widget_setup`: widget on/off, mode and look. */
@Composable
fun WidgetSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Each widget value is read once, when the page first composes.
    var enabled by remember { mutableStateOf(LibraryWidgetPrefs.isEnabled(context)) }
    var mode by remember { mutableStateOf(LibraryWidgetPrefs.mode(context)) }
    // These four are passed as state holders, so SettingsWidgetSetupContent can both read and
    // change them. The content is built once with remember and shown at the end of the page by
    // calling look().
    val bgColor = remember { mutableStateOf(LibraryWidgetPrefs.bgColor(context)) }
    val bgAlpha = remember { mutableFloatStateOf(LibraryWidgetPrefs.bgAlphaPercent(context).toFloat()) }
    val corner = remember { mutableStateOf(LibraryWidgetPrefs.corner(context)) }
    val slotCount = remember { mutableStateOf(LibraryWidgetPrefs.slotCount(context)) }
    val look = remember { SettingsWidgetSetupContent(context, bgColor, bgAlpha, corner, slotCount) }
    SettingsPage("উইজেট", onBack) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("উইজেট চালু", modifier = Modifier.weight(1f), fontSize = 15.sp)
            // Turning the switch updates local state and saves to LibraryWidgetPrefs in the same
            // step.
            Switch(checked = enabled, onCheckedChange = { enabled = it; LibraryWidgetPrefs.setEnabled(context, it) })
        }
        SettingsHeading("কোন বই দেখাবে")
        // Each enum value is paired with its label; a tap stores that Mode and moves the radio
        // selection.
        listOf(
            LibraryWidgetPrefs.Mode.MostRead to "সবচেয়ে বেশি পড়া",
            LibraryWidgetPrefs.Mode.Recent to "সাম্প্রতিক",
            LibraryWidgetPrefs.Mode.Mine to "আমার বাছাই",
        ).forEach { (m, label) ->
            SettingsChoiceRow(label, mode == m) { mode = m; LibraryWidgetPrefs.setMode(context, m) }
        }
        // Keeps the look controls apart from the mode list above.
        Spacer(Modifier.height(12.dp))
        look()
    }
}

/** Route `update`: catalogue update, phone backup and data save; [onOpen] gets the page route. */
@Composable
fun UpdateHubScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    // Same link pattern as the settings hub; for example, the phone-backup row calls
    // onOpen("phone_backup").
    SettingsPage("আপডেট", onBack) {
        SettingsLinkRow("বইয়ের তালিকা আপডেট") { onOpen("db_update") }
        SettingsLinkRow("ফোন ব্যাকআপ") { onOpen("phone_backup") }
        SettingsLinkRow("ডাটা সংরক্ষণ") { onOpen("data_save") }
        SettingsLinkRow("মিডিয়া ড্রাইভ ব্যাকআপ") { onOpen("drive_media") }
    }
}
