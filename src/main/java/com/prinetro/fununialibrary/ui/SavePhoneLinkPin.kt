package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PdfToolPass

import java.io.File

/** Pin-save step — [savePhoneLink] runs this off-main, then settles the UI. */
internal suspend fun savePhoneLinkPin(
    formKind: String,
    phone: File?,
    editing: PageLink.Pin?,
    context: Context,
    targetId: Int,
    title: String,
    page: Int,
    align: Float,
    spot: PageLink.Spot?,
    ownMarkId: Int
): PageLink.Pin? {
    val isPhoneForm = formKind == "phone"
    // Only phone links carry a file path: the picked file, else the one already stored on the pin
    val path = if (isPhoneForm) {
        // A blank picked path falls back to the file already stored on the pin; with neither, the
        // path is empty.
        phone?.absolutePath?.takeIf { it.isNotBlank() } ?: editing?.targetFile.orEmpty()
    } else ""
    // An existing pin is revised in place; spot and ownMarkId are used only when creating.
    return if (editing != null) {
        PageLink.revise(
            context,
            editing,
            formKind,
            targetId,
            title,
            page,
            align,
            path
        )
    } else {
        // A new pin needs a spot, so without one the result is null.
        spot?.let {
            // consume runs only when save returns a pin; edits never call it.
            PageLink.save(
                context,
                ownMarkId,
                it.page,
                it.x,
                it.y,
                formKind,
                targetId,
                title,
                page,
                align,
                path
            )?.also { PdfToolPass.consume(context, "link") }
        }
    }
}
