/*
 * Shows a dialog after app start that offers either a newer app build or newer catalog data from
 * the server, then downloads and installs whichever was chosen. The host composable keeps all
 * dialog state in remembered Compose variables. It passes getter and setter lambdas to top-level
 * helpers, so beginApkDownload and tryContinueAfterInstallPermission change the same state the
 * dialog reads. Setting a download id starts a polling effect, which ends with either an APK ready
 * to install or the catalog database replaced in place. A pending install-permission request is
 * also stored in shared preferences, so it can be retried on the next launch and on every resume
 * after the user returns from system settings.
 */
package com.prinetro.fununialibrary

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Shared-preferences file that holds the pending install-permission request, so the request
 * survives the process being killed while the user is in settings.
 */
private const val APK_GATE_PREFS = "apk_update_gate"
/**
 * Boolean flag set when the user asked for the APK but install permission was missing; cleared
 * once the download starts or no URL can be found.
 */
private const val KEY_PENDING_AFTER_PERM = "pending_after_perm"
/**
 * APK URL captured when the permission request was made; tryContinueAfterInstallPermission uses it
 * before falling back to the current server response.
 */
private const val KEY_PENDING_APK_URL = "pending_apk_url"

/**
 * Root-level: checks the server after launch, first for a newer app build (after 20 s),
 * then for newer catalog data (after 40 s), and drives the resulting download and install steps.
 */
@Composable
fun LibraryUpdatePromptHost(
    prefManager: UpdatePreferenceManager,
    onPauseCatalog: () -> Unit,
    onResumeCatalog: () -> Unit,
    onOpenDbUpdate: () -> Unit = {}
) {
    val context = LocalContext.current
    // Read once per composition; newAppAvailable compares it with the server's app_version_code.
    val phoneCode = remember { phoneVersionCode(context) }

    // Selects the dialog content; UpdateKind.None means no dialog is shown at all.
    var kind by remember { mutableStateOf(UpdateKind.None) }
    var remote by remember { mutableStateOf<VersionResponse?>(null) }
    // True from the start of a download until it succeeds or fails; it blocks dismissal and a
    // second download.
    var busy by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    var statusLine by remember { mutableStateOf<String?>(null) }
    // -1L means no download is being tracked; any other value is a DownloadManager id and restarts
    // the polling effect below.
    var downloadId by remember { mutableLongStateOf(-1L) }
    var apkFile by remember { mutableStateOf<File?>(null) }
    // The two dismissal flags live only in remembered state, so they stop the timed checks from
    // prompting again only within this composition.
    var appDismissedThisSession by remember { mutableStateOf(false) }
    var dataDismissedThisSession by remember { mutableStateOf(false) }
    // In-memory mirror of KEY_PENDING_AFTER_PERM; it keeps the dialog undismissable while the user
    // is in the permission settings screen.
    var pendingApkAfterPermission by remember { mutableStateOf(false) }
    // Counts ON_RESUME events; it is used as an effect key so each resume starts a fresh retry.
    var resumeTick by remember { mutableIntStateOf(0) }

    val lifecycleOwner = LocalLifecycleOwner.current
    val gatePrefs = remember {
        context.applicationContext.getSharedPreferences(APK_GATE_PREFS, Context.MODE_PRIVATE)
    }

    // The settings screen returns no useful result, so the callback ignores it and only re-checks
    // permission and the pending request.
    val installPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        tryContinueAfterInstallPermission(
            context = context,
            gatePrefs = gatePrefs,
            isPendingAfterPermission = { pendingApkAfterPermission },
            onPendingAfterPermission = { pendingApkAfterPermission = it },
            getRemote = { remote },
            isBusy = { busy },
            setBusy = { busy = it },
            getDownloadId = { downloadId },
            setDownloadId = { downloadId = it },
            setAppDismissedThisSession = { appDismissedThisSession = it },
            setUpdateKind = { kind = it },
            setStatusLine = { statusLine = it },
            setProgress = { progress = it }
        )
    }

    // Adds the resume observer for each lifecycle owner and removes it on dispose, so the old
    // owner no longer holds a callback into this composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                resumeTick += 1
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // On first composition, picks up a request stored before the process was restarted and retries
    // it after a short delay.
    LaunchedEffect(Unit) {
        if (gatePrefs.getBoolean(KEY_PENDING_AFTER_PERM, false)) {
            pendingApkAfterPermission = true
            delay(300)
            if (remote == null) remote = fetchRemote(context)
            tryContinueAfterInstallPermission(
                context = context,
                gatePrefs = gatePrefs,
                isPendingAfterPermission = { pendingApkAfterPermission },
                onPendingAfterPermission = { pendingApkAfterPermission = it },
                getRemote = { remote },
                isBusy = { busy },
                setBusy = { busy = it },
                getDownloadId = { downloadId },
                setDownloadId = { downloadId = it },
                setAppDismissedThisSession = { appDismissedThisSession = it },
                setUpdateKind = { kind = it },
                setStatusLine = { statusLine = it },
                setProgress = { progress = it }
            )
        }
    }

    // Skips the initial value 0; after that every resume retries, and
    // tryContinueAfterInstallPermission returns at once when nothing is pending or permission is
    // still off.
    LaunchedEffect(resumeTick) {
        if (resumeTick == 0) return@LaunchedEffect
        delay(350L)
        tryContinueAfterInstallPermission(
            context = context,
            gatePrefs = gatePrefs,
            isPendingAfterPermission = { pendingApkAfterPermission },
            onPendingAfterPermission = { pendingApkAfterPermission = it },
            getRemote = { remote },
            isBusy = { busy },
            setBusy = { busy = it },
            getDownloadId = { downloadId },
            setDownloadId = { downloadId = it },
            setAppDismissedThisSession = { appDismissedThisSession = it },
            setUpdateKind = { kind = it },
            setStatusLine = { statusLine = it },
            setProgress = { progress = it }
        )
    }

    // First timed check at 20 s. It is skipped if the user already dismissed the app prompt or
    // another dialog is up, and it stores the response in remote for the data check to reuse.
    LaunchedEffect(Unit) {
        delay(20_000L)
        if (!isActive) return@LaunchedEffect
        if (appDismissedThisSession) return@LaunchedEffect
        if (kind != UpdateKind.None) return@LaunchedEffect
        val info = fetchRemote(context) ?: return@LaunchedEffect
        remote = info
        if (newAppAvailable(phoneCode, info)) {
            kind = UpdateKind.App
        }
    }

    // Second timed check at 40 s, which offers data only when no app update applies. For example,
    // if the app dialog is dismissed at 25 s, newAppAvailable is still true here, so no data
    // prompt follows.
    LaunchedEffect(Unit) {
        delay(40_000L)
        if (!isActive) return@LaunchedEffect
        if (dataDismissedThisSession) return@LaunchedEffect
        if (kind == UpdateKind.App || kind == UpdateKind.InstallApk) return@LaunchedEffect
        // Uses the response cached by the 20 s check when there is one and only fetches again when
        // there is none.
        val info = remote ?: fetchRemote(context) ?: return@LaunchedEffect
        remote = info
        if (newAppAvailable(phoneCode, info)) return@LaunchedEffect
        if (newDataAvailable(prefManager, info) && kind == UpdateKind.None) {
            kind = UpdateKind.Data
        }
    }

    // Polls DownloadManager every 450 ms while an id is tracked; the loop ends when the id is
    // reset to -1L or the effect is cancelled.
    LaunchedEffect(downloadId) {
        if (downloadId == -1L) return@LaunchedEffect
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        while (isActive && downloadId != -1L) {
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = dm.query(query)
            // A null cursor, and pending, running or paused statuses, fall through to the close and
            // delay below, so polling continues.
            if (cursor != null && cursor.moveToFirst()) {
                val statusCol = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                val status = cursor.getInt(statusCol)
                val bytesCol = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalCol = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val bytes = cursor.getLong(bytesCol)
                val total = cursor.getLong(totalCol)
                // Fraction for the progress bar, e.g. 3,000,000 of 12,000,000 bytes gives 0.25; an
                // unknown total (0 or less) keeps the previous value.
                if (total > 0) progress = bytes.toFloat() / total.toFloat()
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // Closed here because the break below skips the close at the end of the
                        // loop.
                        cursor.close()
                        downloadId = -1L
                        // Success is treated as an APK when the dialog is in an app state and as a
                        // database download otherwise. The path must match the destination chosen
                        // in startApkDownload.
                        if (kind == UpdateKind.App || kind == UpdateKind.InstallApk) {
                            val file = File(
                                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "fununia_library_update.apk"
                            )
                            // Recorded before the install dialog is shown, and the file is only
                            // offered; installation waits for the user's tap.
                            prefManager.markPendingAppInstall()
                            apkFile = file
                            kind = UpdateKind.InstallApk
                            busy = false
                            progress = 1f
                            statusLine = null
                            break
                        }
                        // Database branch: the catalog is paused through both CatalogLifecycle and
                        // the caller's callback, and the 900 ms wait comes before replaceDatabase.
                        statusLine = "ডাটাবেজ বসানো হচ্ছে…"
                        progress = 1f
                        CatalogLifecycle.pause()
                        onPauseCatalog()
                        delay(900L)
                        val replaceOk = replaceDatabase(context)
                        // Version info is saved only after a successful replace, so
                        // prefManager.version moves forward and newDataAvailable stops reporting
                        // this version.
                        if (replaceOk) {
                            val info = remote
                            if (info != null) {
                                prefManager.saveDatabaseInfo(info.version, info.totalbooks, info.db_size)
                            }
                        }
                        // The catalog is resumed whatever replaceDatabase returned, so a failed
                        // replace does not leave it paused.
                        CatalogLifecycle.resume()
                        onResumeCatalog()
                        busy = false
                        progress = 0f
                        statusLine = null
                        // On failure kind stays Data, so the dialog remains open and the user can
                        // try again.
                        if (replaceOk) {
                            kind = UpdateKind.None
                            Toast.makeText(context, "বইয়ের তালিকা আপডেট হয়েছে", Toast.LENGTH_SHORT).show()
                            syncAfterDatabaseReplace(context)
                        } else {
                            Toast.makeText(context, "ডাটা আপডেট হয়নি", Toast.LENGTH_SHORT).show()
                        }
                        break
                    }
                    // A failed download clears the tracking state but keeps kind, so the same
                    // dialog offers the action again.
                    DownloadManager.STATUS_FAILED -> {
                        cursor.close()
                        downloadId = -1L
                        busy = false
                        progress = 0f
                        statusLine = null
                        Toast.makeText(context, "ডাউনলোড ব্যর্থ হয়েছে", Toast.LENGTH_SHORT).show()
                        break
                    }
                }
            } else if (cursor != null) {
                // An empty cursor means the download was removed (cancelled from the notification),
                // so it ends like a failed one.
                cursor.close()
                downloadId = -1L
                busy = false
                progress = 0f
                statusLine = null
                Toast.makeText(context, "ডাউনলোড ব্যর্থ হয়েছে", Toast.LENGTH_SHORT).show()
                break
            }
            cursor?.close()
            delay(450L)
        }
    }

    // Nothing is drawn while there is no update kind; a pending permission or a busy flag alone
    // does not open a dialog.
    if (kind == UpdateKind.None && !pendingApkAfterPermission && !busy) return

    val info = remote
    if (kind == UpdateKind.None) return

    // Dismissal is ignored while waiting for permission, during a download, or when an APK is
    // ready to install. Otherwise it records the per-session flag, so the timed checks do not show
    // the dialog again.
    Dialog(
        onDismissRequest = {
            if (pendingApkAfterPermission) return@Dialog
            if (!busy && kind != UpdateKind.InstallApk) {
                if (kind == UpdateKind.App) appDismissedThisSession = true
                if (kind == UpdateKind.Data) dataDismissedThisSession = true
                kind = UpdateKind.None
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !busy && !pendingApkAfterPermission && kind != UpdateKind.InstallApk,
            dismissOnClickOutside = !busy && !pendingApkAfterPermission && kind != UpdateKind.InstallApk
        )
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            color = Color.White,
            tonalElevation = 6.dp
        ) {
            // Without a server response the Surface stays empty.
            when {
                info != null -> LibraryUpdateDialogContent(
                    info = info,
                    kind = kind,
                    statusLine = statusLine,
                    busy = busy,
                    progress = progress,
                    onOpenDbUpdate = onOpenDbUpdate,
                    onLater = {
                        if (kind == UpdateKind.App) appDismissedThisSession = true
                        if (kind == UpdateKind.Data) dataDismissedThisSession = true
                        kind = UpdateKind.None
                    },
                    onInstallApk = {
                        apkFile?.let { installApk(context, it) }
                    },
                    context = context,
                    gatePrefs = gatePrefs,
                    installPermLauncher = installPermLauncher,
                    prefManager = prefManager,
                    onApkClicked = {
                        if (busy) return@LibraryUpdateDialogContent
                        val url = info.apk_url
                        if (url.isBlank()) return@LibraryUpdateDialogContent

                        if (!canInstallPackages(context)) {
                            // Saved before leaving for settings, so the launch and resume effects
                            // can continue the download even if this process is recreated.
                            markPendingApkGate(
                                gatePrefs = gatePrefs,
                                setPending = { pendingApkAfterPermission = it },
                                apkUrl = url
                            )
                            Toast.makeText(
                                context,
                                "পারমিশন চালু করুন — চালু করলে আপডেট শুরু হবে",
                                Toast.LENGTH_LONG
                            ).show()
                            // Some devices may not open this settings screen; the hint toast is
                            // shown instead and the pending state stays set, so the next resume
                            // still retries.
                            try {
                                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                    data = Uri.parse("package:${context.packageName}")
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                installPermLauncher.launch(intent)
                            } catch (_: Exception) {
                                Toast.makeText(
                                    context,
                                    "সেটিং থেকে “এই উৎস থেকে ইনস্টল” চালু করুন",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            return@LibraryUpdateDialogContent
                        }

                        beginApkDownload(
                            context = context,
                            gatePrefs = gatePrefs,
                            setPending = { pendingApkAfterPermission = it },
                            isBusy = { busy },
                            setBusy = { busy = it },
                            getDownloadId = { downloadId },
                            setDownloadId = { downloadId = it },
                            setProgress = { progress = it },
                            setStatusLine = { statusLine = it },
                            setAppDismissedThisSession = { appDismissedThisSession = it },
                            setUpdateKind = { kind = it },
                            apkUrl = url
                        )
                    }
                )
            }
        }
    }
}

/**
 * Requires a strictly higher build and a download URL; for example, server code 42 against
 * installed 41 with a non-blank URL gives true.
 */
private fun newAppAvailable(phoneCode: Int, info: VersionResponse): Boolean =
    info.app_version_code > phoneCode && info.apk_url.isNotBlank()

/**
 * Offers data only when the server schema is accepted and its version is strictly greater than the
 * saved one, so equal versions never prompt.
 */
private fun newDataAvailable(prefManager: UpdatePreferenceManager, info: VersionResponse): Boolean {
    return CatalogCompatibility.acceptsServerSchema(info.schema) &&
        info.version > prefManager.getVersion()
}

/**
 * Returns null when there is no network or the request throws for any reason; the call runs on the
 * IO dispatcher.
 */
private suspend fun fetchRemote(context: Context): VersionResponse? {
    if (!hasInternet(context)) return null
    return try {
        withContext(Dispatchers.IO) {
            RetrofitClient.apiService.getVersionInfo()
        }
    } catch (_: Exception) {
        null
    }
}

/**
 * Checks only that the active network declares internet capability; any missing piece returns
 * false.
 */
private fun hasInternet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Resets both the in-memory flag and the stored flag and URL, so later resumes stop retrying.
 */
private fun clearPendingApkGate(
    gatePrefs: SharedPreferences,
    setPending: (Boolean) -> Unit
) {
    setPending(false)
    gatePrefs.edit().putBoolean(KEY_PENDING_AFTER_PERM, false).remove(KEY_PENDING_APK_URL).apply()
}

/**
 * Sets the in-memory flag and stores the flag and URL together, so a retry always has the URL it
 * was started with.
 */
fun markPendingApkGate(
    gatePrefs: SharedPreferences,
    setPending: (Boolean) -> Unit,
    apkUrl: String
) {
    setPending(true)
    gatePrefs.edit()
        .putBoolean(KEY_PENDING_AFTER_PERM, true)
        .putString(KEY_PENDING_APK_URL, apkUrl)
        .apply()
}

/**
 * Starts the APK download and puts the dialog into the App state, so the polling effect treats the
 * finished file as an APK.
 */
fun beginApkDownload(
    context: Context,
    gatePrefs: SharedPreferences,
    setPending: (Boolean) -> Unit,
    isBusy: () -> Boolean,
    setBusy: (Boolean) -> Unit,
    getDownloadId: () -> Long,
    setDownloadId: (Long) -> Unit,
    setProgress: (Float) -> Unit,
    setStatusLine: (String?) -> Unit,
    setAppDismissedThisSession: (Boolean) -> Unit,
    setUpdateKind: (UpdateKind) -> Unit,
    apkUrl: String
) {
    // Ignore the request while another download is already running.
    if (apkUrl.isBlank() || isBusy() || getDownloadId() != -1L) return
    // The gate is cleared before enqueueing, so a resume during the download does not try to start
    // it again.
    clearPendingApkGate(gatePrefs, setPending)
    setAppDismissedThisSession(false)
    setUpdateKind(UpdateKind.App)
    setBusy(true)
    setStatusLine("অ্যাপ ডাউনলোড হচ্ছে…")
    setProgress(0f)
    val id = startApkDownload(context, apkUrl)
    setDownloadId(id)
    // If enqueueing failed, busy is cleared so the button works again; kind stays App, so the
    // dialog stays open.
    if (id == -1L) {
        setBusy(false)
        setStatusLine(null)
    }
}

/**
 * Resumes a download that was waiting for install permission; it is called from the launcher
 * result, on first launch and on every resume. Duplicate calls are stopped by the busy and
 * download-id guard in beginApkDownload.
 */
private fun tryContinueAfterInstallPermission(
    context: Context,
    gatePrefs: SharedPreferences,
    isPendingAfterPermission: () -> Boolean,
    onPendingAfterPermission: (Boolean) -> Unit,
    getRemote: () -> VersionResponse?,
    isBusy: () -> Boolean,
    setBusy: (Boolean) -> Unit,
    getDownloadId: () -> Long,
    setDownloadId: (Long) -> Unit,
    setAppDismissedThisSession: (Boolean) -> Unit,
    setUpdateKind: (UpdateKind) -> Unit,
    setStatusLine: (String?) -> Unit,
    setProgress: (Float) -> Unit
) {
    val shouldContinue =
        gatePrefs.getBoolean(KEY_PENDING_AFTER_PERM, false) || isPendingAfterPermission()
    if (!shouldContinue) return
    // Permission still missing keeps the pending state, so the next resume tries again.
    if (!canInstallPackages(context)) return

    val stored = gatePrefs.getString(KEY_PENDING_APK_URL, null)
    // Prefers the URL saved with the request, then the current server response; with neither, the
    // pending request is dropped.
    val apkUrl = when {
        !stored.isNullOrBlank() -> stored
        getRemote()?.apk_url?.isNotBlank() == true -> getRemote()!!.apk_url
        else -> ""
    }
    if (apkUrl.isBlank()) {
        clearPendingApkGate(gatePrefs, onPendingAfterPermission)
        return
    }
    beginApkDownload(
        context = context,
        gatePrefs = gatePrefs,
        setPending = onPendingAfterPermission,
        isBusy = isBusy,
        setBusy = setBusy,
        getDownloadId = getDownloadId,
        setDownloadId = setDownloadId,
        setProgress = setProgress,
        setStatusLine = setStatusLine,
        setAppDismissedThisSession = setAppDismissedThisSession,
        setUpdateKind = setUpdateKind,
        apkUrl = apkUrl
    )
}

/**
 * Both the manifest declaration of REQUEST_INSTALL_PACKAGES and the user's unknown-sources grant
 * must be present; any error during either lookup counts as not allowed.
 */
internal fun canInstallPackages(context: Context): Boolean {
    val hasManifestPermission = try {
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_PERMISSIONS
        ).requestedPermissions?.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES) == true
    } catch (_: Throwable) {
        false
    }
    if (!hasManifestPermission) return false

    return try {
        context.packageManager.canRequestPackageInstalls()
    } catch (_: Throwable) {
        false
    }
}

@Suppress("DEPRECATION")
private fun phoneVersionCode(context: Context): Int {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    return info.longVersionCode.toInt()
}

/**
 * Downloads to a fixed file name in the app's external Downloads folder, deleting any earlier copy
 * first. It returns the DownloadManager id, or -1L after a toast if anything throws.
 */
private fun startApkDownload(context: Context, url: String): Long {
    return try {
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "fununia_library_update.apk"
        )
        if (file.exists()) file.delete()
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Fununia Library আপডেট")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setMimeType("application/vnd.android.package-archive")
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "fununia_library_update.apk")
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
    } catch (e: Exception) {
        Toast.makeText(context, "ডাউনলোড ত্রুটি: ${e.message}", Toast.LENGTH_LONG).show()
        -1L
    }
}

@Suppress("DEPRECATION")
private fun hasMatchingSigner(context: Context, file: File): Boolean {
    return try {
        val pm = context.packageManager
        val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: return false
        if (archive.packageName != context.packageName) return false
        var archiveSigners: Array<Signature>? = archive.signingInfo?.apkContentsSigners
        var installedSigners: Array<Signature>? = pm.getPackageInfo(
            context.packageName,
            PackageManager.GET_SIGNING_CERTIFICATES
        ).signingInfo?.apkContentsSigners
        // When the newer signing info yields no signers, both sides are read again through the
        // older GET_SIGNATURES field, so the comparison always uses the same source for both.
        if (archiveSigners.isNullOrEmpty()) {
            archiveSigners = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES)?.signatures
            installedSigners = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        if (archiveSigners.isNullOrEmpty() || installedSigners.isNullOrEmpty()) return false
        archiveSigners.toSet() == installedSigners.toSet()
    } catch (_: Throwable) {
        false
    }
}

/**
 * Opens the system installer only after the signer check passes. The file is shared through the
 * app's FileProvider authority with read permission granted, and any failure is shown as a toast.
 */
internal fun installApk(context: Context, file: File) {
    try {
        if (!hasMatchingSigner(context, file)) {
            Toast.makeText(context, "আপডেট ফাইল যাচাই করা যায়নি", Toast.LENGTH_LONG).show()
            return
        }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, "ইনস্টল খোলা যায়নি: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
