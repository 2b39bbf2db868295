/*
 * Revises the pin being edited, or else saves a new pin at the tapped spot, and returns the result
 * for saveServerLink to report.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PdfToolPass

/** Pin-save step — [saveServerLink] runs this off-main, then settles the UI. */
internal suspend fun saveServerLinkPin(
    editing: PageLink.Pin?,
    context: Context,
    mode: String,
    serverId: Int,
    title: String,
    page: Int,
    align: Float,
    path: String,
    spot: PageLink.Spot?,
    ownMarkId: Int
): PageLink.Pin? = if (editing != null) {
    PageLink.revise(context, editing, mode, serverId, title, page, align, path)
} else {
    // With no pin being edited and no spot, null is returned; PdfToolPass.consume is called only
    // when save returns a pin.
    spot?.let {
        PageLink.save(
            context,
            ownMarkId,
            it.page,
            it.x,
            it.y,
            mode,
            serverId,
            title,
            page,
            align,
            path
        )?.also { PdfToolPass.consume(context, "link") }
    }
}
