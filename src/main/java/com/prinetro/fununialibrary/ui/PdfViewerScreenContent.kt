package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText

/**
 * PDF ভিউয়ারের টেক্সট কন্টেন্ট সেকশন: লোডিং অবস্থা, মূল লেখা, বাংলা অনুবাদ ও বিল/খরচের লাইন।
 */
private class PdfViewerScreenContent(
    private val copyBusy: MutableState<Boolean>,
    private val translateBusy: MutableState<Boolean>,
    private val copyText: MutableState<String?>,
    private val translateBangla: MutableState<String?>,
    private val translateSource: MutableState<String>,
    private val translateBillLine: MutableState<String>,
    private val translateCostLine: MutableState<String>,
) {
    @Composable
    fun Content() {
            // The 420.dp cap bounds the panel, and the inner verticalScroll lets longer text
            // scroll inside that limit.
            Column(
                Modifier
                    .heightIn(max = 420.dp)
            ) {
                // Order matters: when both flags are true, only the copy spinner shows, and the
                // text sections appear only when neither task is busy.
                when {
                    copyBusy.value -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1B6B43), strokeWidth = 3.dp)
                            AppText("লেখা আনা হচ্ছে…", Modifier.padding(start = 12.dp))
                        }
                    }
                    translateBusy.value -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp), color = Color(0xFF1565C0), strokeWidth = 3.dp)
                            AppText("বাংলায় অনুবাদ হচ্ছে…", Modifier.padding(start = 12.dp))
                        }
                    }
                    else -> {
                        // This scroll state lives only inside this branch, so showing a spinner
                        // discards it and the text reopens scrolled to the top.
                        val scroll = rememberScrollState()
                        // A null copied text becomes empty, so the "মূল লেখা" label still shows
                        // above an empty body.
                        val text = copyText.value.orEmpty()
                        // Direction is decided once from the copied text and applies only to the
                        // original-text block below. Labels and the translation keep the
                        // surrounding layout direction.
                        val rtl = text.looksMostlyRtl()
                        Column(
                            Modifier.verticalScroll(scroll),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            AppText("মূল লেখা", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF616161))
                            CompositionLocalProvider(
                                LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
                            ) {
                                SelectionContainer {
                                    AppText(
                                        copyText.value.orEmpty(),
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        textAlign = if (rtl) TextAlign.Right else TextAlign.Left,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            val b = translateBangla.value
                            // The translation header, source and body appear only when the
                            // translation is non-null and non-blank.
                            if (!b.isNullOrBlank()) {
                                AppText(
                                    "বাংলা অনুবাদ",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color(0xFF1565C0),
                                )
                                // Source text is shown only when it differs from the copied text
                                val ctx = translateSource.value
                                // A null copied text never equals a non-blank source, so the
                                // source line shows in that case.
                                if (ctx.isNotBlank() && ctx != copyText.value) {
                                    AppText(
                                        ctx,
                                        fontSize = 12.sp,
                                        color = Color(0xFF757575),
                                        modifier = Modifier.padding(top = 2.dp),
                                    )
                                }
                                SelectionContainer {
                                    AppText(
                                        b,
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                            // The bill line wins, and the cost line is shown only when the bill
                            // line is blank.
                            val line = translateBillLine.value.ifBlank { translateCostLine.value }
                            if (line.isNotBlank()) {
                                // Error-like messages are highlighted in red
                                val col = when {
                                    // Matching is by substring, so any message meant to show in
                                    // red must keep one of these fragments.
                                    line.contains("টাকা লোড") ||
                                        line.contains("সাপোর্ট") ||
                                        line.contains("লগইন") ||
                                        line.contains("নেটওয়ার্ক") -> Color(0xFFC62828)
                                    else -> Color(0xFF6B7280)
                                }
                                AppText(
                                    line,
                                    fontSize = 12.sp,
                                    color = col,
                                    modifier = Modifier.padding(top = 8.dp),
                                )
                            }
                        }
                    }
                }
            }
    }
}
