package com.prinetro.fununialibrary

import android.content.SharedPreferences

/** Remembers the publisher whose books were opened last. */
fun rememberPublisherOpen(prefs: SharedPreferences, publisherId: Int, publisherName: String) {
    prefs.edit()
        .putInt("last_publisher_id", publisherId)
        .putString("last_publisher_name", publisherName)
        .apply()
}
