/*
 * Forwards to copyRoutineMentorImage and returns its path result unchanged, null included.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri

internal fun copyMentorImage(context: Context, uri: Uri): String? = copyRoutineMentorImage(context, uri)
