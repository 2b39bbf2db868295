/*
 * Launcher activity whose onCreate restarts the startup timer, opens MainActivity with no
 * transition animation and finishes itself, so it leaves the back stack. Another path first loads
 * the MainActivity class and, when StartupFlags allows, both databases on the IO dispatcher.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lightweight launcher that opens [MainActivity] directly.
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // markProcess resets the timing origin, so the mark below counts from this launch rather
        // than an earlier one in the same process.
        StartupTiming.markProcess()
        StartupTiming.mark("SplashActivity.onCreate → Main direct")
        startActivity(Intent(this, MainActivity::class.java))
        // Zero for both enter and exit animations makes the swap to MainActivity instant, with no
        // slide or fade.
        overridePendingTransition(0, 0)
        finish()
    }

    private fun beginBackgroundThenMain() {
        StartupTiming.mark("Splash → MainActivity (no DB wait)")
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

    /** Pre-warms the main class and databases on IO, then opens [MainActivity]. */
    @Suppress("UNUSED")
    private fun beginBackgroundThenMain0() {
        // MainScope runs on the main thread, so the calls after withContext touch the UI safely.
        // Each preload is wrapped in runCatching, so a failure is dropped and MainActivity still
        // opens.
        MainScope().launch {
            BootSplash.setStatus("ডাটাবেজ খুলছে...")
            withContext(Dispatchers.IO) {
                runCatching { Class.forName(MainActivity::class.java.name) }
                if (StartupFlags.enableAppDatabase) {
                    runCatching { AppDatabase.getDatabase(this@SplashActivity.applicationContext) }
                }
                if (StartupFlags.enableBookmarkDatabase) {
                    runCatching { BookmarkDatabase.getDatabase(this@SplashActivity.applicationContext) }
                }
            }
            // Nothing is started if the activity began finishing during the IO work.
            if (isFinishing) return@launch
            StartupTiming.mark("Splash preload done → MainActivity")
            BootSplash.setStatus("মেইন স্ক্রিন প্রস্তুত হচ্ছে...")
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            overridePendingTransition(0, 0)
            BootSplash.dismiss()
        }
    }

    // Back press is ignored on the launcher.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }
}
