/*
 * Returns a lambda that, when run, stores the given entry in deleteId.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState

private fun deleteEntryAction(
    deleteId: MutableState<UserOwnBook.Entry?>,
    entry: UserOwnBook.Entry,
) = {
    deleteId.value = entry
}
