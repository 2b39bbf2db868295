/*
 * Renders the body of the Drive media backup and restore screen as one scrolling column, built
 * from state holders that are created outside and passed in. Every frame shows a Drive sign-in
 * card, the audio/video/image toggles, the phone-side vault block, any error or success text and a
 * single action button. Backup mode adds a date range and a per-kind stats table, and lists
 * existing backups below the button; Restore mode lists backups above it instead. The action
 * button checks the token and the dates, then sets busy and launches runDriveMediaTransfer in the
 * shared scope. The busy and authBusy flags gate both the button and the backup-list downloads.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no UI state of its own beyond the scroll position: every value it shows or changes lives
 * in the passed MutableState holders. Child blocks and the transfer job therefore see the same
 * values the caller sees. The class is built once per screen and called like a composable through
 * invoke.
 */
internal class DriveMediaTransferBody(
    private val heading: String,
    private val hint: String,
    private val mode: DriveMediaMode,
    private val scope: CoroutineScope,
    private val context: Context,
    private val activity: Activity,
    private val accountPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val webClientId: String,
    private val authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val driveEmail: MutableState<String>,
    private val authBusy: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val accessToken: MutableState<String?>,
    private val audioOn: MutableState<Boolean>,
    private val videoOn: MutableState<Boolean>,
    private val imageOn: MutableState<Boolean>,
    private val showFromPicker: MutableState<Boolean>,
    private val dateLabelFmt: SimpleDateFormat,
    private val fromMillis: MutableState<Long>,
    private val showToPicker: MutableState<Boolean>,
    private val toMillis: MutableState<Long>,
    private val rangeStats: MutableState<List<MediaVault.RangeKindStat>>,
    private val booksKind: MutableState<String?>,
    private val booksBusy: MutableState<Boolean>,
    private val bookHits: MutableState<List<MediaVault.RangeBookHit>>,
    private val listBusy: MutableState<Boolean>,
    private val backups: MutableState<List<DriveMediaSync.BackupInfo>>,
    private val selectedBackupId: MutableState<String?>,
    private val deleteTarget: MutableState<DriveMediaSync.BackupInfo?>,
    private val vaultBooksBusy: MutableState<Boolean>,
    private val vaultBooksTitle: MutableState<String?>,
    private val vaultBooks: MutableState<List<MediaVault.VaultBookHit>>,
    private val message: MutableState<String?>,
    private val actionLabel: String
) {
    // Outer padding is applied before fillMaxSize and verticalScroll, so it stays fixed. The
    // trailing 16.dp padding sits inside the scroll modifier, so that margin scrolls with the
    // content.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // rememberScrollState keeps the scroll offset across recompositions of this column.
        val scroll = rememberScrollState()
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = heading,
                color = Color(0xFF1A1A1A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                text = hint,
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
                color = Color(0xFF5D6B63),
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                shadowElevation = 1.dp
            ) {
                // The auth card gets the token, email and both busy flags as holders, so a sign-in
                // started here writes straight into the state the action button reads.
                DriveMediaAuthBlock(
                    driveEmail = driveEmail,
                    activity = activity,
                    context = context,
                    accountPickerLauncher = accountPickerLauncher,
                    scope = scope,
                    webClientId = webClientId,
                    authLauncher = authLauncher,
                    authBusy = authBusy,
                    busy = busy,
                    errorText = errorText,
                    accessToken = accessToken
                )
            }
            Spacer(Modifier.height(12.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                shadowElevation = 1.dp
            ) {
                // These toggle holders are the same ones later handed to MediaVaultPhoneBlock and
                // runDriveMediaTransfer, so a toggle changes what both of them act on.
                DriveMediaOptionsBlock(
                    audioOn = audioOn,
                    videoOn = videoOn,
                    imageOn = imageOn
                )
            }
            // The date range and the stats table exist only in Backup mode. Restore never shows or
            // checks fromMillis and toMillis.
            if (mode == DriveMediaMode.Backup) {
                Spacer(Modifier.height(12.dp))
                AppText(
                    text = stringResource(R.string.drive_media_date_range_title),
                    color = Color(0xFF1A1A1A),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                AppText(
                    text = stringResource(R.string.drive_media_date_range_hint),
                    modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
                    color = Color(0xFF5D6B63),
                    fontSize = 12.sp
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping only sets showFromPicker to true. This body never resets it or draws
                    // a picker itself; the To button below works the same way with showToPicker.
                    OutlinedButton(
                        onClick = { showFromPicker.value = true },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        // The label is rebuilt on every recomposition from the epoch millis in
                        // fromMillis, so a picked date shows as soon as the holder changes.
                        AppText(text = dateLabelFmt.format(Date(fromMillis.value)))
                    }
                    OutlinedButton(
                        onClick = { showToPicker.value = true },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        AppText(text = dateLabelFmt.format(Date(toMillis.value)))
                    }
                }
                Spacer(Modifier.height(12.dp))
                AppText(
                    text = stringResource(R.string.drive_media_range_table_title),
                    color = Color(0xFF1A1A1A),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // An empty stats list shows a placeholder line instead of an empty table card.
                if (rangeStats.value.isEmpty()) {
                    AppText(
                        text = stringResource(R.string.drive_media_range_table_empty),
                        color = Color(0xFF5D6B63),
                        fontSize = 13.sp
                    )
                } else {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = Color.White,
                        shadowElevation = 1.dp
                    ) {
                        // RangeTable gets the range bounds and the book-lookup holders, so it can
                        // load book hits for a chosen kind within the same dates.
                        RangeTable(
                            rangeStats = rangeStats,
                            scope = scope,
                            context = context,
                            booksKind = booksKind,
                            booksBusy = booksBusy,
                            bookHits = bookHits,
                            fromMillis = fromMillis,
                            toMillis = toMillis
                        )
                    }
                }
            }
            // In Restore mode the backup list sits above the action button, because choosing a
            // backup comes before the transfer.
            if (mode == DriveMediaMode.Restore) {
                Spacer(Modifier.height(12.dp))
                // The list receives plain snapshot values and reports back only through callbacks.
                // onSelect stores the id; onDeleteBackup just records deleteTarget and deletes
                // nothing here; onViewBooks hands the entry to
                // DriveMediaTransferScreen_openBackupBooks.
                DriveMediaBackupListBlock(
                    accessToken = accessToken.value,
                    listBusy = listBusy.value,
                    backups = backups.value,
                    mode = mode,
                    selectedBackupId = selectedBackupId.value,
                    onSelect = { selectedBackupId.value = it },
                    onDeleteBackup = { deleteTarget.value = it },
                    onViewBooks = { info ->
                        DriveMediaTransferScreen_openBackupBooks(
                            scope = scope,
                            vaultBooksBusy = vaultBooksBusy,
                            vaultBooksTitle = vaultBooksTitle,
                            vaultBooks = vaultBooks,
                            accessToken = accessToken,
                            context = context,
                            backups = backups,
                            info = info
                        )
                    },
                    downloadEnabled = !busy.value && !authBusy.value
                )
            }
            // The phone vault block is shown in both modes and shares busy, message and errorText
            // with the action button, so work it starts also disables the button.
            MediaVaultPhoneBlock(mode, context, scope, audioOn, videoOn, imageOn, busy, message, errorText)
            // The error is drawn in red and the message in green. Each appears only when non-null,
            // and both can show at once.
            errorText.value?.let { err ->
                AppText(
                    text = err,
                    modifier = Modifier.padding(top = 12.dp),
                    color = Color(0xFFB71C1C),
                    fontSize = 13.sp
                )
            }
            message.value?.let { msg ->
                AppText(
                    text = msg,
                    modifier = Modifier.padding(top = 12.dp),
                    color = Color(0xFF1B5E20),
                    fontSize = 14.sp
                )
            }
            Spacer(Modifier.height(16.dp))
            // canAct is read at composition time, so the button greys out on the next frame after
            // busy or authBusy turns true.
            val canAct = !busy.value && !authBusy.value
            // The click runs four steps in order: ignore it if a transfer is already running,
            // require a non-blank token, check the dates in Backup mode, then clear old text, set
            // busy and launch. The first busy check covers a tap that lands before the disabled
            // state has recomposed.
            Button(
                onClick = {
                    if (busy.value) return@Button
                    val token = accessToken.value
                    // Without a Drive token, ask the user to sign in first.
                    if (token.isNullOrBlank()) {
                        errorText.value = context.getString(R.string.drive_media_need_drive)
                        // pickAccountFirst is true only when driveEmail is blank. The error text
                        // was set first, so the reason is on screen while sign-in runs.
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
                            pickAccountFirst = driveEmail.value.isBlank()
                        )
                        // No transfer is started on this path. After signing in, the user has to
                        // tap the button again.
                        return@Button
                    }
                    if (mode == DriveMediaMode.Backup && fromMillis.value > toMillis.value) {
                        // The comparison is strictly greater, so a range with equal start and end
                        // passes. For example, fromMillis == toMillis is accepted, while
                        // fromMillis = 2000 with toMillis = 1000 lands here.
                        errorText.value = context.getString(R.string.drive_media_date_invalid)
                        // busy is untouched on this path, so the button stays enabled and the user
                        // can fix the dates.
                        return@Button
                    }
                    busy.value = true
                    message.value = null
                    errorText.value = null
                    scope.launch {
                        // busy was set to true synchronously before launch, which closes the
                        // double-tap window. This body never sets busy back to false; the flag is
                        // passed in, together with listBusy and backups. The token is passed as
                        // the local String captured at click time, so a token change during the
                        // transfer does not reach this call.
                        runDriveMediaTransfer(
                            context = context,
                            mode = mode,
                            driveToken = token,
                            audio = audioOn,
                            video = videoOn,
                            image = imageOn,
                            fromMillis = fromMillis,
                            toMillis = toMillis,
                            selectedBackup = selectedBackupId,
                            error = errorText,
                            message = message,
                            scope = scope,
                            listLoading = listBusy,
                            backups = backups,
                            busy = busy
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = canAct,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
            ) {
                // The button text comes from actionLabel given at construction, not from mode.
                AppText(actionLabel)
            }
            // In Backup mode the list of existing backups comes after the action button, with the
            // same callbacks and gating as the Restore list.
            if (mode == DriveMediaMode.Backup) {
                Spacer(Modifier.height(16.dp))
                DriveMediaBackupListBlock(
                    accessToken = accessToken.value,
                    listBusy = listBusy.value,
                    backups = backups.value,
                    mode = mode,
                    selectedBackupId = selectedBackupId.value,
                    onSelect = { selectedBackupId.value = it },
                    onDeleteBackup = { deleteTarget.value = it },
                    onViewBooks = { info ->
                        DriveMediaTransferScreen_openBackupBooks(
                            scope = scope,
                            vaultBooksBusy = vaultBooksBusy,
                            vaultBooksTitle = vaultBooksTitle,
                            vaultBooks = vaultBooks,
                            accessToken = accessToken,
                            context = context,
                            backups = backups,
                            info = info
                        )
                    },
                    downloadEnabled = !busy.value && !authBusy.value
                )
            }
        }
    }
}
