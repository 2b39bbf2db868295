/*
 * Returns the link pins that PageLink.read gives for ownMarkId, passing the context through.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageLink

suspend fun readLinkPins(context: Context, ownMarkId: Int): List<PageLink.Pin> =
    PageLink.read(context, ownMarkId)
