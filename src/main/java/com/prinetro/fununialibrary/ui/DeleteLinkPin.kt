/*
 * Hands the given link pin and context to PageLink.delete as a suspending call.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageLink

suspend fun deleteLinkPin(context: Context, pin: PageLink.Pin) {
    PageLink.delete(context, pin)
}
