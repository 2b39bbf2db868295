/*
 * Renders the body of a Google Drive import screen in Compose: a header with the account line and
 * a sign-out action, a middle section that offers either to connect or to pick a PDF, and the list
 * of books already imported. The class gets all its inputs, launchers and callbacks from its
 * caller and keeps no state of its own. The MutableState holders it receives are shared with that
 * caller, so reading their values during composition redraws the screen whenever the auth, import,
 * picker or error state changes. Click handlers pass these same holders on to requestAuth,
 * signOutDrive and pickDrivePdf. The canPick flag decides which middle section is drawn, and row
 * actions go through onOpenBook, onEditBook and the shared deleteEntry holder.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Google Drive import screen body: account header, connect / pick actions and the imported book list. */
private class GoogleDriveImportScreen5(
    private val driveBooks: List<UserOwnBook.Entry>,
    private val largeList: Boolean,
    private val context: Context,
    private val fileMissingMsg: String,
    private val onOpenBook: (File, String, Int) -> Unit,
    private val onEditBook: (UserOwnBook.Entry) -> Unit,
    private val activity: Activity?,
    private val accountPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val webClientId: String?,
    private val authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val accessToken: MutableState<String?>,
    private val driveEmail: MutableState<String>,
    private val errorText: MutableState<String?>,
    private val authBusy: MutableState<Boolean>,
    private val importBusy: MutableState<Boolean>,
    private val canPick: Boolean,
    private val needAccess: String,
    private val pdfPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val driveInstalled: Boolean,
    private val pickOpening: MutableState<Boolean>,
    private val deleteEntry: MutableState<UserOwnBook.Entry?>
) {
    /**
     * Lays out the screen inside the given scaffold padding as one full-size column: account
     * header, action section, list headline, then either an empty message or a lazy list that
     * fills the remaining height. Composition only reads state; state is written only inside the
     * click handlers it builds.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header column holds the intro row with the sign-out button, and the account
                // line beneath it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the intro text all the width the sign-out button leaves
                        // free. It wraps to at most two lines and then ends in an ellipsis.
                        AppText(
                            stringResource(R.string.gdrive_intro),
                            modifier = Modifier
                                .weight(1f),
                            color = Color(0xFF1C2B24),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // These are copied into locals so they can serve as remember keys. The
                        // handler below is rebuilt only when one of them or the context changes.
                        val activityLocal = activity
                        val pickerLauncherLocal = accountPickerLauncher
                        val scopeLocal = scope
                        val webClientIdLocal = webClientId
                        val authLauncherLocal = authLauncher
                        // Signs out, then asks again with the account chooser forced so another account can be used.
                        val signOutHero = remember(context, activityLocal, pickerLauncherLocal, scopeLocal, webClientIdLocal, authLauncherLocal) {
                            {
                                // Sign-out runs first, and requestAuth starts only after it has
                                // returned, with the same token, email and error holders.
                                signOutDrive(context, accessToken, driveEmail, errorText)
                                requestAuth(
                                    activityLocal,
                                    context,
                                    pickerLauncherLocal,
                                    errorText,
                                    accessToken,
                                    authBusy,
                                    driveEmail,
                                    scopeLocal,
                                    authLauncherLocal,
                                    webClientIdLocal,
                                    forceChooseAccount = true
                                )
                            }
                        }
                        // Disabled while an auth request or an import is in progress, so a
                        // sign-out cannot begin in the middle of either.
                        TextButton(
                            onClick = signOutHero,
                            enabled = !authBusy.value && !importBusy.value,
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            AppText(stringResource(R.string.gdrive_sign_out), color = Color(0xFF99A0A8), fontSize = 12.sp)
                        }
                    }
                    // hvS2 only reads driveEmail.value. Calling it here during composition makes
                    // this part recompose when the email changes.
                    val hvS2: () -> String? = {
                        driveEmail.value
                    }
                    val signedInEmail = hvS2()
                    // A null, empty or whitespace-only email shows the not-signed-in text. Any
                    // other value is formatted into the signed-in text.
                    AppText(
                        if (signedInEmail.isNullOrBlank()) {
                            stringResource(R.string.gdrive_not_signed_in)
                        } else {
                            stringResource(R.string.gdrive_signed_in_as, signedInEmail)
                        },
                        modifier = Modifier.padding(top = 2.dp, end = 4.dp),
                        color = Color(0xFF6A7B74),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // canPick selects the section. False gives the connect flow; true gives the
                    // PDF picker button and its status notes.
                    if (!canPick) {
                        // While authBusy is true, a spinner with the connecting text replaces the
                        // message. Otherwise the last error is shown, falling back to needAccess
                        // when errorText is null.
                        if (authBusy.value) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .padding(vertical = 8.dp)
                                    .height(28.dp)
                                    .width(28.dp),
                                color = DriveGreen
                            )
                            AppText(
                                stringResource(R.string.gdrive_connecting),
                                color = Color.Gray,
                                fontSize = 13.sp
                            )
                            Spacer(Modifier.height(8.dp))
                        } else {
                            AppText(
                                errorText.value ?: needAccess,
                                color = Color.Gray,
                                textAlign = TextAlign.Center
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                        val signInLocal = context
                        val signInActivity = activity
                        val signInPickerLauncher = accountPickerLauncher
                        val signInScope = scope
                        val signInWebClientId = webClientId
                        val signInAuthLauncher = authLauncher
                        // The remember keys match the locals above. The state holders are read
                        // inside the lambda at click time, so the handler sees the current email
                        // and error even when it has not been rebuilt.
                        val onSignIn = remember(
                            signInLocal, signInActivity, signInPickerLauncher,
                            signInScope, signInWebClientId, signInAuthLauncher
                        ) {
                            {
                                // Force the account chooser only when no account email is known yet.
                                val cached: String? = DriveAccountPrefs.email(signInLocal)
                                // Prefers the stored email and falls back to driveEmail.value when
                                // the stored one is null or blank. Example: stored "" and
                                // driveEmail "" give cachedEmail "", so forceChooseAccount is
                                // true. Stored "" with a non-blank driveEmail gives false.
                                val cachedEmail: String = cached.takeIf { !it.isNullOrBlank() } ?: driveEmail.value
                                requestAuth(
                                    signInActivity,
                                    signInLocal,
                                    signInPickerLauncher,
                                    errorText,
                                    accessToken,
                                    authBusy,
                                    driveEmail,
                                    signInScope,
                                    signInAuthLauncher,
                                    signInWebClientId,
                                    forceChooseAccount = cachedEmail.isBlank()
                                )
                            }
                        }
                        // Disabled while an auth request is running, so a tap cannot start a
                        // second request on top of it.
                        Button(
                            onClick = onSignIn,
                            enabled = !authBusy.value,
                            colors = ButtonDefaults.buttonColors(containerColor = DriveGreen)
                        ) {
                            AppText(
                                stringResource(R.string.gdrive_connect),
                                color = Color.White,
                                fontSize = 15.sp
                            )
                        }
                    } else {
                        val pickLocal = context
                        val pickLauncher = pdfPickerLauncher
                        val pickEmail = driveEmail
                        val pickOpeningState = pickOpening
                        // Remembered only by context and launcher. The pickOpening and email
                        // holders are captured by reference and read when the button is clicked.
                        val onPickPdf = remember(pickLocal, pickLauncher) {
                            {
                                pickDrivePdf(pickLocal, pickLauncher, pickOpeningState, pickEmail)
                            }
                        }
                        // Disabled during an import and from the moment pickDrivePdf sets
                        // pickOpening, so repeated taps cannot launch several pickers.
                        Button(
                            onClick = onPickPdf,
                            enabled = !importBusy.value && !pickOpening.value,
                            colors = ButtonDefaults.buttonColors(containerColor = DriveGreen)
                        ) {
                            AppText(stringResource(R.string.gdrive_pick_pdf), color = Color.White, fontSize = 15.sp)
                        }
                        // The connecting note appears only while an auth request runs and no
                        // access token is held yet. When a token is already present, it stays
                        // hidden.
                        if (authBusy.value && accessToken.value == null) {
                            Spacer(Modifier.height(6.dp))
                            AppText(
                                stringResource(R.string.gdrive_connecting),
                                color = Color(0xFF8A9A92),
                                fontSize = 12.sp
                            )
                        }
                        // Shown when the caller reports that the Drive app is not installed.
                        if (!driveInstalled) {
                            Spacer(Modifier.height(6.dp))
                            AppText(
                                stringResource(R.string.gdrive_pick_hint_no_drive_app),
                                color = Color(0xFF5D6B63),
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                        // In this branch the error appears as an extra red line under the pick
                        // button and does not hide the button.
                        errorText.value?.let {
                            Spacer(Modifier.height(6.dp))
                            AppText(
                                it, color = Color(0xFFC62828), fontSize = 12.sp, textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                AppText(
                    stringResource(R.string.gdrive_list_headline),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    color = Color(0xFF1C2B24),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )

                // An empty list shows only a message; no LazyColumn is built.
                if (driveBooks.isEmpty()) {
                    AppText(
                        stringResource(R.string.gdrive_list_empty),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        color = Color(0xFF8A9A92),
                        fontSize = 13.sp
                    )
                } else {
                    // largeList widens the horizontal list padding from 12dp to 16dp. Vertical
                    // padding is 8dp in both cases.
                    val listPadding = if (largeList) PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                    else PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                    val spacing = Arrangement.spacedBy(8.dp)
                    val onClickRow: (File, String, Int) -> Unit = onOpenBook
                    // Recomputed only when the list or the row inputs change.
                    val stableRows = remember(
                        driveBooks,
                        largeList,
                        context,
                        fileMissingMsg,
                        onOpenBook,
                        onEditBook
                    ) { driveBooks }
                    // fillMaxSize makes the list take the rest of the outer column's height and
                    // scroll on its own. Items are spaced 8dp apart.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = listPadding,
                        verticalArrangement = spacing
                    ) {
                        // Rows are keyed by entry id, so each row keeps its state when entries
                        // move. LazyColumn requires these keys to be unique and throws on a
                        // duplicate id. Each row also gets the shared deleteEntry holder along
                        // with the open and edit callbacks.
                        items(
                            stableRows.size,
                            key = { stableRows[it].id }
                        ) { index ->
                            GoogleDriveImportScreen_row(
                                entry = stableRows[index],
                                largeList = largeList,
                                context = context,
                                fileMissingMsg = fileMissingMsg,
                                onOpenBook = onClickRow,
                                onEditBook = onEditBook,
                                deleteEntry = deleteEntry
                            )
                        }
                    }
                }
            }
    }
}

/**
 * Opens the Drive PDF picker with an account hint. After a successful launch the pickOpening flag
 * stays true; this function clears it only when the launch fails.
 */
private fun pickDrivePdf(
    context: Context,
    pdfPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pickOpening: MutableState<Boolean>,
    driveEmail: MutableState<String>
) {
    // Lock the pick button while the picker opens; a failed launch unlocks it again.
    pickOpening.value = true
    try {
        // The hint is the stored email, or driveEmail.value when the stored one is blank.
        val accountHint =
            DriveAccountPrefs.email(context)
                .ifBlank { driveEmail.value }
        pdfPickerLauncher.launch(
            GoogleDriveApi.pdfPickerIntent(context, accountHint)
        )
    } catch (_: Exception) {
        // Any exception from building the intent or launching it lands here. The flag is reset so
        // the pick button works again, and a short toast shows the permission-denied text.
        pickOpening.value = false
        Toast.makeText(
            context,
            context.getString(R.string.gdrive_permission_denied),
            Toast.LENGTH_SHORT
        ).show()
    }
}
