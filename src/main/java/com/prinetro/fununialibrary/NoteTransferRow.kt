/*
 * Finds the own-book entry whose id matches the saved record, or null.
 */
package com.prinetro.fununialibrary

import android.content.Context

private suspend fun noteTransferRow(
    context: Context, saved: UserOwnBook.Kept
): UserOwnBook.Entry? =
    UserOwnBook.entries(context).firstOrNull { it.id == saved.id }
