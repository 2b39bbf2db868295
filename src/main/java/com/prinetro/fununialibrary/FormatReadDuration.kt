/*
 * Turns a millisecond count into a readable duration, once with fixed Bengali text and once
 * through string resources. Both truncate to whole seconds and show the largest nonzero unit.
 */
package com.prinetro.fununialibrary

import android.content.Context

/** Bengali human duration: hours and minutes, hours, minutes or seconds. */
fun formatReadDuration(ms: Long): String {
    val totalSec = ms / 1000
    val minutes = totalSec / 60
    val hours = minutes / 60
    // Negative or sub-second input falls through to the seconds case, so 999 ms shows zero
    // seconds.
    return when {
        // For 3,900,000 ms: 3900 s, 65 min and 1 h, and 65 % 60 = 5 gives one hour and five
        // minutes.
        hours > 0 && minutes % 60 > 0 -> "$hours ঘণ্টা ${minutes % 60} মিনিট"
        hours > 0 -> "$hours ঘণ্টা"
        minutes > 0 -> "$minutes মিনিট"
        else -> "$totalSec সেকেন্ড"
    }
}

/** Same shape as above, but built from localized string resources. */
fun formatReadDuration(context: Context, ms: Long): String {
    val totalSec = ms / 1000
    val minutes = totalSec / 60
    val hours = minutes / 60
    // Minutes left over after whole hours. At 7,200,000 ms this is 120 % 60 = 0, so only the hours
    // string is used.
    val restMinutes = minutes % 60
    return when {
        hours > 0 && restMinutes > 0 ->
            context.getString(R.string.author_duration_hm, hours, restMinutes)
        hours > 0 ->
            context.getString(R.string.author_duration_h, hours)
        minutes > 0 ->
            context.getString(R.string.author_duration_m, minutes)
        else ->
            context.getString(R.string.author_duration_s, totalSec)
    }
}
