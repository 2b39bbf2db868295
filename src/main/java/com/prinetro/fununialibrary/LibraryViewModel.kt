package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.AppDatabase

/** The library's state holder for the shell; its drawer is [AppDrawerContent]. */
class LibraryViewModel(private val context: Context) {

    /**
     * The drawer that [LibraryDrawerSlot] shows. Counts reload each time the drawer opens; Home is
     * marked while the home screen shows its top level.
     */
    @Composable
    fun AppDrawer(
        openScreenRoute: (String) -> Unit,
        closeDrawer: () -> Unit,
        isSubpage: Boolean,
    ) {
        val libraryDao = remember { AppDatabase.getDatabase(context).libraryDao() }
        AppDrawerContent(
            // The activity, so the exit row can finish it.
            context = LocalContext.current,
            libraryDao = libraryDao,
            onNavigate = openScreenRoute,
            onDrawerClose = closeDrawer,
            isDrawerOpen = LibraryHomeChrome.drawerOpen,
            currentScreen = if (isSubpage) "" else "home",
        )
    }
}
