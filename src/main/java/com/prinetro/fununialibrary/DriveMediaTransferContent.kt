/*
 * Renders a sign-in panel for Google Drive. It shows a status line with the current email or a
 * not-signed-in message, a green sign-in button and, once an email is known, a switch-account
 * button. The class holds shared MutableState holders and launchers, and calling it as a
 * composable reads those states, so any change to them recomposes the panel. Both buttons pass the
 * same states and launchers to driveMediaTransferScreenRequestAuth and differ only in the
 * pickAccountFirst flag.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.R
import kotlinx.coroutines.CoroutineScope

/**
 * All state arrives as MutableState owned by the caller, so this panel reads and hands on the
 * holders and never keeps its own copy.
 */
internal class DriveMediaTransferContent(
    private val driveEmail: MutableState<String>,
    private val activity: Activity,
    private val context: Context,
    private val accountPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val webClientId: String,
    private val authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val authBusy: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val accessToken: MutableState<String?>
    ) {
    /**
     * Must be called from a composable context because it is invoked like a composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank email, including one made only of spaces, counts as not signed in.
            val signLine = if (driveEmail.value.isNotBlank()) {
                stringResource(R.string.gdrive_signed_in_as, driveEmail.value)
            } else {
                stringResource(R.string.gdrive_not_signed_in)
            }
            AppText(
                text = signLine,
                color = Color(0xFF1A1A1A),
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons are disabled while either an auth request or other work is in
                // progress, so a second request cannot start until both flags clear.
                val canTouchGoogle = !authBusy.value && !busy.value
                // The remember keys cover only the non-state dependencies. The state holders are
                // read through .value when clicked, so the cached lambda still sees current
                // values.
                val onSignInClick = remember(
                    activity,
                    context,
                    accountPickerLauncher,
                    scope,
                    webClientId,
                    authLauncher
                ) {
                    {
                        // This is evaluated at click time rather than during composition. For
                        // example, an empty email gives pickAccountFirst = true, while a known
                        // email gives false and reuses that account.
                        val needChooseAccount = driveEmail.value.isBlank()
                        driveMediaTransferScreenRequestAuth(
                            activity = activity,
                            context = context,
                            accountPickerLauncher = accountPickerLauncher,
                            errorText = errorText,
                            accessToken = accessToken,
                            authBusy = authBusy,
                            driveEmail = driveEmail,
                            scope = scope,
                            authLauncher = authLauncher,
                            webClientId = webClientId,
                            pickAccountFirst = needChooseAccount
                        )
                    }
                }
                Button(
                    onClick = onSignInClick,
                    enabled = canTouchGoogle,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                ) {
                    // The button's label is chosen from authBusy and accessToken rather than fixed
                    // text.
                    DriveMediaTransferButtonContent(authBusy, accessToken)
                }
                // The switch option appears only when an email is present, since with no email the
                // sign-in button already asks for an account.
                if (driveEmail.value.isNotBlank()) {
                    val onSwitchClick = remember(
                        activity,
                        context,
                        accountPickerLauncher,
                        scope,
                        webClientId,
                        authLauncher
                    ) {
                        {
                            // This always forces the account picker, even when an email is already
                            // set, so the user can change accounts.
                            driveMediaTransferScreenRequestAuth(
                                activity = activity,
                                context = context,
                                accountPickerLauncher = accountPickerLauncher,
                                errorText = errorText,
                                accessToken = accessToken,
                                authBusy = authBusy,
                                driveEmail = driveEmail,
                                scope = scope,
                                authLauncher = authLauncher,
                                webClientId = webClientId,
                                pickAccountFirst = true
                            )
                        }
                    }
                    // It shares the same enabled rule as the sign-in button, so the two buttons
                    // cannot start overlapping requests.
                    TextButton(onClick = onSwitchClick, enabled = canTouchGoogle) {
                        DriveMediaTransferSwitchAccountLabel()
                    }
                }
            }
        }
    }
}
