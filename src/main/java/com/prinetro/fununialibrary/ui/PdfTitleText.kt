/*
 * Renders the given book title through SmartText as one bold white line at base size 18, cut short
 * with an ellipsis when it does not fit.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.prinetro.fununialibrary.SmartText

internal class PdfTitleText(
	private val bookTitle: String
) : @Composable () -> Unit {
	@Composable
	override operator fun invoke() {
		SmartText(
	text = bookTitle,
	baseFontSize = 18f,
	color = Color.White,
	fontWeight = FontWeight.Bold,
	maxLines = 1,
	overflow = TextOverflow.Ellipsis
)
	}
}
