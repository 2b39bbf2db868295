/*
 * Shows a screen that gets Google Drive access, lets the user pick PDF files through a system
 * picker, and imports each file through UserOwnBook.keepFile with the "gdrive:" key prefix. It
 * also lists books already stored under that prefix. On first composition it tries a silent
 * authorization unless DriveAccountPrefs reports a sign-out. Otherwise, tapping the picker card
 * starts account choice, then authorizeWithAccount, which may go through a consent intent on
 * authLauncher; every successful path ends in applyToken. The local functions and launcher
 * callbacks share the remembered Compose state. driveListTick is bumped after a save or delete so
 * the imported list is read again.
 */
package com.prinetro.fununialibrary

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Cloud
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Accent colour for the top bar, icons, spinners, progress bar and list rows in this file.
 */
val DriveGreen = Color(0xFF2E7D32)

/**
 * onOpenBook gets the stored PDF file, a display title and the value returned by
 * UserOwnBook.markBookId for the entry id. onEditBook gets the list entry. Both default to doing
 * nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoogleDriveImportScreen(
    onBack: () -> Unit,
    onOpenBook: (File, String, Int) -> Unit = { _, _, _ -> },
    onEditBook: (UserOwnBook.Entry) -> Unit = {}
) {
    val context = LocalContext.current
    // Null when the context has no Activity behind it. In that case authorization returns early,
    // the picker card is disabled and a warning line is shown.
    val activity = remember(context) { GoogleDriveApi.findActivity(context) }
    // These strings are resolved during composition, because stringResource cannot be called from
    // the plain callbacks and suspend functions below that use some of them.
    val webClientId = stringResource(R.string.google_web_client_id)
    val pageTitle = stringResource(R.string.gdrive_page_title)
    val needAccess = stringResource(R.string.gdrive_need_access)
    val defaultBook = stringResource(R.string.gdrive_default_book)
    val scope = rememberCoroutineScope()
    // The token is kept only in memory and is gone once the screen leaves composition. pickReady
    // below also accepts a remembered email.
    var accessToken by remember { mutableStateOf<String?>(null) }
    var authBusy by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf<String?>(null) }
    var downloadingName by remember { mutableStateOf<String?>(null) }
    var progress by remember { mutableFloatStateOf(0f) }
    // Seeded from preferences. It is shown in the status area and serves as the fallback account
    // name for authorization.
    var driveEmail by remember {
        mutableStateOf(DriveAccountPrefs.email(context))
    }
    var importBusy by remember { mutableStateOf(false) }
    // Stays true from the card tap until openPicker returns a result, so a second tap cannot
    // launch a second picker.
    var pickOpening by remember { mutableStateOf(false) }
    // Changing this counter is the only thing that makes driveImported read the entries again.
    var driveListTick by remember { mutableIntStateOf(0) }
    // A non-null value shows the delete confirmation dialog for that entry.
    var deleteEntry by remember { mutableStateOf<UserOwnBook.Entry?>(null) }
    val driveAppInstalled = remember(context) { GoogleDriveApi.isDriveAppInstalled(context) }
    // Recomputed on every recomposition. The stored email wins and the in-memory driveEmail fills
    // in when it is blank.
    val savedEmail = DriveAccountPrefs.email(context).ifBlank { driveEmail }.trim()
    // With a token or a known email the card opens the picker directly, otherwise it asks for
    // consent. Example: token null and both emails "" gives false, so a tap calls
    // requestAuth(forceConsent = true).
    val pickReady = accessToken != null || savedEmail.isNotBlank()

    // Reads all entries synchronously and keeps only those whose url starts with "gdrive:", the
    // same prefix importUri passes as keyPrefix.
    val driveImported = remember(driveListTick) {
        UserOwnBook.entries(context).filter { it.url.startsWith("gdrive:") }
    }
    // Any stored value other than "large", including a missing one that defaults to "small",
    // selects the compact row layout.
    val driveLarge = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        .getString("search_list_type", "small") == "large"
    val fileMissingMsg = stringResource(R.string.gdrive_file_missing)

    // Stores the token at once so pickReady turns true, then looks up the account email on the IO
    // dispatcher. A non-blank email from GoogleDriveApi.email wins, else the trimmed fallback is
    // used. If both are blank, markSignedIn is still called with the current driveEmail and the
    // shown email stays unchanged.
    fun applyToken(token: String, fallbackEmail: String = "") {
        accessToken = token
        errorText = null
        scope.launch {
            val email = withContext(Dispatchers.IO) { GoogleDriveApi.email(token) }.orEmpty()
            val resolved = email.ifBlank { fallbackEmail.trim() }
            if (resolved.isNotBlank()) {
                DriveAccountPrefs.markSignedIn(context, resolved)
                driveEmail = resolved
            } else if (fallbackEmail.isNotBlank()) {
                DriveAccountPrefs.markSignedIn(context, fallbackEmail)
                driveEmail = fallbackEmail
            } else {
                DriveAccountPrefs.markSignedIn(context, driveEmail)
            }
        }
    }

    // Clears only this screen's state and calls DriveAccountPrefs.signOut. On the next entry, the
    // LaunchedEffect below checks isSignedOut before any silent authorization.
    fun signOutDrive() {
        accessToken = null
        driveEmail = ""
        errorText = null
        DriveAccountPrefs.signOut(context)
    }

    // Receives the result of the consent intent that authorizeWithAccount launched. Every exit
    // path clears authBusy, which stayed true while the consent UI was open.
    val authLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val act = activity
        // A missing activity and any non-OK result code are both reported as permission denied.
        if (act == null || result.resultCode != Activity.RESULT_OK) {
            errorText = context.getString(R.string.gdrive_permission_denied)
            authBusy = false
            return@rememberLauncherForActivityResult
        }
        // A blank or null token after an OK result gets its own message, separate from a denial.
        val token = GoogleDriveApi.tokenFromIntent(act, result.data)
        if (token.isNullOrBlank()) {
            errorText = context.getString(R.string.gdrive_token_missing)
            authBusy = false
            return@rememberLauncherForActivityResult
        }
        // driveEmail is the fallback here; the account picker callback may already have set it.
        applyToken(token, driveEmail)
        authBusy = false
    }

    // Runs GoogleDriveApi.authorize on the IO dispatcher and acts on the returned pair. A pending
    // intent takes priority over the token and is shown through authLauncher. A blank token with
    // nothing pending counts as a failed login. Any exception is turned into a message that is
    // shown both inline and as a toast.
    fun authorizeWithAccount(account: Account?, forceConsent: Boolean) {
        // Without an activity there is nothing to authorize against, so the busy flag is cleared
        // and the function returns.
        val act = activity ?: run {
            errorText = context.getString(R.string.gdrive_activity_missing)
            authBusy = false
            return
        }
        scope.launch {
            try {
                val (token, pending) = withContext(Dispatchers.IO) {
                    GoogleDriveApi.authorize(act, webClientId, forceConsent, account)
                }
                when {
                    // authBusy is left true on purpose; the authLauncher callback clears it when
                    // consent finishes.
                    pending != null -> {
                        authLauncher.launch(
                            IntentSenderRequest.Builder(pending.intentSender).build()
                        )
                    }
                    token.isNullOrBlank() -> {
                        errorText = context.getString(R.string.gdrive_login_failed)
                        authBusy = false
                    }
                    else -> {
                        // The account name becomes applyToken's fallback email. A null account
                        // gives "".
                        applyToken(token, account?.name.orEmpty())
                        authBusy = false
                    }
                }
            } catch (e: Exception) {
                val msg = GoogleDriveApi.authErrorMessage(context, e)
                errorText = msg
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                authBusy = false
            }
        }
    }

    // Handles the system account chooser. A missing or blank account type falls back to
    // "com.google", and a blank account name is treated as a failed login.
    val googleAccountPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            authBusy = false
            errorText = context.getString(R.string.gdrive_permission_denied)
            return@rememberLauncherForActivityResult
        }
        val email = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME).orEmpty()
        val type = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
            ?.ifBlank { null } ?: "com.google"
        if (email.isBlank()) {
            authBusy = false
            errorText = context.getString(R.string.gdrive_login_failed)
            return@rememberLauncherForActivityResult
        }
        // Set before authorizing so the UI shows the chosen address and authLauncher can pass it
        // on as the fallback.
        driveEmail = email
        authorizeWithAccount(
            account = Account(email, type),
            forceConsent = true
        )
    }

    // forceConsent = true clears the token and goes through the account picker, which then
    // authorizes with forced consent. Otherwise it authorizes silently with the stored email, or
    // with no account when none is known.
    fun requestAuth(forceConsent: Boolean = false) {
        if (activity == null) {
            errorText = context.getString(R.string.gdrive_activity_missing)
            return
        }
        errorText = null
        if (forceConsent) {
            // After this, pickReady can still be true when an email is stored; authBusy keeps the
            // card disabled until the flow ends.
            accessToken = null
            authBusy = true
            googleAccountPicker.launch(GoogleDriveApi.accountPickerIntent())
            return
        }
        authBusy = true
        // Same preference order as savedEmail: the stored email, then driveEmail, trimmed. A blank
        // result passes a null account.
        val saved = DriveAccountPrefs.email(context).ifBlank { driveEmail }.trim()
        val account = if (saved.isNotBlank()) Account(saved, "com.google") else null
        authorizeWithAccount(
            account = account,
            forceConsent = false
        )
    }

    // Imports one picked document and drives the progress dialog. The copy step fills 0 to 0.85
    // and keepFile fills 0.85 to 1, assuming each callback runs from 0 to 1. Example: copy at 0.5
    // shows 0.425, keepFile at 0.5 shows 0.925. The result status then picks one toast, and only a
    // success refreshes the list and opens the book.
    suspend fun importUri(itemUri: Uri) {
        // A var, because it is replaced below by the name without the extension, or by the default
        // title.
        var title = GoogleDriveApi.displayName(context, itemUri)
        downloadingName = title
        progress = 0f
        val main = Handler(Looper.getMainLooper())

        // Progress callbacks can arrive off the main thread.
        fun setProgress(value: Float) {
            main.post { progress = value.coerceIn(0f, 1f) }
        }

        // A fresh cache file named by the current time for each import. The finally block deletes
        // it whatever the outcome.
        val tmp = File(context.cacheDir, "gdrive_pick_${System.currentTimeMillis()}.pdf")
        try {
            // Any failure to keep a persistable grant is swallowed, so the copy still runs with
            // whatever access the picker result carries.
            try {
                context.contentResolver.takePersistableUriPermission(
                    itemUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (_: Throwable) {
            }
            val ok = GoogleDriveApi.copyUriToFile(context, itemUri, tmp) { pct ->
                setProgress(0.85f * pct)
            }
            // When the copy fails the function returns early; the finally block still removes the
            // temp file and closes the dialog.
            if (!ok) {
                Toast.makeText(
                    context,
                    context.getString(R.string.gdrive_download_failed),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            // Only the exact suffixes ".pdf" and ".PDF" are removed. "Notes.PDF" becomes "Notes",
            // "Notes.Pdf" stays as it is, and ".pdf" becomes blank, so the default title is used.
            val name = title.removeSuffix(".pdf").removeSuffix(".PDF")
            if (name.isBlank()) title = defaultBook else title = name

            // keepFile runs on the IO dispatcher and may return null. Its onProgress maps onto the
            // last 15 percent of the bar.
            val res = withContext(Dispatchers.IO) {
                UserOwnBook.keepFile(
                    context = context,
                    source = tmp,
                    title = title,
                    onProgress = { setProgress(0.15f * it + 0.85f) },
                    keyPrefix = "gdrive:"
                )
            }
            when {
                // Null is checked first, so the branches below can read res.status without null
                // checks. Both null and "url" are reported as a save failure.
                res == null || res.status == "url" -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.gdrive_save_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }
                res.status == "net" -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.gdrive_save_network),
                        Toast.LENGTH_LONG
                    ).show()
                }
                res.status == "login" -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.profile_login_required),
                        Toast.LENGTH_LONG
                    ).show()
                }
                res.status == "sync" -> {
                    Toast.makeText(
                        context,
                        "\u09b8\u09be\u09ac\u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b8\u09bf\u0999\u09cd\u0995 \u09b9\u09af\u09bc\u09a8\u09bf\u0964 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c7 \u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u0996\u09c1\u09b2\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Both payment statuses show the same toast and then call UserOwnBook.askPayment.
                res.status == "ownpay" || res.status == "pay" -> {
                    Toast.makeText(
                        context,
                        context.getString(
                            R.string.gdrive_own_pay,
                            20,
                            50
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    UserOwnBook.askPayment(context)
                }
                // Any other status that is not "ok" is reported as blocked.
                res.status != "ok" -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.gdrive_book_blocked),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    // Only status "ok" reaches this branch. existed selects the "already saved"
                    // message, and the tick bump reloads the imported list.
                    val msg = if (res.existed) {
                        context.getString(R.string.gdrive_already)
                    } else {
                        context.getString(R.string.gdrive_saved)
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    driveListTick++
                    val saved = File(res.file)
                    // The book opens only when the returned path is a regular file. A blank
                    // returned title falls back to the local title.
                    if (saved.isFile) {
                        onOpenBook(
                            saved,
                            res.title.ifBlank { title },
                            UserOwnBook.markBookId(res.id)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Unexpected errors are logged with their stack trace and shown as a generic save
            // failure. The finally block still runs.
            Log.e("GoogleDrive", "importUri failed: ${e.message}", e)
            Toast.makeText(
                context,
                context.getString(R.string.gdrive_save_failed),
                Toast.LENGTH_LONG
            ).show()
        } finally {
            // Clearing downloadingName removes the progress dialog, since that dialog is shown
            // only while the name is non-null.
            tmp.delete()
            downloadingName = null
        }
    }

    // pickOpening is reset on every result. A plain cancel stays silent, and other non-OK codes
    // show permission denied.
    val openPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        pickOpening = false
        if (result.resultCode != Activity.RESULT_OK) {
            if (result.resultCode != Activity.RESULT_CANCELED) {
                errorText = context.getString(R.string.gdrive_permission_denied)
            }
            return@rememberLauncherForActivityResult
        }
        // The result may carry several documents; an empty list only shows a toast.
        val uris = GoogleDriveApi.collectUris(result.data)
        if (uris.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.gdrive_no_files_picked), Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }
        // Documents are imported one after another in a single coroutine, and each one resets the
        // progress and the dialog title. importBusy keeps the card disabled for the whole batch
        // and is cleared in finally, even on failure or cancellation.
        scope.launch {
            importBusy = true
            try {
                uris.forEach { importUri(it) }
            } finally {
                importBusy = false
            }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        if (!DriveAccountPrefs.isSignedOut(context)) {
            requestAuth(forceConsent = false)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(pageTitle, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DriveGreen)
            )
        }
    ) { inner ->
        Column(
            Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                Icons.Rounded.Cloud,
                contentDescription = null,
                tint = DriveGreen,
                modifier = Modifier.size(96.dp)
            )

            Spacer(Modifier.height(24.dp))

            // Order matters: the spinner hides the email while authorization runs, and the email
            // row with its sign-out button beats the not-signed-in text.
            when {
                authBusy -> {
                    CircularProgressIndicator(color = DriveGreen)
                    Spacer(Modifier.height(12.dp))
                    Text(stringResource(R.string.gdrive_loading))
                }
                driveEmail.isNotBlank() -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(driveEmail, fontWeight = FontWeight.SemiBold)
                        IconButton(onClick = { signOutDrive() }) {
                            Icon(Icons.AutoMirrored.Rounded.Logout, contentDescription = null)
                        }
                    }
                }
                else -> {
                    Text(stringResource(R.string.gdrive_not_logged_in), textAlign = TextAlign.Center)
                }
            }

            // The latest auth or picker error, cleared when a new request starts or a token
            // arrives.
            errorText?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = Color(0xFFFF4444), textAlign = TextAlign.Center)
            }

            if (activity == null) {
                Spacer(Modifier.height(24.dp))
                Text(
                    stringResource(R.string.gdrive_activity_missing),
                    color = Color(0xFFFF4444),
                    textAlign = TextAlign.Center
                )
            }

            // Hint shown when there is neither a token nor a known email.
            if (!pickReady) {
                Spacer(Modifier.height(12.dp))
                Text(needAccess, textAlign = TextAlign.Center)
            }

            Spacer(Modifier.height(24.dp))

            // The card is clickable only with an activity present and with no authorization,
            // import or picker launch in progress.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = activity != null && !authBusy && !importBusy && !pickOpening) {
                        // Not ready means no token and no email, so the tap starts the account
                        // picker instead of the file picker.
                        if (!pickReady) {
                            requestAuth(forceConsent = true)
                        } else {
                            pickOpening = true
                            // Building and launching the picker sit inside try, so any failure is
                            // shown as a message. pickOpening is reset here only on failure;
                            // otherwise the openPicker callback resets it.
                            scope.launch {
                                try {
                                    openPicker.launch(GoogleDriveApi.buildPdfPickerIntent(context))
                                } catch (e: Exception) {
                                    val msg = GoogleDriveApi.authErrorMessage(context, e)
                                    errorText = msg
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                    pickOpening = false
                                }
                            }
                        }
                    },
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF5F5F5),
                tonalElevation = 1.dp
            ) {
                Row(
                    Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Rounded.FolderOpen,
                        contentDescription = null,
                        tint = DriveGreen,
                        modifier = Modifier.size(40.dp)
                    )
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.gdrive_select), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Text(stringResource(R.string.gdrive_select_hint), fontSize = 13.sp, color = Color.Gray)
                    }
                    // Spins for the whole batch, alongside the per-file progress dialog.
                    if (importBusy) {
                        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                    }
                }
            }

            if (driveImported.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Text(
                    stringResource(R.string.my_added),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.align(Alignment.Start)
                )
                Spacer(Modifier.height(8.dp))
                // onOpen checks for the PDF again at tap time, because the row's missing marker is
                // cached per entry id.
                driveImported.forEach { entry ->
                    OwnPdfBookListRow(
                        context = context,
                        entry = entry,
                        large = driveLarge,
                        missingFileMsg = fileMissingMsg,
                        onOpen = {
                            val file = UserOwnBook.pdfFile(context, entry.id)
                            if (file.isFile) {
                                onOpenBook(
                                    file,
                                    entry.title,
                                    UserOwnBook.markBookId(entry.id)
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    fileMissingMsg,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        onEdit = { onEditBook(entry) },
                        onDelete = { deleteEntry = entry }
                    )
                    Spacer(Modifier.height(8.dp))
                }
            }

            if (!driveAppInstalled) {
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.gdrive_app_missing),
                    color = Color(0xFFFF9800),
                    textAlign = TextAlign.Center
                )
            }

        }
    }

    // deleteEntry is cleared before the coroutine starts, so the dialog closes at once. The delete
    // runs on the IO dispatcher, then the tick bump reloads the list.
    deleteEntry?.let { entry ->
        AlertDialog(
            onDismissRequest = { deleteEntry = null },
            title = { Text(stringResource(R.string.delete_my_book)) },
            text = { AppText(entry.title) },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteEntry = null
                        scope.launch {
                            withContext(Dispatchers.IO) { UserOwnBook.delete(context, entry) }
                            driveListTick++
                        }
                    }
                ) { Text(stringResource(R.string.delete_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { deleteEntry = null }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }

    // The empty onDismissRequest keeps back presses and outside taps from closing this dialog. It
    // closes only when importUri's finally clears downloadingName.
    downloadingName?.let { name ->
        Dialog(onDismissRequest = { }) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Color.White
            ) {
                Column(
                    Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(name, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = DriveGreen
                    )
                    Spacer(Modifier.height(8.dp))
                    // The percentage is truncated, so 0.425 shows as 42%.
                    Text("${(progress * 100).toInt()}%")
                }
            }
        }
    }
}

/** One own book in a list: title and writer, tap to open, with edit and delete buttons. */
@Composable
fun OwnPdfBookListRow(
    context: Context,
    entry: UserOwnBook.Entry,
    large: Boolean,
    missingFileMsg: String,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Computed once per entry id while the row stays composed, so a file removed later is not
    // noticed here until the id changes.
    val present = remember(entry.id) { UserOwnBook.pdfFile(context, entry.id).isFile }
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF5F5F5),
    ) {
        // large switches to taller padding, a bigger icon and a larger title font.
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = if (large) 14.dp else 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.Cloud,
                contentDescription = null,
                tint = DriveGreen,
                modifier = Modifier.size(if (large) 40.dp else 28.dp),
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                AppText(entry.title, fontSize = if (large) 17.sp else 15.sp, fontWeight = FontWeight.SemiBold)
                // The writer line is shown only when it is not blank, and the missing-file line
                // only when the PDF was absent at first composition.
                if (entry.meta.writer.isNotBlank()) AppText(entry.meta.writer, fontSize = 13.sp, color = Color.Gray)
                if (!present) AppText(missingFileMsg, fontSize = 12.sp, color = Color(0xFFFF4444))
            }
            IconButton(onClick = onEdit) {
                Icon(Icons.Rounded.Edit, contentDescription = null, tint = DriveGreen)
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.delete_confirm), tint = Color(0xFFC62828))
            }
        }
    }
}
