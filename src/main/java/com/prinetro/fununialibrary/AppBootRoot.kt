/*
 * Gates startup: one launched coroutine opens the enabled databases off the main thread unless the
 * caller reports them already open, then sets mountMain so the next composition mounts the main
 * app. Two paths write mainWarm: the main app's warm callback and a 20-second timer in that same
 * coroutine. StartupTiming marks each stage.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Shows an empty box while the databases open on the IO dispatcher, then mounts the
 * full [FununiaLibraryApp]. Falls back to signalling [onMainReady] after 20 seconds
 * if the main UI never reports ready.
 */
@Composable
fun AppBootRoot(
    databasesAlreadyOpen: Boolean = false,
    onMainReady: () -> Unit = {},
) {
    val context = LocalContext.current
    // Set only by the startup coroutine, after database opening has finished or been skipped.
    var mountMain by remember { mutableStateOf(false) }
    var mainWarm by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (mountMain) {
            MaterialTheme {
                // Keyed on onMainReady and context, so FununiaLibraryApp gets the same callback
                // instance across recompositions until either key changes.
                val onReady: () -> Unit = remember(onMainReady, context) {
                    {
                        StartupTiming.mark("AppBootRoot: main warm")
                        // Setting this before the 20-second delay ends stops the fallback below
                        // from firing.
                        mainWarm = true
                        onMainReady()
                        (context as? Activity)?.reportFullyDrawn()
                    }
                }
                FununiaLibraryApp(
                    suppressOpeningLoader = false,
                    onContentWarm = onReady,
                )
            }
        }
    }

    LaunchedEffect(Unit) {
        StartupTiming.mark("AppBootRoot: start (dbOpen=$databasesAlreadyOpen)")
        if (!databasesAlreadyOpen) {
            withContext(Dispatchers.IO) {
                if (StartupFlags.enableAppDatabase) {
                    // runCatching discards any open failure, so a failing database still lets the
                    // main UI mount.
                    runCatching {
                        AppDatabase.getDatabase(context.applicationContext)
                    }
                }
                if (StartupFlags.enableBookmarkDatabase) {
                    runCatching {
                        BookmarkDatabase.getDatabase(context.applicationContext)
                    }
                }
            }
        }

        // Suspends once so other work queued on this dispatcher can run before the main app is
        // mounted.
        yield()
        StartupTiming.mark("AppBootRoot: mounting FununiaLibraryApp")
        mountMain = true

        // This timer is cancelled along with the effect if AppBootRoot leaves the composition.
        delay(20_000)
        if (!mainWarm) {
            StartupTiming.mark("AppBootRoot: warm fallback 20s")
            mainWarm = true
            onMainReady()
        }
    }
}
