/*
 * Builds the app's navigation drawer as a Compose sheet: a header with the stored user profile and
 * two counts, a scrollable list of menu rows, and a pinned tagline footer. MainDrawerSheet places
 * DrawerHeader above a column of DrawerRow entries. Most rows call onClose and then onOpen with a
 * route key, so the caller does the navigation. Home only closes the drawer, and Exit finishes the
 * activity task. Each composable gets its font from rememberDrawerFont, which looks the family up
 * again only when AppFontPrefs.revision changes.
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared palette: the primary green fills the header, the footer and the row icon circles, and
 * DrawerSelected tints the background of the selected row.
 */
private val DrawerPrimary = Color(0xFF0B7D5B)
private val DrawerText = Color(0xFF18181B)
private val DrawerMuted = Color(0xFF6B7280)
private val DrawerSelected = Color(0xFFE7F6EF)

/**
 * AppFontPrefs.revision is the only remember key, so the language code is read from the context
 * just when that value changes. A language change without a revision change keeps the cached
 * family.
 */
@Composable
private fun rememberDrawerFont(): FontFamily {
    val context = LocalContext.current
    val fontTick = AppFontPrefs.revision
    return remember(fontTick) {
        AppFontPrefs.familyForLangCode(appLanguageCode(context))
    }
}

/**
 * onOpen receives a plain route key such as "profile" or "reading_schedule". With windowInsets set
 * to zero, the sheet adds no system-bar padding of its own, so the header and footer apply
 * status-bar and navigation-bar padding themselves.
 */
@Composable
fun MainDrawerSheet(onOpen: (String) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val drawerFont = rememberDrawerFont()
    ModalDrawerSheet(
        modifier = Modifier.width(320.dp),
        drawerContainerColor = Color(0xFFF7FAF8),
        windowInsets = WindowInsets(0)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            DrawerHeader(onOpenProfile = { onClose(); onOpen("profile") })
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFE4EBE6))
            // weight(1f) gives the menu all the height left between header and footer, and
            // verticalScroll lets the rows scroll inside it while the footer stays at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 16.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Home is always drawn as selected and only closes the drawer without calling
                // onOpen, so the sheet treats the screen behind it as home.
                DrawerRow(stringResource(R.string.menu_home), Icons.Filled.Home, true, onClose)
                DrawerRow(stringResource(R.string.menu_reading_routine), Icons.Filled.DateRange, false) {
                    // Each row calls onClose before onOpen, so the drawer is told to close before
                    // the caller switches screens.
                    onClose(); onOpen("reading_schedule")
                }
                DrawerRow(stringResource(R.string.menu_my_documents), Icons.Filled.List, false) {
                    onClose(); onOpen("my_documents")
                }
                DrawerRow(stringResource(R.string.menu_profile), Icons.Filled.AccountCircle, false) {
                    onClose(); onOpen("profile")
                }
                DrawerRow(stringResource(R.string.menu_history), Icons.Filled.Info, false) { onClose(); onOpen("history") }
                DrawerRow(stringResource(R.string.menu_downloads), Icons.Filled.Star, false) {
                    onClose(); onOpen("downloadedbook")
                }
                // Route keys are passed verbatim and compared by the caller, so "Author" and
                // "Publisher" keep their capital letters, unlike the lower-case keys of the other
                // rows.
                DrawerRow(stringResource(R.string.menu_Author), Icons.Filled.Person, false) { onClose(); onOpen("Author") }
                DrawerRow(stringResource(R.string.menu_publishers), Icons.Filled.List, false) { onClose(); onOpen("Publisher") }
                DrawerRow(stringResource(R.string.menu_settings), Icons.Filled.Settings, false) { onClose(); onOpen("settings") }
                DrawerRow(stringResource(R.string.menu_best_topics), Icons.Filled.Star, false) {
                    onClose(); onOpen("best_topics")
                }
                DrawerRow(stringResource(R.string.menu_update), Icons.Filled.Refresh, false) { onClose(); onOpen("update") }
                // The as? cast yields null for a context that is not an Activity, and then Exit
                // only closes the drawer; otherwise finishAffinity finishes this activity and
                // those below it in the same task.
                DrawerRow(stringResource(R.string.menu_exit), Icons.Filled.ExitToApp, false) {
                    onClose()
                    (context as? Activity)?.finishAffinity()
                }
            }
            // navigationBarsPadding comes after background, so the green extends under the
            // navigation bar while the tagline stays above it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DrawerPrimary)
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    stringResource(R.string.drawer_tagline),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = drawerFont
                )
            }
        }
    }
}

/**
 * Tapping anywhere in the header calls onOpenProfile, which MainDrawerSheet wires to close the
 * drawer and open "profile".
 */
@Composable
private fun DrawerHeader(onOpenProfile: () -> Unit) {
    val context = LocalContext.current
    val drawerFont = rememberDrawerFont()
    // remember has no keys, so the preferences are read once and profile edits show only after the
    // header leaves and re-enters composition. The value shown on the email line is stored under
    // "student_id", and a missing viewer defaults to "public".
    val (email, name, viewer) = remember {
        val prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        Triple(
            prefs.getString("student_id", "") ?: "",
            prefs.getString("name", "") ?: "",
            prefs.getString("viewer", "public") ?: ""
        )
    }
    // ifBlank is inline, so the stringResource call inside its lambda still runs in the composable
    // scope; an empty or whitespace-only name shows the guest label.
    val displayName = name.ifBlank { stringResource(R.string.drawer_guest_user) }
    val displayEmail = when {
        email.isBlank() -> stringResource(R.string.drawer_not_logged_in)
        email.contains("@") -> email
        else -> "ID: $email"
    }
    // Any viewer value other than "student" shows the public label, including "public" and an
    // empty string.
    val roleText =
        if (viewer == "student") stringResource(R.string.drawer_student) else stringResource(R.string.drawer_public)
    // Shows whatever LibraryHomeChrome.totalCount holds at the moment the header composes.
    val totalBooks = LibraryHomeChrome.totalCount
    // Lists the app's private files directory on every recomposition and counts names ending in
    // ".pdf". The match is case-sensitive, so "book.PDF" is not counted.
    val downloaded = context.fileList().count { it.endsWith(".pdf") }

    // background comes before statusBarsPadding, so the green reaches under the status bar.
    // Because clickable follows that padding, taps in the status-bar area do not open the profile.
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
            Icon(Icons.Filled.Person, null, modifier = Modifier.size(36.dp), tint = DrawerPrimary)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            displayName,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = drawerFont,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            displayEmail,
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 14.sp,
            fontFamily = drawerFont,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.height(8.dp))
        // A height of 28dp with a 14dp corner radius makes the ends of the role pill fully round.
        Row(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color.White.copy(alpha = 0.16f))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(7.dp).clip(CircleShape).background(Color(0xFFB7F7C8)))
            Spacer(Modifier.width(6.dp))
            Text(roleText, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = drawerFont)
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // These two icons carry content descriptions because the numbers beside them mean
            // nothing on their own. The other icons are decorative and pass null.
            Icon(
                Icons.Filled.List,
                stringResource(R.string.drawer_total_books),
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "$totalBooks",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = drawerFont
            )
            Spacer(Modifier.width(16.dp))
            Icon(
                Icons.Filled.Star,
                stringResource(R.string.drawer_downloaded),
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "$downloaded",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = drawerFont
            )
        }
    }
}

/**
 * selected switches three things together: the row background, the label colour and the arrow
 * tint.
 */
@Composable
private fun DrawerRow(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    val drawerFont = rememberDrawerFont()
    // The outer 12dp padding comes before clip, background and clickable, so the highlight and the
    // ripple are inset from the drawer edges. The inner 8dp padding then spaces the content inside
    // that rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) DrawerSelected else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(DrawerPrimary),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = Color.White)
        }
        Spacer(Modifier.width(16.dp))
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = if (selected) DrawerPrimary else DrawerText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = drawerFont,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Icon(
            Icons.Filled.KeyboardArrowRight,
            null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) DrawerPrimary else DrawerMuted
        )
    }
}
