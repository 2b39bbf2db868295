/*
 * Builds the viewer's status line: the current page over the total page count, prefixed by a label
 * for whichever tool mode is on, drawn as padded white 12sp text. The first true flag in a fixed
 * order picks the prefix. Reading each state's value during composition makes the label redraw
 * when any of them changes.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText

/* ───────── page-count / mode status ───────── */
@Composable
internal fun PdfPageCountLabel(
    pdfPageCount: Int,
    highlightMode: MutableState<Boolean>,
    currentPage: State<Int>,
    drawMode: MutableState<Boolean>,
    textMode: MutableState<Boolean>,
    commentMode: MutableState<Boolean>,
    ruleMode: MutableState<Boolean>,
    audioMode: MutableState<Boolean>,
    videoMode: MutableState<Boolean>,
    linkMode: MutableState<Boolean>,
    imageMode: MutableState<Boolean>,
    copyTextMode: MutableState<Boolean>
) {
    // The order sets priority: highlight, draw, text, comment, rule, audio, video, link, image,
    // then copy-text. With highlight and draw both on, only the highlight prefix appears. With no
    // mode on, page 3 of 10 gives just "3 / 10", and the page is shown as given.
    val text = if (highlightMode.value) "টেনে দাগ দিন  ·  ${currentPage.value} / $pdfPageCount"
    else if (drawMode.value) "হাত দিয়ে আঁকুন  ·  ${currentPage.value} / $pdfPageCount"
    else if (textMode.value) "চাপ দিয়ে লিখুন  ·  ${currentPage.value} / $pdfPageCount"
    else if (commentMode.value) "কমেন্ট বসান  ·  ${currentPage.value} / $pdfPageCount"
    else if (ruleMode.value) "সমান্তরাল দাগ  ·  ${currentPage.value} / $pdfPageCount"
    else if (audioMode.value) "অডিও বসান  ·  ${currentPage.value} / $pdfPageCount"
    else if (videoMode.value) "ভিডিও বসান  ·  ${currentPage.value} / $pdfPageCount"
    else if (linkMode.value) "লিংক বসান  ·  ${currentPage.value} / $pdfPageCount"
    else if (imageMode.value) "ইমেজ বসান  ·  ${currentPage.value} / $pdfPageCount"
    else if (copyTextMode.value) "টেনে বক্স বানান · ট্যাপ → অনুবাদ/বন্ধ  ·  ${currentPage.value} / $pdfPageCount"
    else "${currentPage.value} / $pdfPageCount"
    AppText(
        text, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), Color.White, fontSize = 12.sp
    )
}
