package com.prinetro.fununialibrary

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.prinetro.fununialibrary.data.Book

class LibraryPagesActivity : ComponentActivity(), LibraryPageHost {
    override var openProfile: (() -> Unit)? = null
    override var openDownloadPay: ((Book) -> Unit)? = null

    /**
     * The locale is applied before super so the base context already uses it.
     */
    override fun attachBaseContext(newBase: Context) {
        applyAppLocaleOverride(newBase)
        super.attachBaseContext(newBase)
    }

    /**
     * Every resource lookup goes through the app language, not only the first one.
     */
    @Suppress("DEPRECATION")
    override fun getResources(): Resources =
        super.getResources().withAppLanguage()

    @Suppress("RedundantSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to the profile screen, no subscription, an empty shelf tree and
        // node 0.
        val screen = intent.getStringExtra("screen") ?: "profile"
        val subscription = intent.getBooleanExtra("open_subscription", false)
        val shelfTree = intent.getStringExtra(
            LibraryPages.EXTRA_SHELF_TREE,
        ) ?: ""
        val shelfNode = intent.getIntExtra(LibraryPages.EXTRA_SHELF_NODE, 0)
        setContent {
            // The close callback finishes this Activity.
            LibraryPagesRoot(screen, subscription, shelfTree, shelfNode) { finish() }
        }
    }
}
