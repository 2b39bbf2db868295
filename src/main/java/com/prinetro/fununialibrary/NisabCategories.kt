/*
 * Syncs admin data, ignoring any failure, then returns fetched phone categories.
 */
package com.prinetro.fununialibrary

import android.content.Context

suspend fun Context.nisabCategories(): List<PhoneCategory> {
    runCatching { HomePageSetup.syncAdminFromServer(this) }
    return fetchPhoneCategories(this)
}
