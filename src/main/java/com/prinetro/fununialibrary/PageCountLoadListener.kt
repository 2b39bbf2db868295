/*
 * Stores the page count reported when a load completes into a shared Compose int state.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableIntState

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener

internal class PageCountLoadListener(
    private val pageCount: MutableIntState,
) : OnLoadCompleteListener {

    override fun loadComplete(nbPages: Int) {
        pageCount.intValue = nbPages
    }
}
