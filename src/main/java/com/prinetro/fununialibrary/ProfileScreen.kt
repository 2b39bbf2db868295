/*
 * Draws the account page and the shared frame of the profile pages. ProfileScreen keeps the shown
 * email, name and details in remembered state read from ProfileManager. A LaunchedEffect keyed on
 * loginReady reloads them, checks the account session and pulls the server copy of the details.
 * Without an email containing @, the page offers Google sign-in; otherwise it shows the account,
 * its roles and an editable details form, which saves locally first and then to the server. Logout
 * and account deletion both clear the local account, the loaded money and the library roles, then
 * reset the state that drives the page.
 */
package com.prinetro.fununialibrary

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun ProfileScaffoldTitle(title: String) {
    AppText(text = title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
}

@Composable
internal fun ProfileScaffoldNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
}

/** The profile pages' frame: the transparent top bar over an accent background. */
@Composable
fun ProfileScaffold(
    title: String,
    onBack: () -> Unit,
    accent: Color = Color(0xFFF4F1E6),
    rightAction: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // accent fills the whole scaffold behind the top bar. The content goes in a Column padded by
    // the scaffold's insets, so it starts below the bar.
    Scaffold(
        containerColor = accent,
        topBar = { ProfileScaffoldTopBarContent(title = title, onBack = onBack, actions = rightAction) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding), content = content)
    }
}

/**
 * The `profile` page: Google sign-in, the account and its roles, profile details, and the menu
 * of the account's pages, each opened through the pages router by [onOpen].
 */
@Composable
fun ProfileScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one ProfileManager for the screen's life. Email and name are read from it at
    // first composition; later changes come from the effect and the handlers below.
    val profiles = remember { ProfileManager(context) }
    val email = remember { mutableStateOf(profiles.getProfile().first.orEmpty()) }
    val name = remember { mutableStateOf(profiles.getProfile().second.orEmpty()) }
    // loggingIn, loginReady, step and notice are passed to gmailSignIn as MutableStates, so it can
    // change them. A change to loginReady reruns the effect below.
    val loggingIn = remember { mutableStateOf(false) }
    val loginReady = remember { mutableStateOf(false) }
    val step = remember { mutableIntStateOf(0) }
    val notice = remember { mutableStateOf("") }
    val showRolesPopup = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    // collectAsState redraws the page whenever AccountSession.moved changes; logout and delete
    // reset it to false.
    val moved by AccountSession.moved.collectAsState()
    val details = remember { mutableStateOf(profiles.getDetails()) }

    // Reloads the account shown after sign-in, and checks the single-device session.
    LaunchedEffect(loginReady.value) {
        // Runs at first composition and again whenever loginReady changes. Email and name are
        // re-read from ProfileManager on every run.
        email.value = profiles.getProfile().first.orEmpty()
        name.value = profiles.getProfile().second.orEmpty()
        // Server work happens only for an email containing @. The session check runs before the
        // profile load. A packet is used only when it is non-null and found: it then replaces the
        // stored details, and also the name when that name is not blank.
        if (email.value.contains("@")) {
            withContext(Dispatchers.IO) { AccountSession.check(context) }
            val packet = withContext(Dispatchers.IO) { GmailProfileSync.load(context) }
            if (packet != null && packet.found) {
                profiles.saveDetails(packet.details)
                details.value = packet.details
                if (packet.name.isNotBlank()) { profiles.saveName(packet.name); name.value = packet.name }
            }
        }
    }

    ProfileScaffold(title = stringResource(R.string.profile_page_title), onBack = onBack) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // notice holds errors set by gmailSignIn or by the delete check, and is shown in red
            // above everything else.
            if (notice.value.isNotBlank()) AppText(notice.value, color = Color(0xFFB3261E))
            // The @ test is the page's signed-in check: a blank or malformed email shows the
            // sign-in offer and hides logout and delete.
            if (!email.value.contains("@")) {
                AppText(stringResource(R.string.gmail_login_body), color = ProfileMuted)
                // loggingIn is set before the coroutine starts, so the button is disabled and
                // switches to the wait label at once, and a second tap cannot start a second
                // sign-in.
                Button(
                    onClick = {
                        loggingIn.value = true
                        notice.value = ""
                        scope.launch {
                            gmailSignIn(context, context.getString(R.string.google_web_client_id), loggingIn, loginReady, step, notice)
                        }
                    },
                    enabled = !loggingIn.value,
                    colors = ButtonDefaults.buttonColors(containerColor = ProfileGreen)
                ) {
                    AppText(stringResource(if (loggingIn.value) R.string.gmail_wait else R.string.gmail_login))
                }
            } else {
                AppText(name.value, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                AppText(email.value, color = ProfileMuted)
                if (moved) AppText(stringResource(R.string.profile_account_moved), color = Color(0xFFB3261E))
                // The roles are sorted by rolesInSerialOrder. ProfileRoleRow gets the first role
                // and the rest, and returns a composable that is invoked at once; tapping it opens
                // the full list in a dialog.
                val roles = rolesInSerialOrder(profiles.getRoles())
                if (roles.isNotEmpty()) {
                    Box(Modifier.clickable { showRolesPopup.value = true }) {
                        ProfileRoleRow(context, roles.first(), roles.drop(1))()
                    }
                }
                // The form's save updates ProfileManager and the page state before the network
                // call, so the edit stays on the phone even when the server save fails; the toast
                // reports only the server result.
                ProfileDetailsSection(name.value, details.value) { newName, newDetails ->
                    scope.launch {
                        profiles.saveName(newName)
                        profiles.saveDetails(newDetails)
                        name.value = newName
                        details.value = newDetails
                        val ok = withContext(Dispatchers.IO) { GmailProfileSync.save(context, newName, newDetails) }
                        Toast.makeText(context, if (ok) context.getString(R.string.profile_updated) else context.getString(R.string.gmail_save_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            HorizontalDivider()
            // Each row passes a route name to onOpen, and the rows show whether or not an account
            // is signed in.
            ProfileMenuRow(stringResource(R.string.profile_menu_subscription)) { onOpen("subscription") }
            ProfileMenuRow(stringResource(R.string.profile_menu_complaint)) { onOpen("complaint") }
            ProfileMenuRow(stringResource(R.string.profile_menu_pdf_request)) { onOpen("pdf_request") }
            ProfileMenuRow(stringResource(R.string.profile_menu_owner_books)) { onOpen("owner_books") }
            ProfileMenuRow(stringResource(R.string.profile_menu_own_library)) { onOpen("own_library") }
            ProfileMenuRow(stringResource(R.string.profile_menu_gdrive)) { onOpen("gdrive") }
            ProfileMenuRow(stringResource(R.string.profile_menu_privacy)) { onOpen("privacy") }
            ProfileMenuRow(stringResource(R.string.profile_menu_update)) { onOpen("update") }
            if (email.value.contains("@")) {
                HorizontalDivider()
                // Logout runs logoutUpload while the account is still stored. It then signs out of
                // Google and refreshes the viewer with the old email, which must come before
                // email.value is cleared. runCatching keeps a sign-out failure from stopping the
                // local cleanup.
                TextButton(onClick = {
                    scope.launch {
                        withContext(Dispatchers.IO) { logoutUpload(context) }
                        runCatching { GmailAccount.signOut(context) }
                        withContext(Dispatchers.IO) { GmailAccount.refreshViewer(email.value) }
                        profiles.clear()
                        details.value = profiles.getDetails()
                        clearLoadedMoney(context)
                        // Emptying the roles, calling LibraryAccess.bump and setting loginReady to
                        // false return the page to its signed-out form. The effect reruns only if
                        // loginReady was true, and it then finds no @ and does no server work.
                        LibraryAccess.roles = emptySet()
                        LibraryAccess.bump()
                        AccountSession.moved.value = false
                        email.value = ""
                        name.value = ""
                        loginReady.value = false
                        Toast.makeText(context, context.getString(R.string.profile_logout_done), Toast.LENGTH_SHORT).show()
                    }
                }) { AppText(stringResource(R.string.profile_logout_action), color = ProfileGreen) }
                TextButton(onClick = { confirmDelete.value = true }) {
                    AppText(stringResource(R.string.profile_delete_account), color = Color(0xFFB3261E))
                }
            }
        }
    }

    // The dialog re-reads the roles from ProfileManager instead of reusing the row's list;
    // dismissing it clears showRolesPopup.
    if (showRolesPopup.value) {
        Dialog(onDismissRequest = { showRolesPopup.value = false }) {
            Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
                ProfileRolesContent(rolesInSerialOrder(profiles.getRoles()), context, showRolesPopup)()
            }
        }
    }

    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { AppText(stringResource(R.string.profile_delete_title)) },
            text = { AppText(stringResource(R.string.profile_delete_body)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    scope.launch {
                        // Deleting asks Google for the account again, so only its owner can delete it.
                        val signed = runCatching { GmailAccount.signIn(context, context.getString(R.string.google_web_client_id)) }.getOrNull()
                        // Deletion needs a fresh Google sign-in whose email matches the shown one,
                        // ignoring case. A failed sign-in gives null; a different email sets the
                        // wrong-account notice. In both cases nothing is deleted and the failure
                        // toast shows.
                        val removed = when {
                            signed == null -> false
                            !signed.user.email.equals(email.value, ignoreCase = true) -> {
                                notice.value = context.getString(R.string.profile_delete_wrong_gmail)
                                false
                            }
                            else -> withContext(Dispatchers.IO) { GmailAccount.deleteAccount(signed.idToken) }
                        }
                        // Local data is removed only after the server confirms the deletion. This
                        // path calls wipe where logout calls clear, then applies the same state
                        // reset.
                        if (removed) {
                            runCatching { GmailAccount.signOut(context) }
                            profiles.wipe()
                            details.value = profiles.getDetails()
                            clearLoadedMoney(context)
                            LibraryAccess.roles = emptySet()
                            LibraryAccess.bump()
                            AccountSession.moved.value = false
                            email.value = ""
                            name.value = ""
                            loginReady.value = false
                        }
                        Toast.makeText(context, context.getString(if (removed) R.string.profile_delete_done else R.string.profile_delete_failed), Toast.LENGTH_SHORT).show()
                    }
                }) { AppText(stringResource(R.string.profile_delete_action), color = Color(0xFFB3261E)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { AppText(stringResource(R.string.profile_stay)) } }
        )
    }
}

@Composable
private fun ProfileMenuRow(label: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)) {
        AppText(label, fontSize = 15.sp, color = Color(0xFF1F2933))
    }
}

/** Name, gender, religion, shakha, mazhab, dhara, address, mobile and birth, saved by [onSave]. */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun ProfileDetailsSection(name: String, details: ProfileDetails, onSave: (String, ProfileDetails) -> Unit) {
    // remember(name) resets the edited name whenever the shown name changes, for example after the
    // effect loads a name from the server.
    val n = remember(name) { mutableStateOf(name) }
    // The order of this list matters: the save button reads values by index, so index 0 is gender
    // and index 7 is birth.
    val fields = listOf(
        R.string.profile_gender_label to details.gender, R.string.profile_religion to details.religion,
        R.string.profile_shakha to details.shakha, R.string.profile_mazhab to details.mazhab,
        R.string.profile_dhara to details.dhara, R.string.profile_address to details.address,
        R.string.profile_mobile to details.mobile, R.string.profile_birth to details.birth
    )
    // Each field's state is keyed on details, so a new details object, such as one loaded from the
    // server, discards unsaved edits. remember is called inside a loop over a fixed eight entries,
    // so the call order stays the same on every composition.
    val values = fields.map { (_, v) -> remember(details) { mutableStateOf(v) } }
    OutlinedTextField(value = n.value, onValueChange = { n.value = it }, label = { AppText(stringResource(R.string.profile_name_hint)) }, modifier = Modifier.fillMaxWidth())
    fields.forEachIndexed { i, (label, _) ->
        if (i == 0) {
            // The gender is picked from its menu (stored as "male" / "female").
            val genderOpen = remember { mutableStateOf(false) }
            // Index 0 is drawn as a dropdown over values[0] instead of a text field.
            // GenderFieldContent returns a function of the menu box's scope, which is applied with
            // this.
            androidx.compose.material3.ExposedDropdownMenuBox(expanded = genderOpen.value, onExpandedChange = { genderOpen.value = it }) {
                GenderFieldContent(androidx.compose.material3.OutlinedTextFieldDefaults.colors(), values[0], genderOpen)(this)
            }
        } else {
            OutlinedTextField(value = values[i].value, onValueChange = { values[i].value = it }, label = { AppText(stringResource(label)) }, modifier = Modifier.fillMaxWidth())
        }
    }
    // locationOn has no field in the form, so it is copied from the incoming details; the name and
    // all other values are trimmed before onSave.
    Button(
        onClick = {
            onSave(n.value.trim(), ProfileDetails(
                gender = values[0].value.trim(), religion = values[1].value.trim(), shakha = values[2].value.trim(),
                mazhab = values[3].value.trim(), dhara = values[4].value.trim(), address = values[5].value.trim(),
                mobile = values[6].value.trim(), birth = values[7].value.trim(), locationOn = details.locationOn
            ))
        },
        colors = ButtonDefaults.buttonColors(containerColor = ProfileGreen)
    ) { AppText(stringResource(R.string.profile_submit_action)) }
}
