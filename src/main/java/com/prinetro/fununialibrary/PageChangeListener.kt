/*
 * Copies each page change reported by the viewer into two Compose int states, updating the current
 * page index and the total page count together.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableIntState

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener

internal class PageChangeListener(
    private val pageIndex: MutableIntState,
    private val pageCount: MutableIntState,
) : OnPageChangeListener {

    override fun onPageChanged(page: Int, pageCountTotal: Int) {
        pageIndex.intValue = page
        pageCount.intValue = pageCountTotal
    }
}
