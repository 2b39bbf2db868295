/*
 * Builds the content of a side navigation drawer: a profile header with a role badge and two
 * counters, a scrollable list of menu rows, and a fixed footer band. AppDrawerContent reads the
 * stored profile and viewer through ProfileManager and chooses a role label. Each time the drawer
 * opens, it shows the counts cached in LibraryAccess, recounts on the IO dispatcher with
 * countAccessibleBooks, and writes the result back to that cache. DrawerUserHeader renders the
 * profile data and DrawerRow renders each menu entry, highlighting the row whose route strings
 * match currentScreen. Navigation goes out through the onNavigate route strings and the
 * onDrawerClose callback.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.NoteAlt
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * DrawerPrimary fills the header, the footer and the icon circles, and tints the label and chevron
 * of a selected row. DrawerText and DrawerMuted are the unselected label and chevron tints.
 * DrawerSelected is the background of a selected row.
 */
private val DrawerPrimary = Color(0xFF0B7D5B)
private val DrawerText = Color(0xFF18181B)
private val DrawerMuted = Color(0xFF6B7280)
private val DrawerSelected = Color(0xFFE7F6EF)

/**
 * currentScreen is only compared against fixed route strings to decide which rows are highlighted.
 * isDrawerOpen is used as a key, so each open and each close re-reads the profile and restarts the
 * count effect.
 */
@Composable
fun AppDrawerContent(
    context: Context,
    libraryDao: LibraryDao,
    onNavigate: (String) -> Unit,
    onDrawerClose: () -> Unit,
    isDrawerOpen: Boolean,
    currentScreen: String
) {
    // Remembered without keys, so one ProfileManager is kept across recompositions and is built
    // from the context passed on the first composition.
    val profileManager = remember { ProfileManager(context) }
    // Keyed on isDrawerOpen, so the profile is re-read whenever the drawer toggles and reused
    // between toggles. The first value is shown as the email or ID, the second as the name, and
    // the third as the image path.
    val profile = remember(isDrawerOpen) { profileManager.getProfile() }
    val studentId = profile.first
    val name = profile.second
    val imageUrl = profile.third

    // A user counts as logged in only when the first profile value is non-blank and contains "@".
    // For example, "a@b" gives true, while "12345" gives false even though the header still shows
    // it as "ID: 12345". This flag is only used as a key below.
    val isLoggedIn = !studentId.isNullOrBlank() && studentId.contains("@")
    // Re-read when the drawer toggles or when the login state flips, so the role label follows a
    // sign-in or sign-out.
    val viewer = remember(isDrawerOpen, isLoggedIn) { profileManager.getViewer() }

    // Only the exact value "student" gets the student label. Any other value, including null, gets
    // the public label.
    val roleLabel = if (viewer == "student") stringResource(R.string.drawer_student) else stringResource(R.string.drawer_public)

    // Both counters start from the cached values, clamped so that a negative cache shows 0. For
    // example, a cached value of -1 starts the counter at 0.
    var totalBooksCount by remember { mutableIntStateOf(LibraryAccess.cachedBookCount.coerceAtLeast(0)) }
    var actualFileCount by remember { mutableIntStateOf(LibraryAccess.cachedDownloadCount.coerceAtLeast(0)) }

    // When any key changes, Compose cancels the running coroutine and starts a new one. Closing
    // the drawer therefore stops an unfinished count, and the new run returns at once.
    LaunchedEffect(isDrawerOpen, viewer, isLoggedIn) {
        if (!isDrawerOpen) return@LaunchedEffect

        // Show cached counts right away, then refresh them from the database
        if (LibraryAccess.cachedBookCount >= 0) {
            totalBooksCount = LibraryAccess.cachedBookCount
            // Only the book count is tested against zero, so the download count is clamped on its
            // own in case its cache is still negative.
            actualFileCount = LibraryAccess.cachedDownloadCount.coerceAtLeast(0)
        }

        // The effect awaits this call first, so it finishes before the viewer is re-read and
        // before the count below starts.
        ensureLibraryAccessLoaded(context)

        // The viewer is read again here instead of using the remembered one, so the count uses the
        // value stored at this moment.
        val currentViewer = profileManager.getViewer()
        // The count runs on the IO dispatcher so the database work stays off the main thread. The
        // first value of the pair is the book total and the second is the download total.
        val counts = withContext(Dispatchers.IO) {
            countAccessibleBooks(
                libraryDao = libraryDao,
                context = context,
                viewerKey = currentViewer
            )
        }

        // The screen state is updated first and then the shared cache. The next drawer open, even
        // in a new composition, starts from these numbers. If the effect is cancelled before this
        // point, neither the state nor the cache changes.
        totalBooksCount = counts.first
        actualFileCount = counts.second
        LibraryAccess.cachedBookCount = counts.first
        LibraryAccess.cachedDownloadCount = counts.second
    }

    // The window insets are zeroed so the sheet draws edge to edge. The header adds status-bar
    // padding and the footer adds navigation-bar padding themselves.
    ModalDrawerSheet(
        modifier = Modifier.width(320.dp),
        drawerContainerColor = Color(0xFFF7FAF8),
        windowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Tapping the header calls onNavigate("profile") without calling onDrawerClose, unlike
            // the Profile row, which closes the drawer first.
            DrawerUserHeader(
                name = name,
                email = studentId,
                imageUrl = imageUrl,
                roleLabel = roleLabel,
                bookCount = totalBooksCount,
                downloadCount = actualFileCount,
                onOpenProfile = { onNavigate("profile") }
            )

            HorizontalDivider(
                thickness = 1.dp,
                color = Color(0xFFE4EBE6)
            )

            // weight(1f) gives the menu the space between the header and the footer and makes it
            // scroll when the rows overflow, so the footer stays at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 16.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Home only closes the drawer and never calls onNavigate.
                DrawerRow(
                    label = stringResource(R.string.menu_home),
                    icon = Icons.Default.Home,
                    selected = currentScreen == "home",
                    onClick = { onDrawerClose() }
                )

                // The row is highlighted for either of its two routes but always navigates to
                // reading_schedule.
                DrawerRow(
                    label = stringResource(R.string.menu_reading_routine),
                    icon = Icons.Default.Schedule,
                    selected = currentScreen == "reading_schedule" || currentScreen == "reading_today",
                    onClick = { onDrawerClose(); onNavigate("reading_schedule") }
                )

                DrawerRow(
                    label = stringResource(R.string.menu_my_documents),
                    icon = Icons.Default.Folder,
                    selected = currentScreen == "my_documents",
                    onClick = { onDrawerClose(); onNavigate("my_documents") }
                )

                DrawerRow(
                    label = stringResource(R.string.menu_profile),
                    icon = Icons.Default.AccountCircle,
                    selected = currentScreen == "profile",
                    onClick = { onDrawerClose(); onNavigate("profile") }
                )

                DrawerRow(
                    label = stringResource(R.string.menu_history),
                    icon = Icons.Default.History,
                    selected = currentScreen == "history",
                    onClick = { onDrawerClose(); onNavigate("history") }
                )

                DrawerRow(
                    label = stringResource(R.string.menu_downloads),
                    icon = Icons.Default.Download,
                    selected = currentScreen == "downloadedbook",
                    onClick = { onDrawerClose(); onNavigate("downloadedbook") }
                )

                // Route strings are matched case-sensitively, so "Author" and "Publisher" must
                // keep their capital letters to match currentScreen.
                DrawerRow(
                    label = stringResource(R.string.menu_Author),
                    icon = Icons.Default.NoteAlt,
                    selected = currentScreen == "Author",
                    onClick = { onDrawerClose(); onNavigate("Author") }
                )

                DrawerRow(
                    label = stringResource(R.string.menu_publishers),
                    icon = Icons.Default.Business,
                    selected = currentScreen == "Publisher",
                    onClick = { onDrawerClose(); onNavigate("Publisher") }
                )


                DrawerRow(
                    label = stringResource(R.string.menu_settings),
                    icon = Icons.Default.Settings,
                    selected = currentScreen == "settings",
                    onClick = { onDrawerClose(); onNavigate("settings") }
                )

                // Any of five routes highlights this row, while a tap always goes to best_topics.
                DrawerRow(
                    label = stringResource(R.string.menu_best_topics),
                    icon = Icons.Default.EmojiEvents,
                    selected = currentScreen == "best_topics" || currentScreen == "popular_authors" || currentScreen == "top_readers" || currentScreen == "popular" || currentScreen == "most_read",
                    onClick = { onDrawerClose(); onNavigate("best_topics") }
                )

                // Four related routes highlight this row, and a tap always goes to update.
                DrawerRow(
                    label = stringResource(R.string.menu_update),
                    icon = Icons.Default.Refresh,
                    selected = currentScreen == "update" || currentScreen == "db_update" || currentScreen == "phone_backup" || currentScreen == "data_save",
                    onClick = { onDrawerClose(); onNavigate("update") }
                )


                // Exit is never shown as selected. finishAffinity runs only when the context is an
                // Activity; otherwise the tap just closes the drawer.
                DrawerRow(
                    label = stringResource(R.string.menu_exit),
                    icon = Icons.Default.ExitToApp,
                    selected = false,
                    onClick = {
                        onDrawerClose()
                        (context as? Activity)?.finishAffinity()
                    }
                )
            }

            // Footer band below the scrolling list. navigationBarsPadding keeps its content clear
            // of the system navigation bar, because the sheet's own insets are zero.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DrawerPrimary)
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.AccountBalance,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                AppText(
                    text = stringResource(R.string.drawer_tagline),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Resolves the avatar URL and fallback texts, then draws the avatar, the name, the email or ID,
 * the role pill and the two counters on the primary color. The whole block is clickable and calls
 * onOpenProfile.
 */
@Composable
private fun DrawerUserHeader(
    name: String?,
    email: String?,
    imageUrl: String?,
    roleLabel: String,
    bookCount: Int,
    downloadCount: Int,
    onOpenProfile: () -> Unit
) {
    val rawBaseUrl = "https://library.example/student_api"
    // A slash is appended only when the base lacks one. A relative path such as uploads/a.jpg is
    // added after that slash, while a value starting with "http" is used as it is.
    val baseUrl = if (rawBaseUrl.endsWith("/")) rawBaseUrl else "$rawBaseUrl/"
    // A null or empty path yields null, which makes the avatar show the person icon instead of
    // loading an image.
    val fullImageUrl = if (!imageUrl.isNullOrEmpty()) {
        if (imageUrl.startsWith("http")) imageUrl else baseUrl + imageUrl
    } else null

    // A null or blank name falls back to the guest-user string.
    val displayName = if (name.isNullOrBlank()) stringResource(R.string.drawer_guest_user) else name
    // The cases are checked in order: a blank value shows the not-logged-in string, a value
    // containing "@" is shown as it is, and anything else is prefixed. For example, "12345"
    // becomes "ID: 12345".
    val displayEmail = when {
        email.isNullOrBlank() -> stringResource(R.string.drawer_not_logged_in)
        email.contains("@") -> email
        else -> "ID: $email"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrawerPrimary)
            .statusBarsPadding()
            .clickable(onClick = onOpenProfile)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            if (fullImageUrl != null) {
                // The placeholder and the error image are the same drawable, so a failed load
                // looks the same as one still loading.
                AsyncImage(
                    model = fullImageUrl,
                    contentDescription = "Profile",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    placeholder = painterResource(R.drawable.ic_user_placeholder),
                    error = painterResource(R.drawable.ic_user_placeholder),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = DrawerPrimary
                )
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        AppText(
            text = displayName,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        AppText(
            text = displayEmail,
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The role pill is a fixed 28dp tall with a 14dp corner radius, which rounds its ends
        // fully. A small dot sits before the role label.
        Row(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White.copy(alpha = 0.16f))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFB7F7C8))
            )
            Spacer(modifier = Modifier.width(6.dp))
            AppText(
                text = roleLabel,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The counts are shown exactly as passed in, so a negative number would appear as is. The
        // caller clamps the initial values to zero.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.MenuBook, "মোট কিতাব", Modifier.size(18.dp), tint = Color.White)
            Spacer(modifier = Modifier.width(6.dp))
            AppText(bookCount.toString(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(16.dp))
            Icon(Icons.Default.Download, "ডাউনলোড", Modifier.size(18.dp), tint = Color.White)
            Spacer(modifier = Modifier.width(6.dp))
            AppText(downloadCount.toString(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one menu entry with an icon circle, a label and a trailing icon. The trailing icon
 * defaults to a chevron and no caller here overrides it.
 */
@Composable
private fun DrawerRow(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    trailing: ImageVector = Icons.Default.ChevronRight,
    onClick: () -> Unit
) {
    // Modifier order matters here. The outer 12dp padding comes before the clip, so the highlight
    // is inset from the sheet edges. The clip comes before clickable, so the ripple stays inside
    // the rounded shape. The inner padding comes after clickable, so it is part of the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) DrawerSelected else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(DrawerPrimary),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        // weight(1f) lets the label take the free width and pushes the trailing icon to the end.
        // Long labels are cut to one line with an ellipsis.
        AppText(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (selected) DrawerPrimary else DrawerText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The trailing icon is decorative, with no content description, and switches to the
        // primary tint when the row is selected.
        Icon(
            imageVector = trailing,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) DrawerPrimary else DrawerMuted
        )
    }
}
