/*
 * Holds two Bengali text sizes and a no-padding platform style, and draws the app's top bar on a
 * green Surface. The bar stacks a transparent TopAppBar over an optional outlined search field, so
 * the Surface colour and shadow cover both as one block. The search field's text uses the sizes
 * and padding style declared here.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Text sizes (sp) of the Bengali fonts in the app's fields. */
object BnFontMetrics {
    /**
     * Font size in sp for field text; the search field turns it into a TextUnit with .sp.
     */
    const val domTextSp = 16f
    const val homeSearchLineSp = 22f
}

/** Drops the font's extra top and bottom padding, so Bengali glyphs sit centred in a field. */
val bnNoFontPadding = PlatformTextStyle(includeFontPadding = false)

/**
 * The app's plain green top bar: a title (with an optional subtitle), a back arrow when [onBack]
 * is set or a menu button when [onMenuClick] is set, and a search field when [searchQuery] is set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String = stringResource(R.string.app_name),
    subtitle: String? = null,
    searchQuery: String? = null,
    onSearchChange: (String) -> Unit = {},
    onMenuClick: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    primaryGreen: Color = TopBarGreen,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The Surface paints the colour and the 4dp shadow, while TopAppBar below gets a transparent
    // container, so the green runs unbroken under the search field too.
    Surface(color = primaryGreen, shadowElevation = 4.dp) {
        Column {
            TopAppBar(
                title = {
                    Column {
                        Text(title, color = Color.White)
                        // A null or blank subtitle is skipped, so the title sits alone; the
                        // subtitle is white at 0.8 alpha and 12sp, dimmer and smaller than the
                        // title.
                        if (!subtitle.isNullOrBlank()) {
                            Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                        }
                    }
                },
                navigationIcon = {
                    when {
                        // onBack is checked first, so when both callbacks are set only the back
                        // arrow shows; with neither set the navigation slot stays empty.
                        onBack != null -> IconButton(onClick = onBack) {
                            // Both navigation icons are text glyphs at 22sp, not vector icons.
                            Text("←", color = Color.White, fontSize = 22.sp)
                        }
                        onMenuClick != null -> IconButton(onClick = onMenuClick) {
                            Text("☰", color = Color.White, fontSize = 22.sp)
                        }
                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            // Only null hides the field; an empty string still shows it, empty, with the
            // placeholder hint.
            if (searchQuery != null) {
                // The field shows searchQuery and passes each edit to onSearchChange, so its text
                // changes only when the caller passes a new query back in.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearchChange,
                    singleLine = true,
                    placeholder = { Text(LibraryHomeChrome.searchHint) },
                    textStyle = LocalTextStyle.current.copy(
                        fontSize = BnFontMetrics.domTextSp.sp,
                        lineHeight = BnFontMetrics.homeSearchLineSp.sp,
                        platformStyle = bnNoFontPadding,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                        cursorColor = primaryGreen,
                    ),
                )
                // This 8dp spacer adds to the field's 8dp bottom padding, leaving 16dp of green
                // below the field.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
