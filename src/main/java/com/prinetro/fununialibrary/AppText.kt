/*
 * Draws text with Material3 Text in a font family picked from the language code that
 * detectLanguage returns for the text, unless the caller passes fontFamily. Every other parameter
 * is handed to Text unchanged, and the only branch is whether the text is an AnnotatedString.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.prinetro.fununialibrary.data.detectLanguage

/**
 * The app's text: the font chosen in the font settings for the text's script (bn, ar, en), unless
 * the caller names a family. Plain strings and annotated (mixed-script) strings alike.
 */
@Composable
fun AppText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    style: TextStyle = LocalTextStyle.current,
) {
    // The value of AppFontPrefs.revision is read here and then dropped; nothing below uses it.
    AppFontPrefs.revision
    // detectLanguage sees the whole string, so mixed-script text gets one family for the single
    // code it returns.
    val family = fontFamily ?: AppFontPrefs.familyForLangCode(detectLanguage(text.toString()))
    // An AnnotatedString goes to Text as is, so its span styles stay; any other CharSequence goes
    // through toString, which keeps only its characters.
    if (text is AnnotatedString) {
        Text(text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight,
            fontFamily = family, textAlign = textAlign, lineHeight = lineHeight,
            overflow = overflow, softWrap = softWrap, maxLines = maxLines, style = style)
    } else {
        Text(text.toString(), modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight,
            fontFamily = family, textAlign = textAlign,
            lineHeight = lineHeight, overflow = overflow, softWrap = softWrap, maxLines = maxLines, style = style)
    }
}
