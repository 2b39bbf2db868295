/*
 * Hosts the library app: it applies the app language to its context and resources, composes the
 * drawer-and-top-bar shell around the home content, and turns launch and push intents into
 * navigation signals. Intent extras are parsed into a book id, a page, an action and a type, then
 * removed so a kept intent is not handled twice. The result is published by bumping one of several
 * MutableStateFlows with a fresh timestamp, which Compose code collects. Other pages open through
 * LibraryPages, and onCreate installs the profile and pay callbacks for LibraryPageHost. The
 * composables below read shared state from LibraryHomeChrome and CatalogLifecycle to choose the
 * top bar, drawer and body.
 */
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
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import com.prinetro.fununialibrary.data.detectLanguage
import kotlinx.coroutines.launch

/**
 * Launch intents and new intents both go through acceptSubscriptionOpen and acceptPushOpen. The
 * exception is an intent flagged language_changed, which only recreates the activity.
 */
class MainActivity : ComponentActivity(), LibraryPageHost {
    companion object {
        /** Intent extra that asks to open the profile page. */
        const val EXTRA_OPEN_SUBSCRIPTION = "open_subscription"
    }

    /**
     * Stays null until onCreate assigns it, so callers through LibraryPageHost must handle its
     * absence.
     */
    override var openProfile: (() -> Unit)? = null
    /**
     * Stores the book in LibraryPageRequest.payBook before the profile page opens, so the book is
     * in place first.
     */
    override var openDownloadPay: ((Book) -> Unit)? = null
    /**
     * Page that goes with the next alarmOpen emission; 0 when the intent carried no positive page.
     */
    var alarmOpenPage: Int = 0
    /** Bumped with (time, bookId) when a push asks to read a book. */
    val alarmOpen = MutableStateFlow(0L to 0)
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
     * Runs before onCreate, so the locale override is in place before any resource lookup through
     * this context.
     */
    override fun attachBaseContext(newBase: Context) {
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    /**
     * Wrapping here means every lookup through this activity's getResources passes through
     * withAppLanguage.
     */
    override fun getResources(): Resources = super.getResources().withAppLanguage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        openProfile = { LibraryPages.open(this, "profile") }
        openDownloadPay = { book ->
            LibraryPageRequest.payBook = book
            LibraryPages.open(this, "profile")
        }

        // Makes the window draw behind the system bars, which is why the Scaffold below passes
        // zero content insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The class is looked up by name and install is invoked as a static method. If the class
        // or method is absent, or install throws, runCatching discards the failure and startup
        // continues.
        runCatching {
            Class.forName("com.prinetro.fununialibrary.LibraryHomeEntry")
                .getMethod("install")
                .invoke(null)
        }

        // Composition happens after onCreate returns, so the flows set by the intent handling
        // below already hold their values when the UI first composes.
        setContent {
            RequestPushPermission()
            FununiaLibraryApp()
            // Runs after the composition is applied, so the fully-drawn report follows the first
            // real frame of content.
            SideEffect { reportFullyDrawn() }
        }
        // Subscription is checked first. An intent carrying both kinds of extra opens the profile
        // page and then still processes its push extras.
        acceptSubscriptionOpen(intent)
        acceptPushOpen(intent)
        // Starts push whatever the notification permission. RequestPushPermission may bootstrap
        // again once it learns the permission state.
        AppPush.bootstrap(this)
        refreshLibraryWidget()
        // With "remember last page" on, the first start reopens the last screen or PDF.
        if (savedInstanceState == null) LastPagePrefs.restoreIfNeeded(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each resume as well as in onCreate, so a first start refreshes twice.
        refreshLibraryWidget()
    }

    /**
     * Uses the same reflective pattern as install: refreshWidget(Context) is called statically
     * with the application context, and any failure is dropped.
     */
    private fun refreshLibraryWidget() {
        runCatching {
            Class.forName("com.prinetro.fununialibrary.LibraryHomeEntry")
                .getMethod("refreshWidget", Context::class.java)
                .invoke(null, applicationContext)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent instead of the launch intent.
        setIntent(intent)

        // The extra is removed before recreate so this intent is not read as a language change
        // again. The return skips subscription and push handling for this intent.
        if (intent.getBooleanExtra("language_changed", false)) {
            intent.removeExtra("language_changed")
            recreate()
            return
        }

        acceptSubscriptionOpen(intent)
        acceptPushOpen(intent)
    }

    /**
     * Consumes the flag by removing it before opening the profile page, so a retained intent does
     * not open the page again.
     */
    private fun acceptSubscriptionOpen(intent: Intent) {
        if (intent.getBooleanExtra(EXTRA_OPEN_SUBSCRIPTION, false)) {
            intent.removeExtra(EXTRA_OPEN_SUBSCRIPTION)
            LibraryPages.open(this, "profile", true)
        }
    }

    /**
     * Returns the first non-zero book id across several keys, reading both Int and String extras.
     * getIntExtra yields the default when the extra is stored as a String, hence the two readers.
     * Example: with no Int open_book_id or push_book_id and a String bookId of " 42 ", the result
     * is 42. Negative ids pass; only 0 means none, and 0 is returned when every key fails.
     */
    private fun intentBookId(intent: Intent): Int {
        fun fromInt(key: String): Int = intent.getIntExtra(key, 0).takeIf { it != 0 } ?: 0
        fun fromString(key: String): Int =
            intent.getStringExtra(key)?.trim()?.toIntOrNull()?.takeIf { it != 0 } ?: 0

        return fromInt("open_book_id").takeIf { it != 0 }
            ?: fromInt("push_book_id").takeIf { it != 0 }
            ?: fromString("bookId").takeIf { it != 0 }
            ?: fromString("push_book_id").takeIf { it != 0 }
            ?: fromString("open_book_id").takeIf { it != 0 }
            ?: fromInt("bookId")
    }

    /**
     * Works like intentBookId, but only values above 0 count. The order is push_page Int, page
     * String, push_page String, pageNumber String, then page Int. Example: a String page of "0" is
     * skipped, and with no other key the result is 0, meaning no page.
     */
    private fun intentPage(intent: Intent): Int {
        fun fromInt(key: String): Int = intent.getIntExtra(key, 0).takeIf { it > 0 } ?: 0
        fun fromString(key: String): Int =
            intent.getStringExtra(key)?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: 0

        return fromInt("push_page").takeIf { it > 0 }
            ?: fromString("page").takeIf { it > 0 }
            ?: fromString("push_page").takeIf { it > 0 }
            ?: fromString("pageNumber").takeIf { it > 0 }
            ?: fromInt("page")
    }

    /**
     * Reads every value it needs before removing the extras, then dispatches on push_action. Each
     * signal carries System.currentTimeMillis(), so a repeated request for the same book is still
     * a new value. StateFlow ignores an assignment equal to its current value.
     */
    private fun acceptPushOpen(intent: Intent) {
        val bookId = intentBookId(intent)
        val page = intentPage(intent)
        // A missing action becomes "", which falls to the else branch below.
        val action = (intent.getStringExtra("push_action") ?: "")
            .trim()
            .lowercase()
        // push_type wins over type; the type is only consulted when the action is unrecognised.
        val type = (intent.getStringExtra("push_type")
            ?: intent.getStringExtra("type")
            ?: "")
            .trim()
            .lowercase()
        // The first two sources are chosen only if non-blank. The third, title, is taken even when
        // blank, and "" is used only when all three are absent.
        alarmBookTitle = intent.getStringExtra("open_book_title")
            ?.takeIf { title -> title.isNotBlank() }
            ?: intent.getStringExtra("push_title")?.takeIf { title -> title.isNotBlank() }
            ?: intent.getStringExtra("title")
            ?: ""
        // Removed so the same intent, kept across a recreate, does not repeat the push.
        listOf(
            "open_book_id", "push_book_id", "bookId", "push_page", "page", "pageNumber",
            "push_action", "push_type", "type", "open_book_title", "push_title", "title",
        ).forEach { key -> intent.removeExtra(key) }

        // The actions that need a book (read, download, details) fall back to the home tab when no
        // book id was found. The close action does nothing.
        when (action) {
            "open" -> homeOpen.value = System.currentTimeMillis()
            "read" -> {
                if (bookId != 0) {
                    // Set before the flow so anything reacting to alarmOpen already sees the
                    // matching page.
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
                // For an unknown or missing action, a book id means read that book. Otherwise only
                // the types home, book or empty open the home tab, and any other type with no book
                // does nothing. Example: a plain launcher intent has no extras, so action and type
                // are "" and bookId is 0, which bumps homeOpen.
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

// Top app bar green.
val TopBarGreen = Color(0xFF2E7D32)

/** Asks for the notification permission on Android 13+ and starts push once it is available. */
@Composable
internal fun RequestPushPermission() {
    val context = LocalContext.current
    // Registered during composition, as the result API requires before launch. The callback starts
    // push only on grant, so a denial starts nothing from this path.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            AppPush.bootstrap(context)
        }
    }
    // The Unit key runs this once when the composable enters composition, and again after the
    // activity is recreated.
    LaunchedEffect(Unit) {
        // Below Android 13, posting notifications needs no runtime grant, so push starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            AppPush.bootstrap(context)
            return@LaunchedEffect
        }
        // If already granted, push starts without a dialog; otherwise the permission is requested
        // and the launcher callback decides.
        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") ==
            PackageManager.PERMISSION_GRANTED
        ) {
            AppPush.bootstrap(context)
        } else {
            launcher.launch("android.permission.POST_NOTIFICATIONS")
        }
    }
}

/**
 * Main library shell with a [ModalNavigationDrawer].
 *
 * Drawer swipe gestures stay enabled while the drawer is open or the search query is empty;
 * while a query is typed, swipe-open is disabled.
 */
@Composable
private fun AppRoot() {
    // rememberSaveable keeps the typed text across recreation. It is the query source only when
    // the home content is not bound.
    var localSearch by rememberSaveable { mutableStateOf("") }
    // Precondition: this must be hosted directly by MainActivity, because the cast throws
    // ClassCastException for any other context.
    val activity = LocalContext.current as MainActivity
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val homeBound = LibraryHomeChrome.bound
    // Example: with home bound and LibraryHomeChrome.searchQuery set to "ab", searching is true
    // even when localSearch is empty.
    val searchQuery = if (homeBound) LibraryHomeChrome.searchQuery else localSearch
    val searching = searchQuery.isNotEmpty()
    // Mirror drawer open state into LibraryHomeChrome.
    LibraryHomeChrome.setDrawerOpen(drawerState.isOpen)
    // Back closes the drawer only while it is open; otherwise the press goes to other handlers.
    BackHandler(enabled = drawerState.isOpen) {
        scope.launch { drawerState.close() }
    }
    // Example: a query of "abc" with the drawer closed gives false, so an edge swipe cannot open
    // it. Once the menu button opens the drawer, gestures return so it can be swiped shut.
    val effectiveDrawerGesturesEnabled = drawerState.isOpen || !searching
    // While any path (the update prompt, the db_update page, a notice, a download action) puts a
    // new book list in place the home body is off; it comes back built on the new list.
    val catalogPaused by CatalogLifecycle.paused.collectAsState()
    // The epoch keys the body below: a new value drops the old Content and its remembered state
    // and builds it afresh.
    val catalogRound by CatalogLifecycle.epoch.collectAsState()
    // The update prompt (a newer app build, or a newer book list). It pauses and resumes
    // CatalogLifecycle itself, so its own pause/resume callbacks have nothing left to do here.
    LibraryUpdatePromptHost(
        prefManager = remember { UpdatePreferenceManager(activity) },
        onPauseCatalog = {},
        onResumeCatalog = {},
        onOpenDbUpdate = { LibraryPages.open(activity, "db_update") },
    )
    // Drawer content prefers LibraryDrawerSlot.show when it is set. show?.invoke yields null only
    // when show is null, and only then is MainDrawerSheet used. Opening a screen launches the
    // close animation and opens the page without waiting for it.
    ModalNavigationDrawer(
        gesturesEnabled = effectiveDrawerGesturesEnabled,
        drawerState = drawerState,
        drawerContent = {
            val onOpen: (String) -> Unit = { screen ->
                scope.launch { drawerState.close() }
                LibraryPages.open(activity, screen)
            }
            val onClose: () -> Unit = { scope.launch { drawerState.close() } }
            LibraryDrawerSlot.show?.invoke(onOpen, onClose, LibraryHomeChrome.isInsideSection || LibraryHomeChrome.isInsideBook)
                ?: MainDrawerSheet(onOpen, onClose)
        },
    ) {
        // With zero content insets, inner padding covers only the top bar, leaving system-bar
        // insets to the content of the edge-to-edge window.
        Scaffold(
            containerColor = Color(0xFFF1F2F6),
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            topBar = {
                if (homeBound) {
                    // Pages of the home stack (volumes, notes...) bring their own top bar.
                    if (LibraryHomeChrome.showTopBar) HomeTopBar(
                        title = LibraryHomeChrome.topBarTitle ?: stringResource(R.string.app_name),
                        searchQuery = searchQuery,
                        onSearchChange = { LibraryHomeChrome.searchQuery = it; LibraryHomeChrome.onSearchChange(it) },
                        onMenuClick = { scope.launch { drawerState.open() } },
                        onBackClick = { LibraryHomeChrome.requestPop() },
                        isInsideSection = LibraryHomeChrome.isInsideSection || LibraryHomeChrome.isInsideBook,
                        primaryGreen = TopBarGreen,
                        bookCount = LibraryHomeChrome.bookCount,
                        allbookCount = LibraryHomeChrome.allbookCount,
                    )
                } else {
                    Column {
                        // Writes the query to both localSearch and LibraryHomeChrome.searchQuery,
                        // so the chrome holds the text while home is unbound too.
                        AppTopBar(
                            subtitle = stringResource(R.string.app_sub),
                            searchQuery = localSearch,
                            onSearchChange = { v ->
                                localSearch = v
                                LibraryHomeChrome.searchQuery = v
                            },
                            onMenuClick = { scope.launch { drawerState.open() } },
                            primaryGreen = TopBarGreen,
                        )
                    }
                }
            },
        ) { inner ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner),
            ) {
                // While paused, nothing is composed. After resuming, key(catalogRound) makes a
                // changed epoch produce fresh Content.
                if (!catalogPaused) key(catalogRound) { LibraryHomeChrome.Content() }
            }
        }
    }
}

/** Root composable; wraps [AppRoot] in the optional startup slot and reports when content is shown. */
@Composable
fun FununiaLibraryApp(
    suppressOpeningLoader: Boolean = false,
    onContentWarm: () -> Unit = {},
) {
    // A non-null slot wraps AppRoot in its own composable. onContentWarm then fires only if the
    // slot actually composes the lambda it is given.
    val launch = LibraryStartupSlot.open
    if (launch != null) {
        launch {
            AppRoot()
            LaunchedEffect(Unit) {
                onContentWarm()
            }
        }
    } else {
        AppRoot()
        // Runs once when AppRoot first enters composition.
        LaunchedEffect(Unit) {
            onContentWarm()
        }
    }
}

/**
 * Draws the home-stack top bar: a title row with a back or menu button and a book-count badge,
 * then a search field whose font and text direction follow the typed language. The badge shows
 * bookCount while searching and allbookCount otherwise, each only when above 0. Example: a query
 * of "x" with bookCount 0 shows no badge, even when allbookCount is 120.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeTopBar(
    title: String,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    onMenuClick: () -> Unit,
    onBackClick: () -> Unit,
    isInsideSection: Boolean,
    primaryGreen: Color,
    bookCount: Int,
    allbookCount: Int,
) {
    val ctx = LocalContext.current
    // UI font follows the app language; recomputed when the font revision changes.
    val fontRev = AppFontPrefs.revision
    // Keyed on fontRev, so a font change re-reads the app language and family instead of keeping
    // stale remembered values.
    val interfaceLang = remember(fontRev) { appLanguageCode(ctx) }
    val _bnFontFam = remember(fontRev, interfaceLang) { AppFontPrefs.familyForLangCode(interfaceLang) }
    Surface(
        color = primaryGreen,
        shadowElevation = 4.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TopAppBar(
                title = {
                    Text(
                        title,
                        color = Color.White,
                        fontFamily = _bnFontFam,
                    )
                },
                navigationIcon = {
                    if (isInsideSection) {
                        IconButton(onClick = onBackClick) {
                            Text("←", color = Color.White, fontSize = 22.sp)
                        }
                    } else {
                        IconButton(onClick = onMenuClick) {
                            Text("☰", color = Color.White, fontSize = 22.sp)
                        }
                    }
                },
                actions = {
                    if (searchQuery.isNotEmpty() && bookCount > 0) {
                        Surface(
                            color = Color.White.copy(alpha = 0.18f),
                            shape = RoundedCornerShape(12.dp),
                            modifier = Modifier.padding(end = 8.dp, top = 10.dp, bottom = 10.dp),
                        ) {
                            Text(
                                text = "$bookCount",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = _bnFontFam,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    } else if (searchQuery.isEmpty() && allbookCount > 0) {
                        Surface(
                            color = Color.White.copy(alpha = 0.18f),
                            shape = RoundedCornerShape(12.dp),
                            modifier = Modifier.padding(end = 8.dp, top = 10.dp, bottom = 10.dp),
                        ) {
                            Text(
                                text = "$allbookCount",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = _bnFontFam,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                ),
            )
            // Search field font and direction follow the language of the typed query.
            val searchBlockLang = detectLanguage(searchQuery)
            // Any result other than ar or en falls to the bn family.
            val _homeSearchFont = when (searchBlockLang) {
                "ar" -> AppFontPrefs.arFamily
                "en" -> AppFontPrefs.enFamily
                else -> AppFontPrefs.bnFamily
            }
            val _searchLayoutDir =
                if (searchBlockLang == "ar") LayoutDirection.Rtl
                else LayoutDirection.Ltr
            // Only the text field gets the direction, so Arabic input lays out right to left
            // without flipping the title row.
            CompositionLocalProvider(LocalLayoutDirection provides _searchLayoutDir) {
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearchChange,
                    singleLine = true,
                    placeholder = {
                        Text(
                            LibraryHomeChrome.searchHint,
                            fontFamily = _bnFontFam,
                            color = androidx.compose.ui.graphics.Color.Unspecified,
                        )
                    },
                    textStyle = LocalTextStyle.current.copy(
                        fontSize = BnFontMetrics.domTextSp.sp,
                        fontFamily = _homeSearchFont,
                        lineHeight = BnFontMetrics.homeSearchLineSp.sp,
                        platformStyle = bnNoFontPadding,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                        disabledContainerColor = MaterialTheme.colorScheme.surface,
                        focusedBorderColor = MaterialTheme.colorScheme.outline,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        disabledBorderColor = MaterialTheme.colorScheme.outlineVariant,
                        focusedTextColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        disabledTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        cursorColor = primaryGreen,
                    ),
                )
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
