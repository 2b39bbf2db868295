/*
 * Fills the app's slot objects with feature-module composables, and refreshes the widget off the
 * main thread. The drawer slot stays null until install assigns it.
 */
package com.prinetro.fununialibrary

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** feature-module-এর স্লটগুলো install করে। */
object LibraryHomeEntry {
    @JvmStatic
    fun install() {
        LibraryStartupSlot.open = { proceed -> LibraryStartupGate(proceed) }
        LibraryHomeSlot.show = { LibraryHome() }
        // Before a route reaches onOpen, the open callback closes the drawer.
        LibraryDrawerSlot.show = { onOpen, onClose, canPop ->
            LibraryViewModel(androidx.compose.ui.platform.LocalContext.current.applicationContext).AppDrawer(
                openScreenRoute = {
                    onClose()
                    onOpen(it)
                },
                closeDrawer = onClose,
                isSubpage = canPop,
            )
        }
    }

    /** উইজেট আপডেট করো */
    @JvmStatic
    fun refreshWidget(context: Context) {
        // Each call launches on a new IO-dispatched scope with the applicationContext, and
        // runCatching swallows any failure of the update request.
        CoroutineScope(Dispatchers.IO).launch { runCatching { LibraryWidgetUpdater.requestUpdate(context.applicationContext) } }
    }
}
