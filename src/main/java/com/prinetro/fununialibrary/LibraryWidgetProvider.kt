/*
 * Keeps an app widget refreshed: system update and enable callbacks, update broadcasts and a
 * custom mode-change broadcast all lead to one background refresh that calls LibraryWidgetUpdater.
 * The mode-change path first stores the mode from the intent extra through LibraryWidgetPrefs.
 * Each refresh holds the broadcast open with goAsync until its IO coroutine ends.
 */
package com.prinetro.fununialibrary

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LibraryWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        refreshAsync(context)
    }

    override fun onEnabled(context: Context) {
        refreshAsync(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_SET_MODE -> {
                // getStringExtra yields null when the extra is missing, and that null is passed
                // straight to fromKey.
                val mode = LibraryWidgetPrefs.Mode.fromKey(intent.getStringExtra(EXTRA_MODE))
                LibraryWidgetPrefs.setMode(context.applicationContext, mode, false)
                refreshAsync(context)
            }
            // Handled here instead of passing to super.onReceive, which would dispatch to onUpdate.
            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> refreshAsync(context)
            else -> super.onReceive(context, intent)
        }
    }

    private fun refreshAsync(context: Context) {
        // goAsync keeps the broadcast alive after onReceive returns, and the finally block calls
        // finish even when requestUpdate throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                LibraryWidgetUpdater.requestUpdate(context.applicationContext)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_SET_MODE = "com.prinetro.fununialibrary.WIDGET_SET_MODE"
        const val EXTRA_MODE = "mode"
    }
}
