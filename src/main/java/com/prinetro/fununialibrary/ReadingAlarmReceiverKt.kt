/*
 * Gets the platform NotificationManager from a context for the reading alarm code.
 */
@file:JvmName("ReadingAlarmReceiverKt")

package com.prinetro.fununialibrary

import android.app.NotificationManager
import android.content.Context

internal fun notifyManager(context: Context): NotificationManager =
    context.getSystemService(NotificationManager::class.java)
