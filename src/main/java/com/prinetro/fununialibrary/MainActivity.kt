package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.core.view.WindowCompat
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity(), LibraryPageHost {
    companion object {
        /** Intent extra that asks to open the profile page. */
        const val EXTRA_OPEN_SUBSCRIPTION = "open_subscription"
    }

    override var openProfile: (() -> Unit)? = null
    override var openDownloadPay: ((Book) -> Unit)? = null
    var alarmOpenPage: Int = 0
    /** Bumped with (time, bookId) when a push asks to read a book. */
    val alarmOpen = MutableStateFlow(0L to 0)
    /**
     * Time-stamped so a repeated request still emits, since a StateFlow skips values equal to its
     * current one.
     */
    val subscriptionOpen = MutableStateFlow(0L)
    /** Bumped with the current time to open the home tab. */
    val homeOpen = MutableStateFlow(0L)
    /** Bumped with (time, bookId) for a push's download action. */
    val downloadOpen = MutableStateFlow(0L to 0)
    /** Bumped with (time, bookId) for a push's details action. */
    val detailOpen = MutableStateFlow(0L to 0)
    /** Book title carried on the opening intent. */
    var alarmBookTitle: String = ""

    /**
     * The app locale override is applied before super so it is in place before the base context is
     * attached.
     */
    override fun attachBaseContext(newBase: Context) {
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    /**
     * Every resource lookup goes through the app language, not only the attached context.
     */
    override fun getResources(): Resources = super.getResources().withAppLanguage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        openProfile = { LibraryPages.open(this, "profile") }
        openDownloadPay = { book ->
            LibraryPageRequest.payBook = book
            LibraryPages.open(this, "profile")
        }

        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The class is found by name; if it or its method is absent, the failure is swallowed and
        // startup continues.
        runCatching {
            Class.forName("com.prinetro.fununialibrary.LibraryHomeEntry")
                .getMethod("install")
                .invoke(null)
        }

        setContent {
            RequestPushPermission()
            FununiaLibraryApp()
            SideEffect { reportFullyDrawn() }
        }
        // The flows are set after the content so it starts with the request already held as the
        // latest value.
        acceptSubscriptionOpen(intent)
        acceptPushOpen(intent)
        AppPush.bootstrap(this)
        refreshLibraryWidget()
    }

    override fun onResume() {
        super.onResume()
        refreshLibraryWidget()
    }

    private fun refreshLibraryWidget() {
        runCatching {
            Class.forName("com.prinetro.fununialibrary.LibraryHomeEntry")
                .getMethod("refreshWidget", Context::class.java)
                .invoke(null, applicationContext)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the current intent so a later recreate or intent lookup sees these extras.
        setIntent(intent)

        if (intent.getBooleanExtra("language_changed", false)) {
            // Removed first so the kept intent cannot trigger another recreate; the push extras on
            // it are skipped here.
            intent.removeExtra("language_changed")
            recreate()
            return
        }

        acceptSubscriptionOpen(intent)
        acceptPushOpen(intent)
    }

    private fun acceptSubscriptionOpen(intent: Intent) {
        if (intent.getBooleanExtra(EXTRA_OPEN_SUBSCRIPTION, false)) {
            // Removed so the same intent, redelivered or kept, does not reopen the profile.
            intent.removeExtra(EXTRA_OPEN_SUBSCRIPTION)
            LibraryPages.open(this, "profile", true)
        }
    }

    private fun intentBookId(intent: Intent): Int {
        fun fromInt(key: String): Int = intent.getIntExtra(key, 0).takeIf { it != 0 } ?: 0
        fun fromString(key: String): Int =
            intent.getStringExtra(key)?.trim()?.toIntOrNull()?.takeIf { it != 0 } ?: 0

        // Zero means absent; keys are tried in this order, ints before strings. Example:
        // open_book_id=0, push_book_id=42 gives 42; bookId=" 17 " gives 17.
        return fromInt("open_book_id").takeIf { it != 0 }
            ?: fromInt("push_book_id").takeIf { it != 0 }
            ?: fromString("bookId").takeIf { it != 0 }
            ?: fromString("push_book_id").takeIf { it != 0 }
            ?: fromString("open_book_id").takeIf { it != 0 }
            ?: fromInt("bookId")
    }

    private fun intentPage(intent: Intent): Int {
        fun fromInt(key: String): Int = intent.getIntExtra(key, 0).takeIf { it > 0 } ?: 0
        fun fromString(key: String): Int =
            intent.getStringExtra(key)?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: 0

        // Only positive pages count; zero, negative or non-numeric values fall through, ending at
        // 0.
        return fromInt("push_page").takeIf { it > 0 }
            ?: fromString("page").takeIf { it > 0 }
            ?: fromString("push_page").takeIf { it > 0 }
            ?: fromString("pageNumber").takeIf { it > 0 }
            ?: fromInt("page")
    }

    private fun acceptPushOpen(intent: Intent) {
        val bookId = intentBookId(intent)
        val page = intentPage(intent)
        val action = (intent.getStringExtra("push_action") ?: "")
            .trim()
            .lowercase()
        val type = (intent.getStringExtra("push_type")
            ?: intent.getStringExtra("type")
            ?: "")
            .trim()
            .lowercase()
        // Blank values of the first two keys are skipped; "title" is taken even if blank.
        alarmBookTitle = intent.getStringExtra("open_book_title")
            ?.takeIf { title -> title.isNotBlank() }
            ?: intent.getStringExtra("push_title")?.takeIf { title -> title.isNotBlank() }
            ?: intent.getStringExtra("title")
            ?: ""

        when (action) {
            "open" -> homeOpen.value = System.currentTimeMillis()
            "read" -> {
                if (bookId != 0) {
                    // Page is set before the flow so a collector reacting to it reads the new
                    // page.
                    alarmOpenPage = page
                    alarmOpen.value = System.currentTimeMillis() to bookId
                } else {
                    homeOpen.value = System.currentTimeMillis()
                }
            }
            "close" -> Unit
            "download" -> {
                if (bookId != 0) {
                    downloadOpen.value = System.currentTimeMillis() to bookId
                } else {
                    homeOpen.value = System.currentTimeMillis()
                }
            }
            "details" -> {
                if (bookId != 0) {
                    detailOpen.value = System.currentTimeMillis() to bookId
                } else {
                    homeOpen.value = System.currentTimeMillis()
                }
            }
            else -> {
                // An unknown action opens a book when an id is present; otherwise only home, book
                // or empty types open home, and any other type does nothing.
                when {
                    bookId != 0 -> {
                        alarmOpenPage = page
                        alarmOpen.value = System.currentTimeMillis() to bookId
                    }
                    type == "home" || type == "" || type == "book" -> {
                        homeOpen.value = System.currentTimeMillis()
                    }
                }
            }
        }
    }
}
