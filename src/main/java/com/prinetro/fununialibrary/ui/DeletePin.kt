/*
 * Removes a pin by handing it, with the context, to PageLink.delete.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageLink

/** Deletes a pin. */
internal suspend fun deletePin(
    context: Context,
    pin: PageLink.Pin
) {
    PageLink.delete(context, pin)
}
