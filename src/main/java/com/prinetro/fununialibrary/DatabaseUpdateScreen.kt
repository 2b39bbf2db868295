/*
 * Shows the local catalogue's version, book count and size beside the server's and lets the user
 * download and install the server's catalogue. On first composition a single effect fetches the
 * server's version info off the main thread; the remembered state it fills drives the comparison
 * table, the schema warning and the button's enabled state. When the button is tapped, `update`
 * downloads the file, swaps the database while the catalogue is paused, and on success saves the
 * new figures and calls `onYesClick` then `onFinish`. On failure it shows an error notice and
 * re-enables the buttons.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The catalogue (book list) update page: this phone's version, book count and size beside the
 * server's, and a button that downloads the server's catalogue and puts it in place. With
 * [isInstallUpdate] (after an app upgrade) the update is mandatory and there is no "later".
 * A server schema this build cannot read is refused; the app must be updated first.
 */
@Composable
fun DatabaseUpdateScreen(
    version: Int,
    bookCount: Int,
    dbSize: Double,
    onYesClick: () -> Unit,
    onNoClick: () -> Unit,
    onAutoDownloadChecked: (Boolean) -> Unit,
    isInstallUpdate: Boolean = false,
    onFinish: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { UpdatePreferenceManager(context) }
    val isServerLoading = remember { mutableStateOf(true) }
    val serverData = remember { mutableStateOf<VersionResponse?>(null) }
    // These are seeded once from the parameters, because `remember` has no keys. After that only a
    // successful `update` changes them, so the table then shows the new catalogue.
    var localVersion by remember { mutableStateOf(version) }
    var localCount by remember { mutableStateOf(bookCount) }
    var localSize by remember { mutableStateOf(dbSize) }
    var busy by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    var notice by remember { mutableStateOf<String?>(null) }
    var autoDownload by remember { mutableStateOf(false) }

    // The `Unit` key makes this run once while the screen is shown. Any exception becomes a null
    // result, and loading ends either way, so a failed fetch never leaves the screen loading
    // forever.
    LaunchedEffect(Unit) {
        serverData.value = try { withContext(Dispatchers.IO) { fetchVersionInfo() } } catch (_: Exception) { null }
        isServerLoading.value = false
    }
    val remote = serverData.value
    // A null result counts as compatible, so the schema warning only appears for a schema the
    // server actually reported. The button still stays disabled because it also requires `remote
    // != null`.
    val schemaOk = remote == null || CatalogCompatibility.acceptsServerSchema(remote.schema)
    // With local version 4, server version 5 gives true; server version 4 gives false.
    val updateAvailable = remote != null && schemaOk && remote.version > localVersion

    fun update(info: VersionResponse) {
        busy = true
        notice = null
        progress = 0f
        scope.launch {
            val id = startDownload(context, info.db_url)
            // An id of `-1L` means the download never started, and the `&&` then skips waiting.
            // The callback feeds the progress bar.
            val downloaded = id != -1L && awaitCatalogDownload(context, id) { progress = it }
            var ok = false
            if (downloaded) {
                // The database is replaced on the IO dispatcher while the catalogue is paused, and
                // resumed afterwards.
                CatalogLifecycle.pause()
                ok = withContext(Dispatchers.IO) { replaceDatabase(context) }
                CatalogLifecycle.resume()
            }
            if (ok) {
                // The new figures are stored before the on-screen copies change, and only when the
                // replacement succeeded.
                prefs.saveDatabaseInfo(info.version, info.totalbooks, info.db_size)
                syncAfterDatabaseReplace(context)
                localVersion = info.version
                localCount = info.totalbooks
                localSize = info.db_size
            }
            // `busy` is cleared before the callbacks run, so the buttons are usable again if the
            // screen stays.
            busy = false
            if (ok) {
                onYesClick()
                onFinish()
            } else {
                // One notice covers every failure: a start failure, a failed download, or a failed
                // replacement.
                notice = "ডাটা আপডেট হয়নি। পরে চেষ্টা করুন।"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText("বইয়ের তালিকা আপডেট", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Content(isServerLoading, serverData, localVersion, localCount, localSize)
        if (!schemaOk) {
            AppText("এই ডাটাবেজের গড়ন এই অ্যাপ চেনে না। আগে অ্যাপ আপডেট করুন।", color = Color(0xFFC62828))
        }
        if (busy) {
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(6.dp))
            Spacer(Modifier.height(8.dp))
        }
        notice?.let { AppText(it, color = Color(0xFFC62828)) }
        if (!isInstallUpdate) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = autoDownload, onCheckedChange = { autoDownload = it; onAutoDownloadChecked(it) })
                AppText("নতুন তালিকা এলে নিজে থেকে আপডেট করুন")
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = {
                    val info = serverData.value
                    if (info != null && (updateAvailable || isInstallUpdate)) update(info) else if (info != null) onFinish()
                },
                enabled = !busy && !isServerLoading.value && remote != null && schemaOk
            ) {
                Content(mandatory = isInstallUpdate, isUpdateAvailable = updateAvailable)
            }
            // In mandatory mode there is no "later" button.
            if (!isInstallUpdate) {
                Spacer(Modifier.width(8.dp))
                TextButton(onClick = onNoClick, enabled = !busy) { AppText("পরে") }
            }
        }
    }
}

/** One row of the comparison: what the phone has, what the server has. */
@Composable
internal fun UpdateInfoRow(label: String, localVal: String, remoteVal: String, isLoading: Boolean) {
    // Three equal weights give label, local value and server value one third of the width each.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppText(localVal, modifier = Modifier.weight(1f))
        // The server value stays grey while loading and turns green once loaded.
        AppText(remoteVal, modifier = Modifier.weight(1f), color = if (isLoading) Color.Gray else Color(0xFF2E7D32))
    }
}
