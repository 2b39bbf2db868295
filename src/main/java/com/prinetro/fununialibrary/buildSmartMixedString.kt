/*
 * Formats plain text into an AnnotatedString through SmartTextFormatter, for a base size and
 * weight. The result is shown in a Material3 Text composable or returned directly by the builder
 * function. Both paths make the same formatter call.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun SmartText(
    text: String,
    modifier: Modifier = Modifier,
    baseFontSize: Float = 16f,
    color: androidx.compose.ui.graphics.Color = Color.Unspecified,
    fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
    fontStyle: FontStyle? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    lineHeight: Float = 1.5f,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    // A null fontWeight becomes Normal before it is used as a remember key.
    val weight = fontWeight ?: FontWeight.Normal
    val fontTick = AppFontPrefs.revision
    // AppFontPrefs.revision is a key, so a change to it reformats the text even when the other
    // inputs stay the same.
    val annotated = remember(text, baseFontSize, weight, fontTick) {
        SmartTextFormatter.format(text, baseFontSize, weight)
    }
    // lineHeight is a multiplier of baseFontSize: with the defaults 16f and 1.5f, each line is 24
    // sp tall.
    androidx.compose.material3.Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontStyle = fontStyle,
        textAlign = textAlign,
        lineHeight = (baseFontSize * lineHeight).sp,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
    )
}

fun buildSmartMixedString(
    text: String,
    baseFontSize: Float,
    weight: FontWeight = FontWeight.Normal
): androidx.compose.ui.text.AnnotatedString = SmartTextFormatter.format(text, baseFontSize, weight)
