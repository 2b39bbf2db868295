/*
 * Returns the list from fetchNotices as it is, with no filtering or reordering here.
 */
package com.prinetro.fununialibrary

fun pickedNotices(): List<LibraryNotice> = fetchNotices()
